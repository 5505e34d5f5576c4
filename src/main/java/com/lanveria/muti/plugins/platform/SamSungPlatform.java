/*
 * Handler for the samsung tag that adds no behaviour: login and pay callbacks go straight to the
 * base class, so no channel-specific login result is built here.
 */
package com.lanveria.muti.plugins.platform;

import android.app.Activity;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.muti.plugins.GodSDKPlugin;

public class SamSungPlatform extends BasePlatform {

	public SamSungPlatform(Activity activity, GodSDKPlugin godSdkPlugin, String tag) {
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
