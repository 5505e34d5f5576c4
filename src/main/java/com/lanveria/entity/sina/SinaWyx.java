/*
 * Logs in through the Weibo SDK and reports the result to Lua as an event named by the caller's
 * key. login reuses a stored access token while it is valid; otherwise it starts SSO
 * authorization, and AuthDialogListener stores the new token and uid. Both paths send a JSON
 * string with sitemid and a prefixed session_key, and every failure path sends null instead. The
 * key is kept in a field because the authorization answer arrives later through the listener.
 */
package com.lanveria.entity.sina;

import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.lanveria.entity.common.IThirdPartySdk;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaWyx implements IThirdPartySdk {

	private String key;
	@Override
	public int login(final String key, String data) {
		this.key = key;
		int result = 0;
		try {
			// The app key is parsed before the cached token is checked, so data that is not JSON
			// or lacks "sina_AppKey" ends in the catch block and a null event even when a valid
			// token is stored.
			JSONObject config = new JSONObject(data);
			String appkey = config.getString("sina_AppKey");
			accessToken = AccessTokenKeeper.readAccessToken(AppActivity.mActivity);
			if(accessToken.isSessionValid()){
				TreeMap<String, Object> map = new TreeMap<String, Object>();
				map.put("sitemid", AccessTokenKeeper.getUid(AppActivity.mActivity));
				map.put("session_key", "MJSINAWBTOKEN:"+accessToken.getToken());
				JsonUtil json = new JsonUtil(map);
				final String sinastr = json.toString();
				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					
					@Override
					public void run() {
						HandMachine.getHandMachine().luaCallEvent(SinaWyx.this.getKey(), sinastr);
					}
				});
			}else {
				mWeibo = Weibo.getInstance(appkey, REDIRECT_URL);
				mSsoHandler = new SsoHandler(AppActivity.mActivity, mWeibo);
				mSsoHandler.authorize(new AuthDialogListener());
			}
			result = 0;
			
		} catch (JSONException e) {
			AppActivity.mActivity.runOnLuaThread(new Runnable() {
				
				@Override
				public void run() {
					HandMachine.getHandMachine().luaCallEvent(key, null);
				}
			});
			// -1 tells the caller the config could not be read; by this point Lua has also been
			// sent null for the same key.
			result = -1;
		}
		
		return result;
	}

	@Override
	public int logout(String key, String data) {
		AccessTokenKeeper.clear(AppActivity.mActivity); 
		// CookieSyncManager.getInstance needs createInstance to have run first, which fixes the
		// order of these two calls.
		CookieSyncManager.createInstance(AppActivity.mActivity); 
		CookieSyncManager.getInstance().startSync(); 
		CookieManager.getInstance().removeAllCookie(); 
		return 0;
	}

	@Override
	public int Share(final String key, String data) {
		return 0;
	}

	@Override
	public int pay(String key, String data) {
		return 0;
	}

	private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	/**
	 * These are static, so the token and SSO handler are shared by all instances and persist
	 * across login calls.
	 */
	public static Oauth2AccessToken accessToken;
	 
	public static SsoHandler mSsoHandler;
	private Weibo mWeibo;
	public SinaWyx() {
		
	}
	
	public String getKey() {
		return key;
	}
	
	@Override
	public int freunde(String key, String data) {
		return 0;
	}
	
	 class AuthDialogListener implements WeiboAuthListener {
		 @Override
		 public void onComplete(Bundle values) {
			 
			 String token = values.getString("access_token"); 
			 String expires_in = values.getString("expires_in");
			 String uid = values.getString("uid");
			 accessToken = new Oauth2AccessToken(token, expires_in);
			 if (accessToken.isSessionValid()) {
				 // The token must be kept before getUid runs, because sitemid is read back from
				 // that store rather than taken from uid directly.
				 AccessTokenKeeper.keepAccessToken(AppActivity.mActivity, accessToken,uid);
				 TreeMap<String, Object> map = new TreeMap<String, Object>();
				 map.put("sitemid", AccessTokenKeeper.getUid(AppActivity.mActivity));
				 map.put("session_key", "MJSINAWBTOKEN:"+accessToken.getToken());
				 JsonUtil json = new JsonUtil(map);
				 final String sinastr = json.toString();
				 AppActivity.mActivity.runOnLuaThread(new Runnable() {
					
					@Override
					public void run() {						
						HandMachine.getHandMachine().luaCallEvent(SinaWyx.this.getKey(), sinastr);						
					}
				});
				 
			 }else {
				 AppActivity.mActivity.runOnLuaThread(new Runnable() {
						
					@Override
					public void run() {
						HandMachine.getHandMachine().luaCallEvent(SinaWyx.this.key, null);
					}
				});
			 }
		 }
	 
		 /**
		  * Dialog errors, cancellation and SDK exceptions all report null under the stored key,
		  * the same as an invalid token.
		  */
		 @Override public void onError(WeiboDialogError e) { 
			 AppActivity.mActivity.runOnLuaThread(new Runnable() {
				
				@Override
				public void run() {
					HandMachine.getHandMachine().luaCallEvent(SinaWyx.this.key, null);
				}
			});
		  }
	 
		 @Override public void onCancel() { 
			 AppActivity.mActivity.runOnLuaThread(new Runnable() {
				
				@Override
				public void run() {
					HandMachine.getHandMachine().luaCallEvent(SinaWyx.this.key, null);
				}
			});
		  }
	 
		 @Override public void onWeiboException(WeiboException e) { 
			 AppActivity.mActivity.runOnLuaThread(new Runnable() {
				
				@Override
				public void run() {
					HandMachine.getHandMachine().luaCallEvent(SinaWyx.this.key, null);
				}
			});
		  }
	 }

}
