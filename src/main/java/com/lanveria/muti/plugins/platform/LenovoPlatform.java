/*
 * Translates one channel's login callback into a plugin Result; pay callbacks are passed on to
 * BasePlatform.
 */
package com.lanveria.muti.plugins.platform;

import android.app.Activity;
import android.util.Log;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.core.GodSDKAccount;
import com.lanveria.muti.inteface.IResultListener;
import com.lanveria.muti.plugins.GodSDKPlugin;

public class LenovoPlatform extends BasePlatform {

	public final static String TAG = LenovoPlatform.class.getName();

	public LenovoPlatform(Activity activity, GodSDKPlugin mutiPlugin,
						  String tag) {
		super(activity, mutiPlugin, tag);
	}

	@Override
	public void loginCallback(CallbackStatus status) {
		super.loginCallback(status);

		Log.d(TAG, "loginCallback, status=" + status.toString());

		IResultListener.Result result = new IResultListener.Result("MutiLogin", mGodSdkPlugin.getLoginId(),
				false, "登录失败");
		result.setTipable(false);
		result.getResultMap().put("loginTag", mTag);
		int state = status.getMainStatus();

		// Main status 10000 or 10001 marks success and adds the SDK access token for channel
		// "lenovo" as "lpsust", along with a literal realm string; any other status sends the
		// default failure with only loginTag set.
		switch (state) {
			case 10000:
			case 10001:
				result.setSuccess(true);
				result.setMessage("登录成功");

				String credentialSignature = GodSDKAccount.getInstance().getAccessToken(mActivity, "lenovo");
				result.getResultMap().put("realm", "LENOVO_APP_ID");
				result.getResultMap().put("lpsust", credentialSignature);
				break;

		}

		mGodSdkPlugin.loginCallback(result);

	}

	@Override
	public void payCallback(CallbackStatus status) {
		super.payCallback(status);
	}
}
