/*
 * Callback that CallLuaObservable runs when it replays queued work.
 */
package com.lanveria.entity.observer;

public interface CallLuaObserver {
	public void callLua(CallLuaObservable observable);
}
