/*
 * Starts a payment by launching TianyiActivity for a result, with a Bundle carrying the pay code,
 * a fixed channel id, the product name, the price and the order id. init stores the Context, and
 * pay casts it to Activity to start the screen, so it must be an Activity. The other lifecycle
 * methods and the string pay overload do nothing and return 1, and payCallBack ignores whatever
 * the activity returns.
 */
package com.lanveria.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanveria.constant.ConstantValue;
import com.lanveria.http.CreateOrderHttpRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TelePay extends BasePay {

	private String pamount;
	private String pcode;
	private Context context;
	private String orderId;
	/**
	 * Request code passed to startActivityForResult; the result is delivered back to the hosting
	 * Activity.
	 */
	private static final int TIANYI_PAY_SMS_NOTLINE_REQUEST_CODE = 202;
	private static final String SC_GUANFANG = "1005";
	private static final HashMap<String, String> paycodeMap = new HashMap<String, String>();

	static {
		paycodeMap.put("2", "E225C16A3D675C3FE040007F010022F2");
		paycodeMap.put("6", "E225C16A3D685C3FE040007F010022F2");
		paycodeMap.put("10", "E225C16A3D695C3FE040007F010022F2");
		paycodeMap.put("20", "E40C1DBFA3BA48F1E040640A041E5CAA");
	}

	@Override
	public int pay(HashMap<String, String> payMap) {
		orderId = payMap.get(ConstantValue.PARAM_ORDER);
		try {
			JSONObject httpParamJson = new JSONObject(CreateOrderHttpRequest.getParamMap());
			String payParam = httpParamJson.getString(ConstantValue.PARAM_PARAM);
			JSONObject object = new JSONObject(payParam);
			pamount = object.getString(ConstantValue.PARAM_HTTP_PAY_PAMOUNT);
			// Parsing and turning the amount back into text normalises it, so "06" looks up key
			// "6". A non-numeric amount throws NumberFormatException, which the JSONException
			// catch does not handle.
			int amt = Integer.parseInt(pamount);
			pcode = paycodeMap.get(amt + "");
			// The product name is read from the outer params, while the amount comes from the
			// nested param string.
			String productName = httpParamJson.getString(ConstantValue.PARAM_PRODUCTS);

			Bundle bundle = new Bundle();
			bundle.putString("appcode", pcode);
			bundle.putString("channelId", SC_GUANFANG);
			bundle.putBoolean("ScreenHorizontal", true);
			bundle.putString("chargeName", productName);
			bundle.putInt("priceType", 0);
			bundle.putString("price", pamount);
			bundle.putString("requestId", orderId);
			Intent intent = new Intent();
			intent.setClass(context, TianyiActivity.class);
			intent.putExtras(bundle);
			((Activity)context).startActivityForResult(intent, TIANYI_PAY_SMS_NOTLINE_REQUEST_CODE);
			return 1;
		} catch (JSONException e) {
			e.printStackTrace();
			return -1;
		}
	}

	@Override
	public int init(Context context) {
		this.context = context;
		return 1;
	}

	@Override
	public int behindInit() {
		return 1;
	}

	@Override
	public int onBeforeInit(Context context) {
		return 1;
	}

	@Override
	public int onResume() {
		return 1;
	}

	@Override
	public int onPause() {
		return 1;
	}

	@Override
	public int payCallBack(int requestCode, int resultCode, Intent data) {
		return 1;
	}

	@Override
	public String getPmode() {
		return "117";
	}

	@Override
	public boolean getIsSms() {
		return true;
	}

	@Override
	public HashMap<String, String> getPaycodeMap() {
		return paycodeMap;
	}
	
	@Override
	public boolean isCanPay() {
		return true;
	}

	@Override
	public int pay(String payJsonParam) {
		return 1;
	}
}
