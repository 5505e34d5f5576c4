/*
 * Holds one deferred key and result pair and replays it through HandMachine.doCallLua, whether run
 * directly or by CallLuaObservable.
 */
package com.lanveria.entity.observer;

import com.lanveria.entity.core.HandMachine;

public class CallLuaObject implements CallLuaObserver {

	private String key;
	private String result;

	public CallLuaObject(String key, String result) {
		this.key = key;
		this.result = result;
	}

	private void execute() {
		HandMachine.getHandMachine().doCallLua(key, result);
	}

	public void callLua() {
		execute();
	}

	@Override
	public void callLua(CallLuaObservable observable) {
		execute();
	}
}
