/*
 * Handles QQ login through the Tencent SDK. init reads the app id from the login properties file
 * and creates the Tencent instance, and login starts the SDK login with the shared listener. The
 * host must pass activity results to loginCallBack so the SDK can deliver the response to that
 * listener. The listener reads openid, access_token and expires_in from the response and saves
 * them in preferences. It then reports success, failure or cancel to LoginResult. logout sets the
 * saved expiry to zero and ends the SDK session.
 */
package com.lanveria.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanveria.constant.ConstantValue;
import com.lanveria.result.LoginResult;
import com.lanveria.util.ControllerUtils;
import com.lanveria.util.PropertyUtils;
import com.lanveria.util.SimplePreferencesUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLogin extends BaseLogin{

	/**
	 * Key looked up in the login properties file to get the QQ app id.
	 */
	private static final String APPID = "qqAppid";
	private static final String ACCESS_TOKEN = "access_token";
	private static final String OPEN_ID = "openid";
	/**
	 * Used as both the JSON field name in the response and the preferences key for the computed
	 * expiry time.
	 */
	private static final String OVERTIME = "expires_in";
	
	private static final String SCOPE = "all";
	private static final String FAILED_OPENID_ERROR = "QQ openId获取失败";
	private static final String FAILED_JSON_ERROR = "QQ openId获取失败";
	private static final String FAILED_LOGIN = "登录失败";

	/**
	 * Overwritten by each successful response.
	 */
	private String openId = "";
	private String accessToken = "";
	private float expires_in = 0.0f;
	/**
	 * Stays null if init fails, and then login returns 0.
	 */
	private Tencent mTencent;
	private Context context;
	/**
	 * One listener instance receives the outcome of every login call.
	 */
	private IUiListener listener = new IUiListener() {

		@Override
		public void onComplete(Object response) {
			doComplete(response);
		}

		@Override
		public void onError(UiError e) {
			TreeMap<String, String> dataMap = new TreeMap<String, String>();
			dataMap.put("loginType", ConstantValue.QQ_LOGIN + "");
			// Passes the SDK's error text on unchanged under error_msg.
			dataMap.put("error_msg", e.errorMessage);
			
			ControllerUtils.LOG_D("loginLog", "QQ登录回调错误，登录结束");
			
			LoginResult.loginFailed(dataMap);
		}

		@Override
		public void onCancel() {
			TreeMap<String, String> dataMap = new TreeMap<String, String>();
			dataMap.put("loginType", ConstantValue.QQ_LOGIN + "");
			
			ControllerUtils.LOG_D("loginLog", "QQ登录取消，登录操作结束");
			
			LoginResult.loginCancel(dataMap);
		}

		public void doComplete(Object values) {
			
			ControllerUtils.LOG_D("loginLog", "QQ登录回调开始");
			
			// A null response is reported as a failure with the generic login-failed message.
			if (values == null) {
				TreeMap<String, String> dataMap = new TreeMap<String, String>();
				dataMap.put("loginType", ConstantValue.QQ_LOGIN + "");
				dataMap.put("error_msg", FAILED_LOGIN);
				
				ControllerUtils.LOG_D("loginLog", "QQ登录回调错误，登录结束");
				
				LoginResult.loginFailed(dataMap);
				return;
			}

			JSONObject json = (JSONObject) values;

			// An empty JSON object is also treated as a failure.
			if (json != null && json.length() == 0) {
				TreeMap<String, String> dataMap = new TreeMap<String, String>();
				dataMap.put("loginType", ConstantValue.QQ_LOGIN + "");
				dataMap.put("error_msg", FAILED_LOGIN);
				
				ControllerUtils.LOG_D("loginLog", "QQ登录回调错误，登录结束");
				
				LoginResult.loginFailed(dataMap);
				return;
			}

			// getString throws JSONException if a key is missing, and the catch below reports
			// failure.
			try {
				openId = json.getString(OPEN_ID);
				accessToken = json.getString(ACCESS_TOKEN);
				// expires_in is in seconds and becomes an absolute time in milliseconds. For
				// example, "7200" gives now + 7,200,000.
				String expiresIn = json.getString(OVERTIME);
				// Expiry moment in milliseconds
				Long overtime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
				
				// Saved under the same key names that appear in the response.
				SimplePreferencesUtils.putString(context, OPEN_ID, openId);
				SimplePreferencesUtils.putString(context, ACCESS_TOKEN, accessToken);
				SimplePreferencesUtils.putFloat(context, OVERTIME, (float) overtime);
				
				if (accessToken != null && openId != null) {
					
					TreeMap<String, String> dataMap = new TreeMap<String, String>();
					HashMap<String, String> dataMap2 = new HashMap<String, String>();
					// Only the TreeMap also carries loginType.
					dataMap.put(OPEN_ID, openId);
					dataMap.put(ACCESS_TOKEN, accessToken);
					dataMap.put("loginType", ConstantValue.QQ_LOGIN + "");
					
					dataMap2.put(OPEN_ID, openId);
					dataMap2.put(ACCESS_TOKEN, accessToken);
					
					String dataDis = "openid:" + openId + "," + ACCESS_TOKEN	+ ":" + ACCESS_TOKEN;
					
					ControllerUtils.LOG_D("loginLog", "QQ登录回调成功.传给lua的数据->" + dataDis);
					
					LoginResult.loginSuccess(dataMap, dataMap2);
				} else {
					TreeMap<String, String> dataMap = new TreeMap<String, String>();
					dataMap.put("loginType", ConstantValue.QQ_LOGIN + "");
					dataMap.put("error_msg", FAILED_OPENID_ERROR);
					
					ControllerUtils.LOG_D("loginLog", "QQ登录回调错误，登录结束");
					
					LoginResult.loginFailed(dataMap);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				TreeMap<String, String> dataMap = new TreeMap<String, String>();
				dataMap.put("loginType", ConstantValue.QQ_LOGIN + "");
				dataMap.put("error_msg", FAILED_JSON_ERROR);
				
				ControllerUtils.LOG_D("loginLog", "QQ登录回调错误，登录结束");
				
				LoginResult.loginFailed(dataMap);
			}
		}
	};

	@Override
	public int init(Context c) {
		this.context = c;
		
		ControllerUtils.LOG_D("loginLog", "QQ登录初始化开始");
		
		try {
			// A missing or unreadable properties file returns 0 and leaves mTencent null.
			String appid = PropertyUtils.getPropertyByStringKey(c, ConstantValue.LOGIN_PROPERTIES, APPID);
			
			mTencent = Tencent.createInstance(appid, c);
			
			ControllerUtils.LOG_D("loginLog", "QQ登录初始化结束.取得appid->" + appid);
			
			return 1;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			
			ControllerUtils.LOG_D("loginLog", "QQ登录初始化异常，文件没有找到异常");
			
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			
			ControllerUtils.LOG_D("loginLog", "QQ登录初始化异常，文件信息异常");
			
			return 0;
		}
	}

	@Override
	public int login() {
		ControllerUtils.LOG_D("loginLog", "QQ登录操作开始");
		
		if (mTencent != null) {
			// A still-valid session is logged out first, so a new login always runs. Both paths
			// return 1 before the result is known, because the outcome arrives later through the
			// listener.
			if (!mTencent.isSessionValid()) {
				
				mTencent.login((Activity) context, SCOPE, listener);
			} else {
				
				ControllerUtils.LOG_D("loginLog", "QQ登录操作异常，先登出，后登录.");
				
				mTencent.logout(context);
				mTencent.login((Activity) context, SCOPE, listener);
			}
			ControllerUtils.LOG_D("loginLog", "QQ登录操作结束");
			
			return 1;
		}else {
			return 0;
		}
	}

	@Override
	public int logout() {
		ControllerUtils.LOG_D("loginLog", "QQ登出操作开始");
		try {
			// The expiry is zeroed before the SDK logout. If mTencent is null, the exception is
			// caught and 0 is returned, but the zeroed value is already saved.
			SimplePreferencesUtils.putFloat(context, OVERTIME, 0.0f);
			mTencent.logout(context);
			
			ControllerUtils.LOG_D("loginLog", "QQ登出操作结束");
			
			return 1;
		} catch (Exception e) {
			
			ControllerUtils.LOG_D("loginLog", "QQ登出操作异常");
			
			return 0;
		}

	}

	@Override
	public int loginCallBack(int requestCode, int resultCode, Intent data) {
		ControllerUtils.LOG_D("loginLog", "QQ登录回调操作开始");
		try {

			if (mTencent != null) {
			
				// The SDK dispatches the result to the listener. The request code is not filtered
				// here, and 1 is still returned when mTencent is null.
				mTencent.onActivityResult(requestCode, resultCode, data);
			}
			
			ControllerUtils.LOG_D("loginLog", "QQ登录回调操作结束");
			
			return 1;
			
		} catch (Exception e) {
			e.printStackTrace();
			
			ControllerUtils.LOG_D("loginLog", "QQ登录回调操作异常");
			
		}
		
		return 0;
	}

	@Override
	public int behindInit(Context c) {
		return 1;
	}

}
