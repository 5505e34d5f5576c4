/*
 * Lazily creates one shared instance and, only on that first call, records the screen size into
 * public static fields. Activities passed in on later calls are ignored.
 */
package com.lanveria.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;

/**
 * 界面View工具类
 * 
 */
public class ViewUtils {
	private static ViewUtils viewutils_instance = null;
	public static int screenWidth;// 手机屏幕宽度
	public static int screenHeight;// 手机屏幕高度

	private ViewUtils() {
	}

	@SuppressLint("NewApi")
	public static ViewUtils getInstance(Activity activity) {
		if (viewutils_instance == null) {
			viewutils_instance = new ViewUtils();
			Display display = activity.getWindowManager().getDefaultDisplay();
			// Display.getSize exists from API 13 on; older devices fall back to getWidth and
			// getHeight.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				Point outSize = new Point();
				display.getSize(outSize);
				screenWidth = outSize.x;
				screenHeight = outSize.y;
			} else {
				screenWidth = display.getWidth();
				screenHeight = display.getHeight();
			}
		}
		return viewutils_instance;
	}

}
