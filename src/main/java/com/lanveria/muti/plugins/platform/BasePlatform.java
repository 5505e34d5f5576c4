/*
 * Default adapter for a platform. It holds the Activity, plugin and tag that each subclass passes
 * in, and gives empty implementations of the four IPlatform callbacks and four generic actions.
 * Subclasses override the callbacks they need and call super first. The four action callbacks are
 * slots that an action implementation can call with a code and a string map.
 */
package com.lanveria.muti.plugins.platform;

import android.app.Activity;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.muti.plugins.GodSDKPlugin;

import java.util.Map;

/**
 * 基平台
 * 
 */
public class BasePlatform implements IPlatform {

	protected Activity mActivity;
	protected GodSDKPlugin mGodSdkPlugin;
	/**
	 * Identifies this platform in GodSDKAccount calls and is copied into results as loginTag.
	 */
	protected String mTag;

	/**
	 * Each slot stays null until its setter is called. The base doAction methods never invoke
	 * them.
	 */
	protected CommonCallBack action1Callback = null;
	protected CommonCallBack action2Callback = null;
	protected CommonCallBack action3Callback = null;
	protected CommonCallBack action4Callback = null;

	public BasePlatform(Activity activity, GodSDKPlugin plugin, String tag) {
		this.mActivity = activity;
		this.mGodSdkPlugin = plugin;
		this.mTag = tag;
	}

	// 设置自定义方法回调
	public void setAction1Callback(CommonCallBack callbackFunction) {
		this.action1Callback = callbackFunction;
	}

	public void setAction2Callback(CommonCallBack callbackFunction) {
		this.action2Callback = callbackFunction;
	}

	public void setAction3Callback(CommonCallBack callbackFunction) {
		this.action3Callback = callbackFunction;
	}

	public void setAction4Callback(CommonCallBack callbackFunction) {
		this.action4Callback = callbackFunction;
	}

	public void doAction1(Map<String, Object> params) {
	}

	public void doAction2(Map<String, Object> params) {
	}

	public void doAction3(Map<String, Object> params) {
	}

	public void doAction4(Map<String, Object> params) {
	}

	@Override
	public void loginCallback(CallbackStatus status) {
	}

	@Override
	public void logoutCallback(CallbackStatus status) {
	}

	@Override
	public void payCallback(CallbackStatus status) {
	}

	@Override
	public void switchAccountCallback(CallbackStatus status) {
	}

	public interface CommonCallBack {
		/**
		 * 自定义方法回调接口
		 */
		public void onCallBack(int code, Map<String, String> map);

	}

	/**
	 * 返回劉海屏高寬，此處不需要實現
	 * @return 返回劉海屏高寬，默認返回{0, 0}
	 */
	public int[] getNotchSize(String name) {
		// Returns a new zero-filled pair on every call, so no notch size is reported unless a
		// subclass overrides this.
		return new int[] {0, 0};
	}
}
