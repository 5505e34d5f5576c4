/*
 * Adapts AiHui account callbacks into plugin results. A login builds a failed "MutiLogin" result
 * tagged with this platform's tag. It becomes a success when the main status is 10000 or 10001 and
 * the SDK returns login extras under the fixed key "aihui". A switch-account callback builds a
 * "MutiLogout" result that succeeds only for status 11000.
 */
package com.lanveria.muti.plugins.platform;

import android.app.Activity;
import android.util.Log;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.core.GodSDKAccount;
import com.lanveria.muti.inteface.IResultListener;
import com.lanveria.muti.plugins.GodSDKPlugin;

import java.util.Map;

/**
 * 爱回
 * 
 */
public class AiHuiPlatform extends BasePlatform {
	public static final String TAG = AiHuiPlatform.class.getName();

	public AiHuiPlatform(Activity activity, GodSDKPlugin plugin, String tag) {
		super(activity, plugin, tag);
	}

	@Override
	public void loginCallback(CallbackStatus status) {
		super.loginCallback(status);

		Log.d(TAG, "loginCallback, status=" + status.toString());

		// The result starts as failed and is sent whatever the status, so the plugin gets an
		// answer for every callback.
		IResultListener.Result result = new IResultListener.Result(
				"MutiLogin",
				mGodSdkPlugin.getLoginId(), false, "登录失败");
		result.setTipable(false);
		result.getResultMap().put("loginTag", mTag);
		int statusCode = status.getMainStatus();
		Log.d(TAG, "statusCode====>" + statusCode);
		if (statusCode == 10000 || statusCode == 10001) {
			// The extras are fetched with the literal "aihui" rather than mTag.
			Map map = GodSDKAccount.getInstance().getLoginExtraInfos(mActivity,
					"aihui");
			if (map != null) {
				result.setSuccess(true);
				result.setMessage("登录成功");
				// Each field is converted with toString, so the extras map must hold id, name,
				// account, sex and age, or this line throws before anything is sent.
				result.getResultMap().put("playerId", map.get("id").toString());
				result.getResultMap().put("displayName",
						map.get("name").toString());
				result.getResultMap().put("account",
						map.get("account").toString());
				result.getResultMap().put("sex", map.get("sex").toString());
				result.getResultMap().put("age", map.get("age").toString());
			}
		}
		mGodSdkPlugin.loginCallback(result);
	}

	@Override
	public void payCallback(CallbackStatus status) {
		super.payCallback(status);
	}

	@Override
	public void switchAccountCallback(CallbackStatus status) {
		super.switchAccountCallback(status);

		IResultListener.Result result = new IResultListener.Result(
				"MutiLogout",
				mGodSdkPlugin.getLoginId(), false, "切换帐号失败");
		result.setTipable(false);
		result.getResultMap().put("loginTag", mTag);
		int statusCode = status.getMainStatus();
		if (statusCode == 11000) {
			result.setSuccess(true);
			result.setMessage("切换帐号成功");
		}
		mGodSdkPlugin.switchAccountCallback(result);
	}

}
