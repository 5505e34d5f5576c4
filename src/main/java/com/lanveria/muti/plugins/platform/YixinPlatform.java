/*
 * Turns a Yixin login status into a MutiLogin result carrying gameId and token. Success requires
 * status 10000 or 10001, a non-null tag and Activity, and a non-null extra-info map.
 */
package com.lanveria.muti.plugins.platform;

import android.app.Activity;
import android.util.Log;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.core.GodSDKAccount;
import com.lanveria.muti.inteface.IResultListener;
import com.lanveria.muti.plugins.GodSDKPlugin;

import java.util.Map;

public class YixinPlatform extends BasePlatform{
	private static final String TAG = YixinPlatform.class.getName();
	public YixinPlatform(Activity activity, GodSDKPlugin godSdkPlugin, String tag) {
		super(activity, godSdkPlugin, tag);
	}
	@Override
	public void loginCallback(CallbackStatus status) {
		super.loginCallback(status);
		int statusCode = status.getMainStatus();
		IResultListener.Result result = new IResultListener.Result("MutiLogin", mGodSdkPlugin.getLoginId(), false, "登录失败");
		result.setTipable(false);
		result.getResultMap().put("loginTag", mTag);
		switch (statusCode) {
		case 10000:
		case 10001:
			if (mTag != null) {
				String gdSDKToken = null;
				if (mActivity != null) {
					// The token is read before the map check and stored as is, so it may be null
					// even on success.
					gdSDKToken = GodSDKAccount.getInstance().getAccessToken(mActivity, mTag);
					Map<String, Object> user = GodSDKAccount.getInstance().getLoginExtraInfos(mActivity, mTag);
					if (user != null) {
						Log.d(TAG, "map=" + user.toString());
						String id = (String) user.get("gameId");
						// A missing gameId becomes an empty string rather than failing the login.
						if (id == null) {
							id = "";
						}
						result.setSuccess(true);
						result.getResultMap().put("gameId", id);
						result.getResultMap().put("token", gdSDKToken);
					}
				}
			}
			break;
		default:
			break;
		}
		// One result goes out for every status, including the default branch.
		mGodSdkPlugin.loginCallback(result);
	}

	@Override
	public void payCallback(CallbackStatus status) {
		super.payCallback(status);
	}
}
