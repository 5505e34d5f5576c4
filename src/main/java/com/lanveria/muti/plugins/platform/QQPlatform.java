/*
 * Turns a QQ channel login status into a MutiLogin result for the plugin. The result starts as a
 * failure tagged with this handler's tag. It becomes a success only when status 10000 or 10001
 * comes with a non-empty extra-info map, whose openid, access_token and expires_in are copied in.
 */
package com.lanveria.muti.plugins.platform;

import android.app.Activity;
import android.util.Log;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.core.GodSDKAccount;
import com.lanveria.muti.inteface.IResultListener;
import com.lanveria.muti.plugins.GodSDKPlugin;

import java.util.Map;

public class QQPlatform extends BasePlatform {

	public static final String TAG = QQPlatform.class.getName();

	public QQPlatform(Activity activity, GodSDKPlugin godSdkPlugin, String tag) {
		super(activity, godSdkPlugin, tag);
	}

	@Override
	public void loginCallback(CallbackStatus status) {
		super.loginCallback(status);

		int statusCode = status.getMainStatus();
		
		// Prefilled failure; every other status skips the switch and is sent unchanged.
		IResultListener.Result result = new IResultListener.Result("MutiLogin", mGodSdkPlugin.getLoginId(), false, "登录失败");
		result.setTipable(false);
		result.getResultMap().put("loginTag", mTag);

		switch (statusCode) {
			case 10000:
			case 10001:
				// 使用扩展接口获取openid, access_token和expires_in
				Map<String, Object> extraInfos = GodSDKAccount.getInstance().getLoginExtraInfos(mActivity, mTag);
				if (extraInfos != null && extraInfos.size() > 0) {
					String openid = (String) extraInfos.get("openid");
					String access_token = (String) extraInfos.get("access_token");
					// String.valueOf accepts any value type, so a numeric expires_in becomes its
					// text and a missing one becomes "null".
					String expires_in = String.valueOf(extraInfos.get("expires_in"));
					Log.d(TAG, "loginCallback 登录成功, status=" + status + ", openId=" + openid
							+ ", expires_in=" + expires_in);
					result.setSuccess(true);
					result.getResultMap().put("openid", openid);
					result.getResultMap().put("access_token", access_token);
					result.getResultMap().put("expires_in", expires_in);
				}
				break;
		}
		
		// Exactly one result is sent per callback, success or not.
		mGodSdkPlugin.loginCallback(result);
	}

	@Override
	public void payCallback(CallbackStatus status) {
		super.payCallback(status);
	}
}
