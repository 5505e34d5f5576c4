/*
 * Forwards activity lifecycle and analytics calls to the Umeng MobclickAgent SDK, while login,
 * logout and pay are empty and ownPay returns false. The lifecycle and event methods, except
 * UmengOnKillProgress, first call the BasePlugin implementation and then report to MobclickAgent.
 * Each report runs only when mActivity is non-null, so calls made before an activity is available
 * are dropped without error.
 */
package com.lanveria.muti.plugins;

import android.content.Context;
import android.os.Bundle;

import com.lanveria.muti.impl.BaseManager;
import com.lanveria.muti.impl.BasePlugin;
import com.lanveria.muti.inteface.IResultListener;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class UmengPlugin extends BasePlugin {

	/**
	 * Passes all ids straight to BasePlugin; this plugin keeps no state of its own.
	 */
	public UmengPlugin(BaseManager baseManager, int pluginId, int loginId, int payId) {
		super(baseManager, pluginId, loginId, payId);
	}

	@Override
	public boolean init(Context context, Properties config, boolean isDebug) {
		// config and isDebug are ignored; init always reports success.
		return true;
		
	}

	@Override
	public void login(JSONObject mes, final IResultListener listener)
			throws JSONException {
	}

	@Override
	public void logout(JSONObject mes, IResultListener listener)
			throws JSONException {
		
	}
	
	@Override
	public void pay(JSONObject mes, IResultListener listener)
			throws JSONException {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mActivity != null) {
			// Paired with MobclickAgent.onPause in onPause; both calls use mActivity, so session
			// timing needs the same non-null activity at resume and pause.
			MobclickAgent.onResume(mActivity);
		}
	}

	/**
	 * 通知友盟当前页面暂停，用于统计使用时长
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mActivity != null) {
			MobclickAgent.onPause(mActivity);
		}
	}
	
	@Override
	public boolean ownPay() {
		return false;
	}

	public boolean isNeedWechatShare() {
		return false;
	}

	/**
	 * 
	 * 统计带属性（key-value）的自定义事件
	 * @param id
	 * @param map
	 */
	@Override
	public void UmengOnEvent1(String id, HashMap<String, String> map) {
		// The base handling runs even when mActivity is null and the Umeng report below is
		// skipped.
		super.UmengOnEvent1(id, map);
		if (mActivity != null) {
			MobclickAgent.onEvent(mActivity, id, map);
		}
	}
	
	/**
	 * 
	 * 统计带标签的自定义事件
	 * @param eventId
	 * @param key
	 */
	@Override
	public void UmengOnEvent2(String eventId, String key) {
		super.UmengOnEvent2(eventId, key);
		if (mActivity != null) {
			MobclickAgent.onEvent(mActivity, eventId, key);
		}
	}
	
	/**
	 * 
	 * 统计自定义事件
	 * @param key
	 */
	@Override
	public void UmengOnEvent3(String key) {
		super.UmengOnEvent3(key);
		if (mActivity != null) {
			MobclickAgent.onEvent(mActivity, key);
		}
	}
	
	/**
	 * 在发生异常时，用户可以使用该方法保存捕获到的信息
	 * 
	 * @param errorInfo
	 */
	@Override
	public void UmengReportErrorMsg(String errorInfo) {
		super.UmengReportErrorMsg(errorInfo);
		if (mActivity != null) {
			MobclickAgent.reportError(mActivity, errorInfo);
		}
	}

	/**
	 * 
	 * 以事件名为ID统计事件触发次数
	 * @param eventId
	 */
	@Override
	public void UmengStatistics(String eventId) {
		super.UmengStatistics(eventId);
		if (mActivity != null) {
			MobclickAgent.onEvent(mActivity, eventId);
		}
	}
	
	/**
	 * 结束进程前通知友盟
	 */
	public void UmengOnKillProgress() {
		// Unlike the other hooks, this method makes no super call and is not an override.
		if (mActivity != null) {
			MobclickAgent.onKillProcess(mActivity);
		}
	}

	/**
	 * Empty override, so BasePlugin.onDestroy is not invoked for this plugin.
	 */
	@Override
	public void onDestroy() {
	}
}
