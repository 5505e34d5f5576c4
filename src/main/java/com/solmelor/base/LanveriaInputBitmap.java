/*
 * Drawable of an assets image loaded by JSONParseLayout, scaled only when both requested sides are
 * positive.
 */
package com.solmelor.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * 从assets读取的背景图, 宽高为0时保持图片原大小
 */
public class LanveriaInputBitmap extends BitmapDrawable {

	public LanveriaInputBitmap(Context context, int width, int height, String path) {
		super(context.getResources(), scale(JSONParseLayout.getImageFromAssetsFile(context, path), width, height));
	}

	private static Bitmap scale(Bitmap bitmap, int width, int height) {
		// A null image is passed on unchanged, and any non-positive side keeps the original size.
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
