/*
 * Translates one channel's login callback into a plugin Result, making an extra SDK call after a
 * successful login to fetch the account id and token.
 */
package com.lanveria.muti.plugins.platform;

import android.app.Activity;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.core.GodSDKAccount;
import com.lanveria.muti.inteface.IResultListener;
import com.lanveria.muti.plugins.GodSDKPlugin;

import java.util.HashMap;
import java.util.Map;

public class OppoPlatform extends BasePlatform {

	public OppoPlatform(Activity activity, GodSDKPlugin mutiPlugin, String tag) {
		super(activity, mutiPlugin, tag);
	}

	@Override
	public void loginCallback(CallbackStatus status) {
		super.loginCallback(status);

		// Final so the asynchronous listener can fill in this same result later.
		final IResultListener.Result result = new IResultListener.Result("MutiLogin",
				mGodSdkPlugin.getLoginId(), false, "登录失败");

		result.setTipable(false);
		result.getResultMap().put("loginTag", mTag);
		int state = status.getMainStatus();

		// Each call yields exactly one plugin loginCallback. For 10000 or 10001 it comes later
		// from the listener; 10100 to 10102 and every other status report the default failure at
		// once, so those cases act just like default.
		switch (state) {
			case 10000:
			case 10001:
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("Activity", mActivity);

				GodSDKAccount.getInstance().callSpecialMethod("oppo",
						"getLoginExtraInfos", params,
						new SpecialMethodListener() {

							@SuppressWarnings("rawtypes")
							@Override
							public void onCallSuccess(CallbackStatus status,
										Map data) {
								// Reads from the data map, not from the status extras: "ssoid" is
								// sent as "id" and "accessToken" as "token".
								String ssoId = (String) data.get("ssoid");
								String accessToken = (String) data.get("accessToken");

								result.setSuccess(true);
								result.setMessage("登录成功");
								result.getResultMap().put("id", ssoId);
								result.getResultMap().put("token", accessToken);
								mGodSdkPlugin.loginCallback(result);
							}

							@SuppressWarnings("rawtypes")
							@Override
							public void onCallFailed(CallbackStatus status,
										Map data) {
								// A failed lookup still sends the unchanged failure result, so the
								// caller always hears back.
								mGodSdkPlugin.loginCallback(result);
							}
						});
				break;
			case 10100:
			case 10101:
			case 10102:
				mGodSdkPlugin.loginCallback(result);
				break;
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
