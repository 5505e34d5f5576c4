/*
 * Declares every lifecycle callback and SDK entry point that a manager forwards to its loaded
 * plugins. The hosting activity and application call these methods, and IPlugin extends this
 * interface so that a plugin receives the same calls.
 */
package com.lanveria.muti.inteface;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件管理器接口：生命周期与SDK调用由管理器转发给已加载的插件
 */
public interface IManager {

	void attachBaseContext(Context base);

	void handleIntent(Intent intent, Object obj);

	void hideSprite();

	boolean isWxInstalled();

	/**
	 * PluginManager sends login and logout to the current platform plugin only, and sends pay
	 * either to a pay plugin or to the platform plugin.
	 */
	void login(JSONObject gcParams, IResultListener listener) throws JSONException;

	void logout(JSONObject gcParams, IResultListener listener) throws JSONException;

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onApplicationCreate(Application app, String platformTag);

	void onConfigurationChanged(Configuration newConfig);

	void onCreate(Bundle savedInstanceState);

	void onDestroy();

	void onExitGame();

	boolean onKeyDown(int keyCode, KeyEvent event);

	void onPause();

	void onRestart();

	void onResume();

	void onStart();

	void onStop();

	void onWechatResp(Object obj);

	void onYiXinResp(Object obj);

	void pay(JSONObject gcParams, IResultListener listener) throws JSONException;

	void setActivity(Activity activity);

	void showSprite();

	void startShare(int shareId, Object data);

	void viewMore();
}
