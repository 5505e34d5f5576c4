/*
 * Bitmap helpers: draw a Drawable into an ARGB_8888 bitmap of its intrinsic size, or scale a
 * bitmap with filtering.
 */
package com.lanveria.entity.screenshot.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/*
 * 图片格式转换
 */
public class ImageFormatTools {

	// Drawable 画成同尺寸的 Bitmap
	public static Bitmap Drawable2Bitmap(Drawable drawable) {
		// Drawables without an intrinsic size report -1, and createBitmap rejects non-positive
		// sizes, so such drawables throw here.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	// 缩放到 width*height
	public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
