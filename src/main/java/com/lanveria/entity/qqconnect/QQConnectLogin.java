/*
 * Logs in through the Tencent SDK and hands the access token and open id to Lua. A singleton
 * created on first use owns the SDK instance. login reuses the token, open id and expiry time
 * cached in preferences, and opens the SDK login only when that cache has expired. A successful
 * SDK login refreshes the cache before sendToLua posts the "QQLogin" event on the Lua thread, and
 * logout zeroes the stored expiry so the next login goes back to the SDK.
 */
package com.lanveria.entity.qqconnect;

import android.util.Log;
import android.widget.Toast;

import com.lanveria.entity.common.SimplePreferences;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QQConnectLogin{
	 
	private static QQConnectLogin connectLogin=null;
	public static Tencent mTencent;
	private AppActivity mActivity = null;
	public Long expires_in;
	public String mOpenId;
	public String mAccessToken;
	public static final int REQUEST_SET_AVATAR = 2;
	public static final String APPID = "YOUR_QQ_APP_ID";

	public static final String APPKEY = "YOUR_QQ_APP_KEY";
	private static final String SCOPE = "all";
	
	/**
	 * AppActivity.mActivity must be set before the first getInstance call, because both the stored
	 * activity and the SDK's application context come from it.
	 */
	private QQConnectLogin() {
		mActivity = AppActivity.mActivity;
		mTencent = Tencent.createInstance(APPID, mActivity.getApplicationContext());
	}
	
	public static QQConnectLogin getInstance(){
		if(connectLogin==null){
			connectLogin=new QQConnectLogin();
		}
		return connectLogin;
	}
	public void login() {
		mOpenId = SimplePreferences.getString(mActivity, "openId", "");
		mAccessToken = SimplePreferences.getString(mActivity, "accessToken", "");
		// overTime holds the absolute expiry in epoch milliseconds; its default of 0 makes a
		// never-stored or logged-out cache count as expired.
		expires_in = (long) SimplePreferences.getFloat(mActivity, "overTime", 0);
		boolean expired = System.currentTimeMillis() - expires_in > 0;
		if(!expired&&mOpenId!=null&&mAccessToken!=null){
			sendToLua(mAccessToken, mOpenId);
		}else {
			IUiListener listener = new BaseUiListener() {
				@Override
				protected void doComplete(JSONObject values) {
					if (values != null) {
						try {
							mOpenId = values.getString("openid");
							mAccessToken = values.getString("access_token");
							String expiresIn = values.getString("expires_in");
							// expires_in is in seconds, so a value of 7200 gives an expiry
							// 7,200,000 ms after now.
							Long overTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
							SimplePreferences.putString(mActivity, "openId", mOpenId);
							SimplePreferences.putString(mActivity, "accessToken", mAccessToken);
							SimplePreferences.putFloat(mActivity, "overTime", overTime);
							Log.i("qqLogin", "mOpenId:" + mOpenId + "expiresIn:"
									+ expiresIn + mTencent.isSessionValid());
							if (mAccessToken != null && mOpenId != null) {
								sendToLua(mAccessToken, mOpenId);
							} else {
								Toast.makeText(mActivity, "获取参数（Token，OpenId）失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			};
			// An existing SDK session is ended first, so login is called on a logged-out instance
			// either way.
			if (!mTencent.isSessionValid()) {
				mTencent.login(mActivity, SCOPE, listener);
			}else{
				mTencent.logout(mActivity);
				mTencent.login(mActivity, SCOPE, listener);
			}
			
		}
	}
	/**
	 * Routes onComplete to doComplete, which the login listener overrides; errors show the SDK
	 * message as a toast and cancellation is ignored.
	 */
	private class BaseUiListener implements IUiListener {
		public void onComplete(JSONObject response) {
			doComplete(response);
		}

		protected void doComplete(JSONObject values) {
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(mActivity, e.errorMessage, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
		}
	}

	public void logout() {
		SimplePreferences.putFloat(mActivity, "overTime", 0);
		mTencent.logout(mActivity);
	}
	
	public void sendToLua(String accessToken, String openId) {
		TreeMap<String, String> maps = new TreeMap<String, String>();
		maps.put("token", accessToken);
		maps.put("openId", openId);
		final String qqStr;
		JSONObject object = new JSONObject(maps);
		qqStr = object.toString();
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				HandMachine.getHandMachine().luaCallEvent("QQLogin",qqStr);
			}
		});
	}
}
