/*
 * Adapts Anzhi login callbacks into plugin results. On a successful status with login extras
 * available, it does three things in order. It submits game info for the logged-in uid through the
 * SDK's special-method call, shows the plugin's sprite, and then reports uid, sid and login_name
 * in a "MutiLogin" result. Otherwise it sends a failed result tagged with this platform's tag.
 */
package com.lanveria.muti.plugins.platform;

import android.app.Activity;
import android.util.Log;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.core.GodSDKAccount;
import com.lanveria.muti.godsdkplugin.R;
import com.lanveria.muti.inteface.IResultListener;
import com.lanveria.muti.plugins.GodSDKPlugin;

import java.util.HashMap;
import java.util.Map;

/**
 * 安智
 * 
 */
public class AnzhiPlatform extends BasePlatform {
	private static final String TAG = AnzhiPlatform.class.getName();

	public AnzhiPlatform(Activity activity, GodSDKPlugin plugin, String tag) {
		super(activity, plugin, tag);
	}

	/**
	 * 登录后回调后提交游戏信息
	 */
	private void submitGameInfo(Map loginInfo) {
		// Every field except Uid and AppName is a fixed value. Uid comes from the login extras and
		// AppName from the app's string resource.
		Map submitGameInfoParams = new HashMap();
		submitGameInfoParams.put("AppName",
				mActivity.getString(R.string.lanveria_app_name));
		submitGameInfoParams.put("GameArea", "1");
		submitGameInfoParams.put("GameLevel", "10");
		submitGameInfoParams.put("Memo", "anzhi");
		submitGameInfoParams.put("NickName", "1");
		submitGameInfoParams.put("Uid", (String) loginInfo.get("uid"));
		submitGameInfoParams.put("UserRole", "");

		// 首先判断平台是否支持此方法类型
		if (GodSDKAccount.getInstance().isSupportMethod(mTag,
				"submitGameInfo")) {
			GodSDKAccount.getInstance().callSpecialMethod(mTag,
					"submitGameInfo", submitGameInfoParams,
					new SpecialMethodListener() {

					@Override
						public void onCallFailed(CallbackStatus status, Map extras) {
							Log.d(TAG, "onCallFailed");
						}

					@Override
						public void onCallSuccess(CallbackStatus status, Map extras) {
							Log.d(TAG, "onCallSuccess");
						}
					});
		}
	}

	@Override
	public void loginCallback(CallbackStatus status) {
		super.loginCallback(status);

		Log.d(TAG, "loginCallback, status=" + status.toString());

		IResultListener.Result result = new IResultListener.Result(
				"MutiLogin",
				mGodSdkPlugin.getLoginId(), false, "登录失败");
		result.setTipable(false);
		result.getResultMap().put("loginTag", mTag);
		int statusCode = status.getMainStatus();
		if (statusCode == 10000 || statusCode == 10001) {
			Map map = GodSDKAccount.getInstance().getLoginExtraInfos(mActivity,
					mTag);
			if (map != null) {
				// The game info is submitted and the sprite shown before the result is sent, so
				// both happen ahead of the plugin's loginCallback.
				submitGameInfo(map);

				mGodSdkPlugin.showSprite();
				result.setSuccess(true);
				result.setMessage("登录成功");
				result.getResultMap().put("uid", (String) map.get("uid"));
				result.getResultMap().put("sid", (String) map.get("sid"));
				result.getResultMap().put("login_name",
						(String) map.get("login_name"));
			}
		}
		mGodSdkPlugin.loginCallback(result);
	}

	@Override
	public void payCallback(CallbackStatus status) {
		super.payCallback(status);
	}
}
