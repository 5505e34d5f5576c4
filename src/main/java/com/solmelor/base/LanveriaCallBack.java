/*
 * Callback receiving the pass or fail result of an address check.
 */
package com.solmelor.base;

/**
 * 网络检查的结果回调, true 为地址可用
 */
public interface LanveriaCallBack {
	void execute(boolean result);
}
