/*
 * Channel adapter whose login and pay callbacks only hand the status to BasePlatform, so this
 * channel behaves just as the base class does.
 */
package com.lanveria.muti.plugins.platform;

import android.app.Activity;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.muti.plugins.GodSDKPlugin;

public class MiNetPlatform extends BasePlatform {

	public MiNetPlatform(Activity activity, GodSDKPlugin mutiPlugin,
			String tag) {
		super(activity, mutiPlugin, tag);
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
