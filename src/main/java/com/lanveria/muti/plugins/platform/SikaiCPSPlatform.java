/*
 * Handler shared by the four sikai tags, with one instance per tag; both callbacks defer entirely
 * to the base class, so no channel-specific result is built here.
 */
package com.lanveria.muti.plugins.platform;

import android.app.Activity;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.muti.plugins.GodSDKPlugin;

/**
 * 丝凯CPS渠道
 */
public class SikaiCPSPlatform extends BasePlatform {

	public SikaiCPSPlatform(Activity activity, GodSDKPlugin godSdkPlugin, String tag) {
		super(activity, godSdkPlugin, tag);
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
