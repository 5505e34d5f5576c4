/*
 * Turns a WeChat login status into a MutiLogin result for the plugin. On status 10000 or 10001 it
 * reads the JSON loginInfo from the account module's weixin extra info and fetches the access
 * token separately. It then adds the openid, both tokens, the expiry and the plugin's WeChat app
 * id to the result.
 */
package com.lanveria.muti.plugins.platform;

import android.app.Activity;
import android.util.Log;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.core.GodSDKAccount;
import com.lanveria.muti.inteface.IResultListener;
import com.lanveria.muti.plugins.GodSDKPlugin;

import java.util.Map;

import org.json.JSONObject;

public class WechatPlatform extends BasePlatform {

	public static final String TAG = WechatPlatform.class.getName();

	public WechatPlatform(Activity activity,
			GodSDKPlugin godSdkPlugin, String tag) {
		super(activity, godSdkPlugin, tag);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void loginCallback(CallbackStatus status) {
		super.loginCallback(status);
		
		Log.d(TAG, "loginCallback status=" + status.toString());

		int statusCode = status.getMainStatus();
		IResultListener.Result result = new IResultListener.Result("MutiLogin", mGodSdkPlugin.getLoginId(), false, "登录失败");
		result.setTipable(false);
		result.getResultMap().put("loginTag", mTag);
		
		switch (statusCode) {
		case 10000:
		case 10001:
			// 微信登录成功后，使用扩展接口获取openId、refresh_token、expires_in等字段
			try {
				// Uses the fixed weixin tag; the factory table maps only that tag to this class,
				// so it matches mTag.
				Map<String, Object> info = (Map<String, Object>) GodSDKAccount.getInstance().callSpecialMethod(
						"weixin", "getLoginExtraInfos", null, null);
				// A null map, a missing loginInfo or malformed JSON throws inside the try, and the
				// catch leaves the prefilled failure.
				String json = (String) info.get("loginInfo");
				JSONObject jsonObj = new JSONObject(json);
				// optString returns an empty string for absent fields, so missing keys do not fail
				// the login.
				String openId = jsonObj.optString("openid");
				String refreshToken = jsonObj.optString("refresh_token");
				String expiresIn = jsonObj.optString("expires_in");
				String accessToken = GodSDKAccount.getInstance().getAccessToken(mActivity, mTag);
				
				Log.d(TAG, "登录成功, openId=" + openId
						+ ", expiresIn=" + expiresIn
						+ ", appid=" + GodSDKPlugin.weChatAppId);

				// Success is set only after every read has succeeded, so an earlier throw never
				// yields a partial success.
				result.setSuccess(true);
				result.getResultMap().put("openid", openId);
				result.getResultMap().put("access_token", accessToken);
				result.getResultMap().put("refresh_token", refreshToken);
				result.getResultMap().put("expires_in", expiresIn);
				result.getResultMap().put("appid", GodSDKPlugin.weChatAppId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;	
		}
		mGodSdkPlugin.loginCallback(result);
	}

	@Override
	public void payCallback(CallbackStatus status) {
		super.payCallback(status);
	}
}
