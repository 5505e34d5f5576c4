/*
 * Hands a payment to TianyiActivity. pay parses the JSON order, copies its fields into intent
 * extras under the names TianyiActivity reads, and starts that activity for result with request
 * code 0. logout picks the SinaWyx or QQConnectLogin session from ConstantValue.currentLogin.
 */
package com.lanveria.entity.platform;

import android.content.Intent;
import android.os.Bundle;

import com.lanveria.entity.qqconnect.QQConnectLogin;
import com.lanveria.entity.sina.SinaWyx;
import com.lanveria.made.AppActivity;
import com.lanveria.scmj.constant.ConstantValue;

import org.json.JSONException;
import org.json.JSONObject;

public class TelePlatform extends BasePlatform {

	private static final int TIANYI_PAY_SMS_NOTLINE_REQUEST_CODE = 202;
	/**
	 * Channel ids; pay only ever sends SC_GUANFANG.
	 */
	private static final String ONLINE_STR = "1000";
	private static final String SMS_STR = "1002";
	private static final String SPARE_STR = "1003";
	private static final String SC_MAHJONG_BISAI = "1004";
	private static final String SC_GUANFANG = "1005";

	private static final String ASSISTANT_STR = "1001";

	public TelePlatform() {
		super();
	}

	
	@Override
	public void logout() {
		if (ConstantValue.currentLogin == 2) {
			new SinaWyx().logout("logoutPlatform", "");
		} else if (ConstantValue.currentLogin == 3) {
			QQConnectLogin connectLogin = QQConnectLogin.getInstance();
			connectLogin.logout();
		} else {
			System.out.println("登出失败");
		}
	}

	@Override
	public void regist() {
		
	}

	@Override
	public void loginCallBack(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void pay(String payData) {
		try {
			// payData must hold paycode, orderID, coin and amt as strings. A missing key throws
			// JSONException, which is only printed, so no activity starts.
			JSONObject tele_json = new JSONObject(payData);
			String appcode = tele_json.getString("paycode");
			String orderId = tele_json.getString("orderID");
			String chargeName = tele_json.getString("coin");
			String price = tele_json.getString("amt");
			Bundle bundle = new Bundle();
			bundle.putString("appcode", appcode);
			bundle.putString("orderId", orderId);
			bundle.putString("chargeName", chargeName);
			// Extras are renamed here, for example JSON orderID becomes orderId and coin becomes
			// chargeName, to match the getStringExtra keys in TianyiActivity.onCreate.
			bundle.putString("amt", price);
			bundle.putString("channelId", SC_GUANFANG);
			Intent intent = new Intent();
			intent.setClass(AppActivity.mActivity, TianyiActivity.class);
			
			intent.putExtras(bundle);
			AppActivity.mActivity.startActivityForResult(intent, 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	

	
}
