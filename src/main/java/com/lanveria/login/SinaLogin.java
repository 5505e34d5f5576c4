/*
 * Signs a user in through Sina Weibo SSO and reports the outcome to LoginResult as string maps.
 * init reads the app key and redirect URL from the login properties file and builds the Weibo
 * instance and SsoHandler. login and logout both depend on those fields, so init must have
 * returned 1 first. login starts authorization with an AuthDialogListener. The host Activity must
 * pass its activity result to loginCallBack so the handler can finish and fire the listener. On
 * success the token and uid are saved in SharedPreferences through AccessTokenKeeper; logout
 * clears that file and the WebView cookies.
 */
package com.lanveria.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.lanveria.constant.ConstantValue;
import com.lanveria.result.LoginResult;
import com.lanveria.util.ControllerUtils;
import com.lanveria.util.PropertyUtils;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.TreeMap;

public class SinaLogin extends BaseLogin
{ 
	private static final String REDIRECT_URL="redirect_url";
	private static final String SESSION_KEY = "session_key";
	private static final String SITEMID = "sitemid";
	private static final String UID = "uid";
	private static final String TOKEN = "token";
	private static final String EXPIRESTIME = "expiresTime";
	private static final String APPKEY = "sina_appkey";
    /**
     * Set by init and later used by the listener and logout to reach preferences. init casts the
     * same object to Activity, so callers must pass an Activity.
     */
    public  Context m_context;
	private Weibo mWeibo;	
	private AccessTokenKeeper accessTokenKeeper;
	public SsoHandler mSsoHandler;
	public Oauth2AccessToken accessToken;
	
	@Override
	public int init(Context context)
	{
		m_context = context;
		accessTokenKeeper=new AccessTokenKeeper();
		// Stays 0 if reading either property throws; it becomes 1 only after both the Weibo
		// instance and the SSO handler exist.
		int result=0;
		try
		{
			
			//获取相关参数
			ControllerUtils.LOG_D("loginLog", "新浪登录初始化");
			String appkey = PropertyUtils.getPropertyByStringKey(context,
					ConstantValue.LOGIN_PROPERTIES, APPKEY);			
		    String redirectUrl = PropertyUtils.getPropertyByStringKey(context,
					ConstantValue.LOGIN_PROPERTIES, REDIRECT_URL);
		    
			// 创建微博实例
			mWeibo = Weibo.getInstance(appkey, redirectUrl);
			
			// 注册触屏的SSO HANDLER.
			 mSsoHandler = new SsoHandler((Activity) context, mWeibo);		
			result=1;
			
			
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
			ControllerUtils.LOG_D("loginLog", "新浪登录初始化异常，文件没有找到异常");
		} catch (IOException e)
		{
			e.printStackTrace();
			ControllerUtils.LOG_D("loginLog", "新浪登录初始化异常，文件信息异常");
		}
		
		return result;
	}

	@Override
	public int behindInit(Context context)
	{
		return 1;
		
	}

	@Override
	public int login()
	{
		// mSsoHandler is assigned only in init, so this needs an init that returned 1. The 1
		// returned here means the request started; the outcome comes later through the listener.
		mSsoHandler.authorize(new AuthDialogListener());
		return 1;
	}
	
	/**
	 * Turns each SDK callback into a TreeMap that always carries loginType, then hands it to
	 * LoginResult as success, failure or cancel.
	 */
	class AuthDialogListener implements WeiboAuthListener
	{
		@Override
		public void onComplete(Bundle values)
		{

			String token = values.getString("access_token");
			String expiresIn = values.getString("expires_in");
			String uid = values.getString("uid");
			accessToken = new Oauth2AccessToken(token, expiresIn);
			// Only a session the SDK reports as valid is stored and reported as success.
			if (accessToken.isSessionValid())
			{			
				// 保存AccessToken
				accessTokenKeeper.keepAccessToken(m_context, accessToken, uid);
			

				// Two maps are built. The sorted map also carries loginType, while httpMap holds
				// only sitemid and the session key.
				TreeMap<String, String> map = new TreeMap<String, String>();
				HashMap<String,String> httpMap=new HashMap<String, String>();
				// The uid is read back from preferences right after commit, so it equals the uid
				// from the callback bundle.
				map.put(SITEMID, accessTokenKeeper.getUid(m_context));
				// The session key is the raw token with a fixed tag prefixed.
				map.put(SESSION_KEY, "MJSINAWBTOKEN:" + accessToken.getToken());
				httpMap.put(SITEMID, accessTokenKeeper.getUid(m_context));
				httpMap.put(SESSION_KEY,  "MJSINAWBTOKEN:" + accessToken.getToken());
				map.put("loginType", ConstantValue.SINA_LOGIN+"");
				LoginResult.loginSuccess(map, httpMap);
			} else
			{
				// 接口回调失败
				TreeMap<String, String> map = new TreeMap<String, String>();
				map.put("loginType", ConstantValue.SINA_LOGIN+"");
				map.put("error_msg", "新浪登录回调accessToken错误");
				ControllerUtils.LOG_D("loginLog", "新浪登录回调accessToken错误，登录结束");
				LoginResult.loginFailed(map);
			}

		}

