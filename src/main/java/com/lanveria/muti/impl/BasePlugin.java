/*
 * Base class for the plugins that BaseManager builds by reflection. It holds the plugin, login and
 * pay ids the manager assigns from its config, along with the current activity and a sim-type
 * filter. Every lifecycle and event hook has an empty default, so a subclass overrides only the
 * ones it needs. Subclasses must implement init, which the manager calls once with the plugin's
 * raw properties, and ownPay. The default onExitGame reports back through the manager's
 * sendSdkCall.
 */
package com.lanveria.muti.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lanveria.muti.inteface.IPlugin;
import com.lanveria.muti.inteface.IResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONObject;

public abstract class BasePlugin implements IPlugin {

	public static final String TAG = BasePlugin.class.getName();

	/**
	 * Assigned by setActivity, which the manager forwards; it stays null until that call.
	 */
	public Activity mActivity = null;

	/**
	 * The base class never sets this; a subclass records its own state with setInit and reads it
	 * with isInit.
	 */
	private boolean init = false;

	/**
	 * 0 lets the plugin load under any current sim type; any other value must equal the manager's
	 * curSimType. loadPlugin reads it right after construction, so a subclass has to set it in its
	 * constructor.
	 */
	private int simType = 0;// 用以区分该插件是否只支持某种运营商

	public BaseManager manager = null;

	/**
	 * pcodeMap and feeIdMap stay null until a subclass fills them, and the getters return these
	 * same map objects.
	 */
	protected HashMap<String, String> pcodeMap = null;

	protected HashMap<String, String> feeIdMap = null;

	protected ArrayList<String> marketNameList = new ArrayList<String>();

	protected boolean needWechatShare = false;

	private boolean isDebug = false;

	private int pluginId;

	private int loginId;

	private int payId;

	/**
	 * The manager calls this constructor by reflection with exactly these parameter types, passing
	 * ids taken from its "allplugins" table.
	 */
	public BasePlugin(BaseManager manager, int pluginId, int loginId, int payId) {
		this.pluginId = pluginId;
		this.loginId = loginId;
		this.payId = payId;
		this.manager = manager;
	}

	public void UmengOnEvent1(String eventId, HashMap<String, String> map) {
	}

	public void UmengOnEvent2(String eventId, String key) {
	}

	public void UmengOnEvent3(String eventId) {
	}

	public void UmengReportErrorMsg(String error) {
	}

	public void UmengStatistics(String eventId) {
	}

	public void addFriend(String openID) {
	}

	@Override
	public void attachBaseContext(Context base) {
	}

	public HashMap<String, String> getFeeIdMap() {
		return feeIdMap;
	}

	public int getLoginId() {
		return loginId;
	}

	public ArrayList<String> getMarketNameList() {
		return marketNameList;
	}

	public int[] getNotchSize(String platformTag) {
		// The default is a new {0, 0} array on each call.
		int[] notchSize = {0, 0};
		return notchSize;
	}

	public int getPayId() {
		return payId;
	}

	public HashMap<String, String> getPcodeMap() {
		return pcodeMap;
	}

	public int getPlatformId() {
		// Returns the plugin id, which is what BaseManager.getPlatformPlugin compares against.
		return pluginId;
	}

	public int getPluginId() {
		return pluginId;
	}

	public int getSimType() {
		return simType;
	}

	@Override
	public void handleIntent(Intent intent, Object obj) {
	}

	@Override
	public void hideSprite() {
	}

	/**
	 * The manager calls this only for plugins that pass the sim-type check, and it does not look
	 * at the returned value.
	 */
	public abstract boolean init(Context context, Properties properties,
			boolean isDebug);

	public boolean isInit() {
		return init;
	}

	@Override
	public boolean isWxInstalled() {
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onApplicationCreate(Application app, String platformTag) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onExitGame() {
		// The manager forwards onExitGame to every plugin, so with three plugins keeping this
		// default, "MutiExit" is sent three times.
		manager.sendSdkCall("MutiExit", null);
	}

	@Override
	public void onHandMessage(String message, String params,
			IResultListener listener) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false lets the manager offer the key to the next plugin.
		return false;
	}

	public void onNewIntent(Intent intent) {
	}

	@Override
	public void onPause() {
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onWechatResp(Object obj) {
	}

	@Override
	public void onYiXinResp(Object obj) {
	}

	public abstract boolean ownPay();

	public void reportErrorMsg(String error) {
	}

	public void reportErrorMsg(String error, int code) {
	}

	public void reportErrorMsg(String errorType, int code, String error) {
	}

	public void reportMid(String mid) {
	}

	@Override
	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	public void setInit(boolean init) {
		this.init = init;
	}

	public void setSimType(int simType) {
		this.simType = simType;
	}

	@Override
	public void showSprite() {
	}

	@Override
	public void startShare(int shareId, Object data) {
	}

	public void startShare(JSONObject json, String shareTag,
			IResultListener listener) {
	}

	/**
	 * 显示更多游戏页面
	 */
	@Override
	public void viewMore() {
	}
}
