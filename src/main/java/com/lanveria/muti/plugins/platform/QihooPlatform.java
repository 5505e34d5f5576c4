/*
 * Turns a 360 channel login status into a MutiLogin result. On status 10000 or 10001 it asks the
 * account module synchronously for extra login info. It marks success only if an accessToken is
 * present, and forwards that token under the key "authocode".
 */
package com.lanveria.muti.plugins.platform;

import android.app.Activity;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.core.GodSDKAccount;
import com.lanveria.muti.inteface.IResultListener;
import com.lanveria.muti.plugins.GodSDKPlugin;

import java.util.Map;

public class QihooPlatform extends BasePlatform {

	public QihooPlatform(Activity activity, GodSDKPlugin godSdkPlugin, String tag) {
		super(activity, godSdkPlugin, tag);
	}

	@Override
	public void loginCallback(CallbackStatus status) {
		super.loginCallback(status);

		int statusCode = status.getMainStatus();

		IResultListener.Result result = new IResultListener.Result("MutiLogin", mGodSdkPlugin.getLoginId(), false, "登录失败");
		result.setTipable(false);
		result.getResultMap().put("loginTag", mTag);
		// Every branch sends the result exactly once; statuses 10100, 10101, 10102 and any other
		// value send the untouched failure.
		switch (statusCode) {
		case 10000:
		case 10001:
			@SuppressWarnings("unchecked")
			Map<String, Object> extraInfos = (Map<String, Object>) GodSDKAccount.getInstance().callSpecialMethod(mTag, "getLoginExtraInfos", null, null);
			if (extraInfos != null) {
				String accessToken = (String) extraInfos.get("accessToken");
				if (accessToken != null) {
					result.setSuccess(true);
					result.setMessage("登录成功");
					result.getResultMap().put("authocode", accessToken);
				}
			}
			mGodSdkPlugin.loginCallback(result);
			break;
		case 10100:
		case 10101:
		case 10102:
		default:
			mGodSdkPlugin.loginCallback(result);
			break;
		}
	}

	@Override
	public void payCallback(CallbackStatus status) {
		super.payCallback(status);
	}
}
