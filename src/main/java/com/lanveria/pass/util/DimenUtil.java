/*
 * Converts dp to px using the density stored by init.
 */
package com.lanveria.pass.util;

import android.content.Context;

/**
 * dp转px：init时记下屏幕密度
 */
public class DimenUtil {
	private static float density = 1;

	public static void init(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}

	public static int dip2px(int dip) {
		// The density stays 1 until init is called. For example, density 2.75 and dip 10 give 27.5
		// + 0.5 = 28 px.
		return (int) (dip * density + 0.5f);
	}
}
