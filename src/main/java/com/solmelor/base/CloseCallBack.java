/*
 * Callback run when the activity page closes or cannot be opened.
 */
package com.solmelor.base;

/**
 * 活动页关闭时的回调
 */
public interface CloseCallBack {
	void close();
}
