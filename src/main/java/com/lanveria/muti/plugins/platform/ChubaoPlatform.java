/*
 * Adapts Chubao login callbacks into a "MutiLogin" result tagged with this platform's tag. On
 * status 10000 or 10001 it reads a JSON string under loginInfo from the login extras. A successful
 * parse marks the result successful and reports cootek_uid from it.
 */
package com.lanveria.muti.plugins.platform;

import android.app.Activity;
import android.util.Log;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.core.GodSDKAccount;
import com.lanveria.muti.inteface.IResultListener;
import com.lanveria.muti.plugins.GodSDKPlugin;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 触宝
 * 
 * 
 */
public class ChubaoPlatform extends BasePlatform {
	private static final String TAG = ChubaoPlatform.class.getName();

	public ChubaoPlatform(Activity activity, GodSDKPlugin plugin, String tag) {
		super(activity, plugin, tag);
	}

	@Override
	public void loginCallback(CallbackStatus status) {
		super.loginCallback(status);

		Log.d(TAG, "loginCallback status=" + status.toString());
		IResultListener.Result result = new IResultListener.Result(
				"MutiLogin",
				mGodSdkPlugin.getLoginId(), false, "登录失败");
		result.setTipable(false);
		result.getResultMap().put("loginTag", mTag);

		int statusCode = status.getMainStatus();
		if (statusCode == 10000 || statusCode == 10001) {
			Map map = GodSDKAccount.getInstance().getLoginExtraInfos(mActivity,
					mTag);
			// A missing extras map and a missing loginInfo entry both give null, so either case
			// skips parsing.
			String loginInfo = map != null ? (String) map.get("loginInfo") : null;
			Log.d(TAG, "loginInfo" + loginInfo);
			JSONObject jsonObject;
			if (loginInfo != null) {
				try {
					// Success is set only after parsing succeeds. No loginInfo or a parse error
					// leaves the failed result, which is still sent below.
					jsonObject = new JSONObject(loginInfo);
					result.setSuccess(true);
					result.setMessage("登陆成功");
					// optString does not throw when the field is absent, so success does not
					// depend on cootek_uid being present.
					result.getResultMap().put("cootek_uid",
							jsonObject.optString("cootek_uid"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

		mGodSdkPlugin.loginCallback(result);
	}

	@Override
	public void payCallback(CallbackStatus status) {
		super.payCallback(status);
	}
}
