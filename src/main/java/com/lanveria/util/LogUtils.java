/*
 * Logging wrappers that forward to android.util.Log, or to standard output, only while
 * GlobalData.isTest is true; otherwise each message is dropped.
 */
package com.lanveria.util;

import android.util.Log;

import com.lanveria.constant.GlobalData;

public class LogUtils {
	public static void d(String tag, String msg) {
		if (GlobalData.isTest)
			Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (GlobalData.isTest)
			Log.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (GlobalData.isTest)
			Log.i(tag, msg);
	}

	/**
	 * Writes to System.out rather than Log, so the message has no tag.
	 */
	public static void print(String msg) {
		if (GlobalData.isTest)
			System.out.println(msg);
	}

	public static void v(String tag, String msg) {
		if (GlobalData.isTest)
			Log.v(tag, msg);
	}

	public static void w(String tag, String msg) {
		if (GlobalData.isTest)
			Log.w(tag, msg);
	}

}
