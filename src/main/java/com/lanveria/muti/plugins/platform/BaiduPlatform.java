/*
 * Adapts Baidu login callbacks into a "MutiLogin" result for the plugin, tagged with this
 * platform's tag. Pay callbacks keep the empty base behaviour.
 */
package com.lanveria.muti.plugins.platform;

import android.app.Activity;
import android.util.Log;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.core.GodSDKAccount;
import com.lanveria.muti.inteface.IResultListener;
import com.lanveria.muti.plugins.GodSDKPlugin;

/**
 * 百度平台
 * 
 */
public class BaiduPlatform extends BasePlatform {
	/**
	 * A per-instance simple class name, unlike the fully qualified static tags used by the other
	 * platforms.
	 */
	private final String TAG = getClass().getSimpleName();

	public BaiduPlatform(Activity activity, GodSDKPlugin plugin, String tag) {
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
		// For status 10000 or 10001 the result is marked successful whatever getUserId returns,
		// and that user id is reported under the token key. Any other status sends the failed
		// result.
		if (statusCode == 10000 || statusCode == 10001) {
			String accessToken = GodSDKAccount.getInstance().getUserId(
					mActivity, mTag);
			Log.d(TAG, "accessToken:" + accessToken);
			result.setSuccess(true);
			result.setMessage("登录成功");
			result.getResultMap().put("token", accessToken);
		}
		mGodSdkPlugin.loginCallback(result);
	}

	@Override
	public void payCallback(CallbackStatus status) {
		super.payCallback(status);
	}

}
