/*
 * Stops the game through GameActivity.end, then terminates the process from the UI thread; key and
 * data are ignored.
 */
package com.lanveria.entity.core;

import com.lanveria.scmj.GameActivity;

/**
 * 退出游戏：平台SDK确认退出（MutiExit）后停掉声音并结束进程
 */
public class KeyDispose {

	public void exit(String key, String data) {
		GameActivity.end();
		GameActivity.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameActivity.terminateProcess();
			}
		});
	}
}
