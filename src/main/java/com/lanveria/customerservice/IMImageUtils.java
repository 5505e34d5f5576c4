/*
 * Downscales an image file by a power-of-two factor until its longer side is at most 1280 pixels,
 * then writes it as JPEG at quality 80 and returns whether that succeeded.
 */
package com.lanveria.customerservice;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;

/**
 * 客服im 图片压缩
 */
public class IMImageUtils {

    private static final int MAX_SIZE = 1280;// 压缩后最长边
    private static final int QUALITY = 80;

    /**
     * 把 src 图片缩到最长边不超过 MAX_SIZE，以 jpg 写到 dst（可与 src 相同）
     */
    public static boolean compressImage(String src, String dst) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass: it fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(src, options);
        int sampleSize = 1;
        // For example, 4000x3000 gives 4000, then 2000, then 1000, so sampleSize is 4 and the
        // result is about 1000x750. An unreadable file leaves the loop at 1, and the decode below
        // returns null.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        if (bitmap == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(dst)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Recycled in finally, so the pixel memory is released whether the write succeeds or
            // throws.
            bitmap.recycle();
        }
    }
}