		@Override
		public void onCancel()
		{
			
			TreeMap<String, String> map = new TreeMap<String, String>();
			map.put("loginType", ConstantValue.SINA_LOGIN+"");
			ControllerUtils.LOG_D("loginLog", "新浪登录取消");
			LoginResult.loginCancel(map);
		
		}

		@Override
		public void onError(WeiboDialogError e)
		{
			TreeMap<String, String> map = new TreeMap<String, String>();
			map.put("loginType", ConstantValue.SINA_LOGIN+"");
			// The error text comes straight from the SDK error and may be null.
			map.put("error_msg", e.getMessage());
			ControllerUtils.LOG_D("loginLog", "新浪登录回调错误，登录结束");
			LoginResult.loginFailed(map);
		
		}

		@Override
		public void onWeiboException(WeiboException e)
		{
			TreeMap<String, String> map = new TreeMap<String, String>();
			map.put("loginType", ConstantValue.SINA_LOGIN+"");
			map.put("error_msg", e.getMessage());
			ControllerUtils.LOG_D("loginLog", "新浪登录回调错误，登录结束");
			LoginResult.loginFailed(map);
		}
	}
	
	/**
	 * All four methods open the same preferences file by name, so what keepAccessToken writes is
	 * what getUid, readAccessToken and clear see.
	 */
	class AccessTokenKeeper
	{
		private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

		/**
		 * 保存 Token 对象到 SharedPreferences。
		 * 
		 * @param context
		 *            应用程序上下文环境
		 * @param token
		 *            Token 对象
		 */
		public  void keepAccessToken(Context context,
				Oauth2AccessToken token, String uid)
		{
			SharedPreferences pref = context.getSharedPreferences(
					PREFERENCES_NAME, Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(TOKEN, token.getToken());
			editor.putLong(EXPIRESTIME, token.getExpiresTime());
			editor.putString(UID, uid);
			// commit writes synchronously, which lets getUid in the success path read the new uid
			// immediately.
			editor.commit();
		}


		public  String getUid(Context context)
		{

			SharedPreferences pref = context.getSharedPreferences(
					PREFERENCES_NAME, Context.MODE_APPEND);
			// Returns the empty string when no uid has been saved yet.
			return pref.getString(UID, "");
		}


		public  void clear(Context context)
		{
			SharedPreferences pref = context.getSharedPreferences(
					PREFERENCES_NAME, Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			// Removes every key in this preferences file, not only the token, expiry and uid.
			editor.clear();
			editor.commit();
		}
		
		/**
		 * With nothing stored, the returned token has an empty string and an expiry time of 0.
		 */
		public  Oauth2AccessToken readAccessToken(Context context)
		{
			Oauth2AccessToken token = new Oauth2AccessToken();
			SharedPreferences pref = context.getSharedPreferences(
					PREFERENCES_NAME, Context.MODE_APPEND);
			token.setToken(pref.getString(TOKEN, ""));
			token.setExpiresTime(pref.getLong(EXPIRESTIME, 0));		
			return token;
		}
	}

	@Override
	public int loginCallBack(int requestCode, int resultCode,  Intent data)
	{
		int result=0;
		try
		{
			// Lets the SSO handler finish authorization, which in turn calls the
			// AuthDialogListener. Any exception makes this return 0.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);	
			result=1;
		} catch (Exception e)
		{
			e.printStackTrace();
			ControllerUtils.LOG_D("loginLog", "新浪登录回调操作异常");
		}
		return result;
	}

	@Override
	public int logout()
	{
		accessTokenKeeper.clear(m_context);
		// createInstance must come before getInstance. Removing all cookies drops every WebView
		// session the app holds, not just the Weibo one.
		CookieSyncManager.createInstance(m_context);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeAllCookie();
		return 1;
	}
}
