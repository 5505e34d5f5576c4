/*
 * Keeps the base platform behaviour unchanged. Both overrides only call the superclass, whose
 * callbacks are empty, so no login or pay result is produced for this platform.
 */
package com.lanveria.muti.plugins.platform;

import android.app.Activity;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.muti.plugins.GodSDKPlugin;

/**
 * 百度cps，没有实现
 * 
 * 
 */
public class BaiduCPSPlatform extends BasePlatform {

	public BaiduCPSPlatform(Activity activity, GodSDKPlugin plugin, String tag) {
		super(activity, plugin, tag);
	}

	@Override
	public void loginCallback(CallbackStatus status) {
		super.loginCallback(status);
	}

	@Override
	public void payCallback(CallbackStatus status) {
		super.payCallback(status);
	}
}
