/*
 * Routes account callbacks from the GodSDK account system to the platform adapter registered under
 * the callback's key. Login, logout and switch-account results are looked up through
 * PlatformFactory and handed to the matching BasePlatform callback, which builds the result for
 * the plugin. A key with no registered adapter is ignored. When the SDK itself asks for a logout
 * or an account switch, the request goes back to GodSDKAccount with the held Activity. The SDK
 * logout failure and success callbacks do nothing.
 */
package com.lanveria.muti.plugins.listener;

import android.app.Activity;

import com.lanveria.godsdk.callback.AccountListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.core.GodSDKAccount;
import com.lanveria.muti.plugins.GodSDKPlugin;
import com.lanveria.muti.plugins.platform.BasePlatform;
import com.lanveria.muti.plugins.platform.PlatformFactory;

public class AccountSysListener implements AccountListener {
	private static final String TAG = "com.lanveria.muti.plugins.listener.AccountSysListener";

	private GodSDKPlugin mGodSdkPlugin;
	private Activity mActivity;

	public AccountSysListener(Activity activity, GodSDKPlugin plugin) {
		mGodSdkPlugin = plugin;
		mActivity = activity;
	}

	@Override
	public void onLoginFailed(CallbackStatus status, String key) {
		// A null platform means no adapter is registered for this key, and the callback is then
		// dropped.
		BasePlatform platform = PlatformFactory.getInstance().getPlatform(key);
		if (platform != null) {
			platform.loginCallback(status);
		}
	}

	@Override
	public void onLoginSuccess(CallbackStatus status, String key) {
		BasePlatform platform = PlatformFactory.getInstance().getPlatform(key);
		if (platform != null) {
			platform.loginCallback(status);
		}
	}

	@Override
	public void onLogoutFailed(CallbackStatus status, String key) {
		BasePlatform platform = PlatformFactory.getInstance().getPlatform(key);
		if (platform != null) {
			platform.logoutCallback(status);
		}
	}

	@Override
	public void onLogoutSuccess(CallbackStatus status, String key) {
		BasePlatform platform = PlatformFactory.getInstance().getPlatform(key);
		if (platform != null) {
			platform.logoutCallback(status);
		}
	}

	@Override
	public void onSwitchAccountFailed(CallbackStatus status, String key) {
		BasePlatform platform = PlatformFactory.getInstance().getPlatform(key);
		if (platform != null) {
			platform.switchAccountCallback(status);
		}
	}

	/**
	 * A successful switch goes through loginCallback, so the platform builds a login result. A
	 * failed switch goes to switchAccountCallback.
	 */
	@Override
	public void onSwitchAccountSuccess(CallbackStatus status, String key) {
		BasePlatform platform = PlatformFactory.getInstance().getPlatform(key);
		if (platform != null) {
			platform.loginCallback(status);
		}
	}

	@Override
	public void onSDKLogout(CallbackStatus status, String key) {
		// The SDK's logout request is passed back to GodSDKAccount. No result is built or sent
		// here.
		GodSDKAccount.getInstance().requestLogout(mActivity);
	}

	@Override
	public void onSDKLogoutFailed(CallbackStatus status, String key) {
	}

	@Override
	public void onSDKLogoutSuccess(CallbackStatus status, String key) {
	}

	@Override
	public void onSDKSwitchAccount(CallbackStatus status, String key) {
		// This works like onSDKLogout, but asks GodSDKAccount to perform an account switch.
		GodSDKAccount.getInstance().requestSwitchAccount(mActivity);
	}

	@Override
	public void onSDKSwitchAccountFailed(CallbackStatus status, String key) {
		BasePlatform platform = PlatformFactory.getInstance().getPlatform(key);
		if (platform != null) {
			platform.switchAccountCallback(status);
		}
	}

	@Override
	public void onSDKSwitchAccountSuccess(CallbackStatus status, String key) {
		BasePlatform platform = PlatformFactory.getInstance().getPlatform(key);
		if (platform != null) {
			platform.switchAccountCallback(status);
		}
	}
}
