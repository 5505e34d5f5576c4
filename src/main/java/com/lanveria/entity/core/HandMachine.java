/*
 * Carries results from Java into Lua. callLua forwards at once when GlobalData.luaVMStarted is
 * set; otherwise it queues a CallLuaObject in CallLuaObservable to be replayed later. doCallLua
 * posts luaCallEvent onto the Lua thread of GameActivity.mActivity. luaCallEvent then writes the
 * function name, a status and the result into Dict and asks Lua to run its event_call dispatcher.
 * handle maps numeric event codes to named LuaHandler events.
 */
package com.lanveria.entity.core;

import com.lanveria.constant.GlobalData;
import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;
import com.lanveria.entity.observer.CallLuaObject;
import com.lanveria.entity.observer.CallLuaObservable;
import com.lanveria.handler.LuaHandler;
import com.lanveria.scmj.GameActivity;
import com.lanveria.util.LogUtils;

public class HandMachine {
	private static HandMachine handMachine;

	public static HandMachine getHandMachine() {
		if (handMachine == null) {
			handMachine = new HandMachine();
		}
		return handMachine;
	}
	
	/**
	 * Queued calls run only when CallLuaObservable.notifyObservers is called.
	 */
	public void callLua(final String key,final String value) {
		if (GlobalData.luaVMStarted) {
			doCallLua(key, value);
		} else {
			LogUtils.d("mahjong", "lua vm no started, save key:" + key + ";value:" + value);
			CallLuaObject callLuaObj = new CallLuaObject(key, value);
			CallLuaObservable.getInstance().register(callLuaObj);
		}
	}

	public void doCallLua(final String key,final String value) {
		LogUtils.d("mahjong", "key:"+key+";value:"+value);
		// With no activity the call is dropped, not queued.
		if (GameActivity.mActivity != null) {
			GameActivity.mActivity.runOnLuaThread(new Runnable(){
				@Override
				public void run() {
					// Runs on the Lua thread, so the Dict writes and the Lua dispatch happen
					// there.
					getHandMachine().luaCallEvent(key, value);
				}		
			});
		}
	}

	/**
	 * lua 为事件 key 放在 Dict 里的参数
	 */
	public String getParm(String key) {
		// Reads the entry named key plus "_parm" in the table named key. For example,
		// getParm("urlEncode") reads "urlEncode_parm" from table "urlEncode".
		return Dict.getString(key, key + "_parm");
	}

	/**
	 * 旧的取值事件号交给 handler.LuaHandler 里同一功能的方法（参数为 lua 为该事件放的参数），
	 * 结果照旧写在 Dict 的 <name>_result。没有对应方法的旧事件号只记日志。
	 */
	public void handle(int code, String data) {
		String name;
		// For example, code 615 becomes "urlEncode" and passes getParm("urlEncode"); a code such
		// as 616 is only logged.
		switch (code) {
			case 614: name = "getInitValue"; break;
			case 615: name = "urlEncode"; break;
			case 617: name = "CleanData"; break;
			case 813: name = "GetPhoneNetIp"; break;
			case 814: name = "GetPhoneMachineId"; break;
			case 900: name = "isFileExist"; break;
			case 902: name = "isResDownloaded"; break;
			default:
				LogUtils.d("mahjong", "no handler for old code:" + code);
				return;
		}
		LuaHandler.getInstance(GameActivity.mActivity).handleLuaEvent(name, getParm(name));
	}

	/**
	 * @param func   lua api
	 * @param params 返回给lua的结果，为null时表示失败
	 */
	public void luaCallEvent(final String func, final String params){
		LogUtils.d("mahjong", "HandMachine luaCallEvent： "+func+":"+params);
		//将接口名注入到lua中
		Dict.setString("LuaEventCall", "LuaEventCall", func);
		//将返回值注入到lua中供lua获取
		if(params != null) {
			// CallResult 0 means success, with the text stored under func plus "_result"; 1 means
			// failure, and no result is written.
			Dict.setInt(func, "CallResult", 0);
			Dict.setString(func, func+"_result", params);
		} else {
			Dict.setInt(func, "CallResult", 1);
		}
		//调用lua分发
		Sys.callLua("event_call");
	}
}
