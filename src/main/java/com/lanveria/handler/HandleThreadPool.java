/*
 * Runs Lua-side events off the caller's thread: a lazily built singleton owns a fixed pool sized
 * to the processor count, and each queued task hands its key and data to LuaHandler. The activity
 * is fixed by the first getInstance call, and later arguments are ignored.
 */
package com.lanveria.handler;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

//处理来自lua端的事件的线程池
public class HandleThreadPool {
	private Activity mActivity;

	private ExecutorService executorService = null;

	private static volatile HandleThreadPool instance;

	private HandleThreadPool(Activity a) {
		this.mActivity = a;
		init();
	}

	public static HandleThreadPool getInstance(Activity a) {
		if (instance == null) {
			synchronized (HandleThreadPool.class) {
				if (instance == null) {
					instance = new HandleThreadPool(a);
				}
			}
		}
		return instance;
	}

	/**
	 * With more than one processor, queued events can run at the same time and finish out of
	 * order.
	 */
	public void handleLuaEvent(String key, String data) {
		executorService.execute(new SingleRunnable(key, data));
	}

	public void init() {
		executorService = Executors.newFixedThreadPool(Runtime.getRuntime()
				.availableProcessors());
	}

	private class SingleRunnable implements Runnable {
		private String key;
		private String data;

		public SingleRunnable(String key, String data) {
			this.key = key;
			this.data = data;
		}

		@Override
		public void run() {
			LuaHandler.getInstance(mActivity).handleLuaEvent(key, data);
		}
	}
}
