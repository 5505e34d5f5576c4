/*
 * Handles external storage and image files: whether storage is mounted, its free bytes, saving a
 * bitmap as PNG, checking that a file exists, and loading an image scaled to a given size. Paths
 * are joined from a directory and a name with java.io.File.
 */
package com.lanveria.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * SD卡（外部存储）工具
 */
public class SDTools {

    public static boolean isExternalStorageWriteable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 外部存储可用空间，单位字节
     */
    public static long getSDAvailableSize(Activity activity) {
        // StatFs reports the free bytes of the primary external storage root.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes();
    }

    /**
     * 保存为 dir 下的 name.png
     */
    public static boolean saveBitmap(String dir, String name, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        File folder = new File(dir);
        if (!folder.exists()) {
            // The mkdirs result is not checked. If the folder still does not exist, opening the
            // stream throws and false is returned.
            folder.mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(new File(folder, name + ".png"));
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * folder 下的文件 path 存在返回1，否则返回0
     */
    public static int imageIsExist(String folder, String path) {
        return new File(folder, path).exists() ? 1 : 0;
    }

    /**
     * 读取 dir 下的图片 name，按 width*height 缩放；读不到返回 null
     */
    public static Bitmap getBitmapFromSDCard(String name, String dir, int width, int height) {
        File file = new File(dir, name);
        if (!file.exists()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            return null;
        }
        // Scaling ignores aspect ratio, so a 200x100 image asked for at 50x50 is squashed.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
