/*
 * Captures the current GL frame into the shared static bitmap, converting GL's bottom-up RGBA rows
 * into a top-down ARGB Bitmap, and saves any bitmap as a PNG under the mjShare folder.
 */
package com.lanveria.entity.common.utils;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.lanveria.engine.made.SystemInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;

/**
 * 截屏：读取游戏GL画面，保存分享图片到 <外部存储>/mjShare
 */
public class ScreenShot {

	/** 最近一次截屏（或分享窗口要显示的图片） */
	public static Bitmap bitmap;
	/** 分享窗口关闭时清零 */
	public static int showTipFlag = 0;

	/**
	 * 读取当前GL帧，须在Lua(GL)线程调用
	 */
	public static void quickShotcut(int x, int y, int width, int height) {
		int[] frame = new int[width * height];
		IntBuffer buffer = IntBuffer.wrap(frame);
		buffer.position(0);
		GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
		int[] pixels = new int[width * height];
		// GL的行从下往上、像素为RGBA字节；Bitmap的行从上往下、像素为ARGB
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				int pix = frame[i * width + j];
				// Each int holds the RGBA bytes as 0xAABBGGRR. The masks keep alpha and green and
				// swap red with blue, so 0xFF0000FF becomes 0xFFFF0000. With height 100, GL row 0
				// lands in bitmap row 99.
				pixels[(height - i - 1) * width + j] = (pix & 0xff00ff00) | ((pix << 16) & 0x00ff0000) | ((pix >> 16) & 0xff);
			}
		}
		bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * 保存为 <外部存储>/mjShare/name
	 * @return 文件路径，没有图片或写入失败时为null
	 */
	public static String saveBitmapAsFile(Bitmap bm, String name) {
		if (bm == null) {
			return null;
		}
		File dir = new File(SystemInfo.getOuterStoragePath() + "/mjShare/");
		dir.mkdirs();
		File file = new File(dir, name);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// PNG is lossless, so the quality argument 100 has no effect.
			bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return file.getAbsolutePath();
	}
}
