/*
 * Reports wandoujia channel login and logout to the plugin as MutiLogin and MutiLogout results.
 * Login reads a JSON loginInfo string from the account module's extra info and forwards its sid as
 * wdj_token. Logout always reports success.
 */
package com.lanveria.muti.plugins.platform;

import android.app.Activity;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.core.GodSDKAccount;
import com.lanveria.muti.inteface.IResultListener;
import com.lanveria.muti.plugins.GodSDKPlugin;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 豌豆荚-->阿里巴巴豌豆荚
 */
public class WdjPlatform extends BasePlatform {

	private static final String TAG = WdjPlatform.class.getName();
	
	public WdjPlatform(Activity activity, GodSDKPlugin godSdkPlugin, String tag) {
		super(activity, godSdkPlugin, tag);
	}

	/**
	 * Success needs status 10000 or 10001 and a loginInfo that parses as JSON; no loginInfo or a
	 * parse error leaves the prefilled failure. backToLua is set only on success. One result is
	 * always sent.
	 */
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
				// 使用扩展接口获取loginInfo
				Map<String, Object> extraInfos = GodSDKAccount.getInstance().getLoginExtraInfos(mActivity, mTag);
				// A null map is treated like a missing loginInfo, which leaves the failure to be
				// sent.
				String loginInfo = extraInfos != null ? (String)extraInfos.get("loginInfo") : null;
				if (loginInfo != null) {
					try {
						JSONObject json = new JSONObject(loginInfo);
						result.setSuccess(true);
						result.setBackToLua(true);
						// optString yields an empty string when sid is absent, so a parsed
						// loginInfo without sid still counts as a success with an empty token.
						result.getResultMap().put("wdj_token", json.optString("sid"));
						result.getResultMap().put("loginTag", mTag);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
		}
		mGodSdkPlugin.loginCallback(result);
	}
	
	@Override
	public void logoutCallback(CallbackStatus status) {
		super.logoutCallback(status);
		// The incoming status is not inspected: every logout is sent as a success, with backToLua
		// set and the loginTag attached.
		IResultListener.Result result = new IResultListener.Result("MutiLogout", mGodSdkPlugin.getLoginId(), true, "登出成功");
		result.setSuccess(true);
		result.setTipable(false);
		result.setBackToLua(true);
		result.getResultMap().put("loginTag", mTag);
		mGodSdkPlugin.logoutCallback(result);
	}

	@Override
	public void payCallback(CallbackStatus status) {
		super.payCallback(status);
	}
}
