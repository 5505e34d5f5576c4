/*
 * Bugly crash-report plugin. init starts crash reporting with the appId from the plugin config.
 * After that, reportMid tags later reports with the player id, and reportErrorMsg sends Lua errors
 * as caught exceptions. It performs no login, logout or payment.
 */
package com.lanveria.muti.plugins;

import android.content.Context;

import com.lanveria.muti.impl.BaseManager;
import com.lanveria.muti.impl.BasePlugin;
import com.lanveria.muti.inteface.IResultListener;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 腾讯bugly：错误上报（插件id 4）
 */
public class BuglyPlugin extends BasePlugin {

	private Context mContext;

	public BuglyPlugin(BaseManager baseManager, int pluginId, int loginId, int payId) {
		super(baseManager, pluginId, loginId, payId);
	}

	@Override
	public boolean init(Context context, Properties config, boolean isDebug) {
		// Stored for reportErrorMsg, so init must run before any error is reported.
		mContext = context;
		CrashReport.initCrashReport(context, config.getProperty("appId"), isDebug);
		return true;
	}

	@Override
	public void login(JSONObject mes, IResultListener listener)
			throws JSONException {
	}

	@Override
	public void logout(JSONObject mes, IResultListener listener)
			throws JSONException {
	}

	@Override
	public void pay(JSONObject mes, IResultListener listener)
			throws JSONException {
	}

	@Override
	public boolean ownPay() {
		// Because this is false, PluginManager.pay never keeps this plugin as the payer and falls
		// back to the platform plugin.
		return false;
	}

	/**
	 * 上报玩家id，之后的错误都带上它
	 * @param mid
	 */
	@Override
	public void reportMid(String mid) {
		CrashReport.setUserId(mid);
	}

	/**
	 * 上报 lua 错误，code 为 bugly 上的场景标签id
	 * @param error
	 * @param code
	 */
	@Override
	public void reportErrorMsg(String error, int code) {
		// The scene tag is set before posting, so this exception carries the code.
		CrashReport.setUserSceneTag(mContext, code);
		CrashReport.postCatchedException(new Throwable(error));
	}
}
