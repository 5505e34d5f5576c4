/*
 * Lazy singleton that turns Lua "Muti*" messages into plugin calls. onHandMessage parses the JSON
 * and dispatches it. Login, logout and exit go to the plugin for the current platform id, and
 * nothing happens if none is found. Pay first tries a plugin that handles the requested pmode
 * itself. The SIM carrier type is recorded before the base class starts during application
 * creation.
 */
package com.lanveria.plugin;

import android.app.Application;
import android.text.TextUtils;

import com.lanveria.muti.impl.BaseManager;
import com.lanveria.muti.impl.BasePlugin;
import com.lanveria.muti.inteface.IResultListener;
import com.lanveria.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏使用的插件管理器：把lua的 Muti* 消息转成插件调用
 */
public class PluginManager extends BaseManager {

	private static PluginManager instance;

	private PluginManager() {
	}

	/**
	 * Synchronized so that two threads calling it for the first time at the same moment still get
	 * a single instance.
	 */
	public static synchronized PluginManager getInstance() {
		if (instance == null) {
			instance = new PluginManager();
		}
		return instance;
	}

	/**
	 * 按运营商类型加载插件，短信支付插件只在对应的卡下加载
	 */
	@Override
	public void onApplicationCreate(Application app, String platformTag) {
		// Set before super.onApplicationCreate so the carrier type is already known when the base
		// class runs.
		setCurSimType(CommonUtils.getSimType(app));
		super.onApplicationCreate(app, platformTag);
	}

	/**
	 * data 为lua传来的json，可为空
	 */
	public void onHandMessage(String key, String data, IResultListener listener) {
		try {
			// Empty or null data becomes an empty object. A parse error, or a JSONException thrown
			// by a plugin, is only printed, and nothing is reported to the listener here.
			JSONObject json = TextUtils.isEmpty(data) ? new JSONObject() : new JSONObject(data);
			// Keys other than the six below are ignored and get no reply.
			if ("MutiLogin".equals(key)) {
				login(json, listener);
			} else if ("MutiLogout".equals(key)) {
				logout(json, listener);
			} else if ("MutiPay".equals(key)) {
				pay(json, listener);
			} else if ("MutiExit".equals(key)) {
				onExitGame();
			} else if ("MutiShowSprite".equals(key)) {
				showSprite();
			} else if ("MutiHideSprite".equals(key)) {
				hideSprite();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 退出由当前平台插件处理：平台SDK要求自己的退出流程时，确认退出后才发 MutiExit
	 */
	@Override
	public void onExitGame() {
		BasePlugin plugin = getPlatformPlugin(getPlatformId());
		if (plugin != null) {
			plugin.onExitGame();
		}
	}

	/**
	 * 登录、注销由当前平台插件(config 的 currPlatform)处理
	 */
	@Override
	public void login(JSONObject gcParams, IResultListener listener) throws JSONException {
		BasePlugin plugin = getPlatformPlugin(getPlatformId());
		if (plugin != null) {
			plugin.login(gcParams, listener);
		}
	}

	@Override
	public void logout(JSONObject gcParams, IResultListener listener) throws JSONException {
		BasePlugin plugin = getPlatformPlugin(getPlatformId());
		if (plugin != null) {
			plugin.logout(gcParams, listener);
		}
	}

	/**
	 * 支付方式(pmode)对应某个自带支付插件的 payId 时由它支付，否则由当前平台插件支付
	 */
	@Override
	public void pay(JSONObject gcParams, IResultListener listener) throws JSONException {
		// PMODE takes priority over pmode. For example, {"pmode":"12"} yields "12", and if the
		// plugin with payId 12 owns payment, that plugin pays.
		String pmode = gcParams.optString("PMODE", gcParams.optString("pmode"));
		BasePlugin plugin = null;
		// isDigitsOnly returns true for an empty string, hence the isEmpty check. Values such as
		// "-1" are not digits-only and go to the platform plugin.
		if (TextUtils.isDigitsOnly(pmode) && !TextUtils.isEmpty(pmode)) {
			plugin = getPayPlugin(Integer.parseInt(pmode));
		}
		if (plugin == null || !plugin.ownPay()) {
			plugin = getPlatformPlugin(getPlatformId());
		}
		if (plugin != null) {
			plugin.pay(gcParams, listener);
		}
	}
}
