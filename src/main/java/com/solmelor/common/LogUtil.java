/*
 * Forwards debug logs to LogUtils and uses a fixed tag when the caller gives none.
 */
package com.solmelor.common;

import com.lanveria.util.LogUtils;

/**
 * 活动中心日志, 交给 com.lanveria.util.LogUtils。
 */
public class LogUtil {
	private static final String TAG = "solmelor";

	public static void d(String tag, String msg) {
		LogUtils.d(tag, msg);
	}

	public static void d(String msg) {
		LogUtils.d(TAG, msg);
	}
}
