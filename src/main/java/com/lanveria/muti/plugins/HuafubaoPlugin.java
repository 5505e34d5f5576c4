/*
 * Pays by texting the configured appId number twice with the same body, pcode#order. pay validates
 * the request and calls sendMsg, which remembers the body in currentMsg and registers the first
 * receiver. When the first send succeeds, that receiver unregisters and passes currentMsg to
 * sendMsg2, and the second receiver reports the final result. A failure at either step ends the
 * flow with a failed result. mIResultListener, shared by both receivers, holds the listener of the
 * latest pay, and onCreate must run first to obtain the SmsManager.
 */
package com.lanveria.muti.plugins;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;

import com.lanveria.muti.impl.BaseManager;
import com.lanveria.muti.impl.BasePlugin;
import com.lanveria.muti.inteface.IResultListener;

import java.util.HashMap;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class HuafubaoPlugin extends BasePlugin {
	public HuafubaoPlugin(BaseManager manager, int pluginId, int loginId,
			int payId) {
		super(manager, pluginId, loginId, payId);
		setSimType(1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		smsManager = SmsManager.getDefault();
	}

	@Override
	public void login(JSONObject data, IResultListener listener)
			throws JSONException {

	}

	@Override
	public void logout(JSONObject data, IResultListener listener)
			throws JSONException {

	}

	@Override
	public void pay(JSONObject data, IResultListener listener)
			throws JSONException {
		mIResultListener = listener;
		System.out.println("话付宝支付开始");
		try {
			String orderId = data.optString("ORDER", "");
			String pamount = data.optString("PAMOUNT", "");
			// pcode comes only from the map built by init, keyed by the amount string. A missing
			// amount, order or mapping fails at once without sending anything.
			String pcode = pcodeMap.get(pamount);
			System.out.println("话付宝支付参数，orderId:" + orderId + ", pamount:"
					+ pamount + ", pcode:" + pcode);
			if (pcode == null || orderId.equals("") || pamount.equals("")) {
				System.out.println("话付宝支付操作失败.参数错误");
				listener.onResult(new IResultListener.Result("MutiPay", getPayId(), false, "支付失败"));
			} else {
				sendMsg(pcode + "#" + orderId);
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.onResult(new IResultListener.Result("MutiPay", getPayId(), false, "支付失败"));
		}

	}

	private IResultListener mIResultListener = null;
	private String currentMsg;

	private void sendMsg(String content) {
		String SENT_SMS_ACTION = "SENT_SMS_ACTION";
		Intent sentIntent = new Intent(SENT_SMS_ACTION);
		PendingIntent sentPI = PendingIntent.getBroadcast(mActivity, 0,
				sentIntent, PendingIntent.FLAG_IMMUTABLE);
		smsManager.sendTextMessage(appId, null, content, sentPI, null);
		// currentMsg is the body that sms1BroadcastReceiver resends once the first message is
		// reported sent.
		currentMsg = content;
		// 注册广播接收器
		mActivity.registerReceiver(sms1BroadcastReceiver, new IntentFilter(
				SENT_SMS_ACTION));
	}

	private void sendMsg2(String content) {
		// Null or empty content sends nothing and reports no result.
		if (content == null || content.equals("")) {
			return;
		}
		String SENT_SMS2_ACTION = "SENT_SMS2_ACTION";
		Intent sentIntent2 = new Intent(SENT_SMS2_ACTION);
		PendingIntent sentPI2 = PendingIntent.getBroadcast(mActivity, 0,
				sentIntent2, PendingIntent.FLAG_IMMUTABLE);
		smsManager.sendTextMessage(appId, null, content, sentPI2, null);
		mActivity.registerReceiver(sms2BroadcastReceiver, new IntentFilter(
				SENT_SMS2_ACTION));
	}

	private BroadcastReceiver sms1BroadcastReceiver = new BroadcastReceiver() {
		// Created once with the plugin and reused by every payment. Success is never set on it, so
		// this receiver only ever reports failures, overwriting the message each time.
		IResultListener.Result result = new IResultListener.Result("MutiPay",
				getPayId(), false, "支付失败");

		@Override
		public void onReceive(Context context, Intent intent) {

			switch (getResultCode()) {
			case Activity.RESULT_OK:
				System.out.println("话付宝支付成功回调开始1,继续发短信");
				context.unregisterReceiver(sms1BroadcastReceiver);
				// Success of the first message does not finish the payment; the listener hears
				// only after the second send.
				sendMsg2(currentMsg);
				break;
			case SmsManager.RESULT_ERROR_NO_SERVICE:
				context.unregisterReceiver(sms1BroadcastReceiver);
				System.out.println("话付宝支付失败， 无服务:" + getResultCode());
				result.setMessage("支付失败，无服务");
				mIResultListener.onResult(result);
				break;
			default:
				context.unregisterReceiver(sms1BroadcastReceiver);
				System.out.println("话付宝支付失败， 短信发送失败:" + getResultCode());
				result.setMessage("支付失败，短信发送失败");
				mIResultListener.onResult(result);
				break;
			}

		}
	};

	private BroadcastReceiver sms2BroadcastReceiver = new BroadcastReceiver() {

		// Also reused across payments, which is why both branches set success and message
		// explicitly instead of relying on the initial values.
		IResultListener.Result result = new IResultListener.Result("MutiPay",
				getPayId(), false, "支付失败");

		@Override
		public void onReceive(Context context, Intent intent) {
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				context.unregisterReceiver(sms2BroadcastReceiver);
				System.out.println("话付宝支付达Activity.RESULT_OK,短信222发送成功");
				result.setMessage("支付请求发送成功");
				result.setSuccess(true);
				mIResultListener.onResult(result);
				break;

			default:
				context.unregisterReceiver(sms2BroadcastReceiver);
				System.out.println("话付宝支付失败， 短信发送失败:" + getResultCode());
				result.setMessage("支付失败，短信发送失败");
				result.setSuccess(false);
				mIResultListener.onResult(result);
				break;
			}

		}
	};

	private String appId = null;
	private SmsManager smsManager = null;

	/**
	 * Maps each amount in limit to the pcode entry at the same position: limit "10,20" with pcode
	 * "a,b" gives 10→a and 20→b. pcode needs at least as many entries as limit, or the loop
	 * throws. If either property is empty, the map is left as it was.
	 */
	private void initPcodeData(String limitStr, String pcodeStr) {
		if (!limitStr.equals("") && !pcodeStr.equals("")) {
			pcodeMap = new HashMap<String, String>();
			String[] temLimitArr = limitStr.split(",");
			String[] temPcodeArr = pcodeStr.split(",");
			for (int i = 0; i < temLimitArr.length; i++) {
				pcodeMap.put(temLimitArr[i], temPcodeArr[i]);
			}
		}
	}

	@Override
	public boolean init(Context app, Properties prop, boolean isDebug) {
		// appId is the number that both messages are sent to.
		appId = prop.getProperty("appId");
		String limit = prop.getProperty("limit", "");
		String pcode = prop.getProperty("pcode", "");
		initPcodeData(limit, pcode);
		System.out.println("appId = " + appId + ", limit = " + limit
				+ ", pcode = " + pcode);
		return true;
	}

	@Override
	public boolean ownPay() {
		return true;
	}
	
}
