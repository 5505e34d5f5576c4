/*
 * Stores a single draft string in a private preferences file. Reading returns an empty string when
 * nothing was saved, and writing uses commit, so it blocks until the value is written.
 */
package com.lanveria.customer.service.utils;

import android.content.Context;

/**
 * 保存未提交的意见草稿
 */
public class SharedPreferencesUtil {
	private static final String NAME = "lanveria_kefu";
	private static final String COMMENT_HISTORY = "comment_history";

	public static String getCommentHistory(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(COMMENT_HISTORY, "");
	}

	public static void setCommentHistory(Context context, String history) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(COMMENT_HISTORY, history).commit();
	}
}
