/*
 * Starts a mobile carrier SMS billing through GameInterface and reports its outcome to PayResult.
 * init stores the Context that behindInit and both pay methods later pass to GameInterface, so it
 * must run first. Each pay method reads an order id and a whole-number amount, maps the amount to
 * a pay code through paycodeMap, and calls doBilling with an anonymous callback. That callback
 * builds a status map and routes it to paySuccess, payCancel or payFailed. pay returns 1 once
 * billing has been requested and -1 when the JSON cannot be read.
 */
package com.lanveria.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.cmgame.billing.api.GameInterface;

import com.lanveria.constant.ConstantValue;
import com.lanveria.http.CreateOrderHttpRequest;
import com.lanveria.result.PayResult;
import com.lanveria.util.ControllerUtils;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MobilePay extends BasePay {

	/**
	 * Keys are amount strings and values are the pay codes handed to doBilling. Lookups use the
	 * parsed amount turned back into a string, so "2" matches but "02" would not.
	 */
	private static final HashMap<String, String> paycodeMap = new HashMap<String, String>();
	private String pamount;
	private String pcode;
	private String orderId;
	/**
	 * Set only by init; behindInit casts it to Activity.
	 */
	private Context m_context;

	static {
		paycodeMap.put("2", "001");
		paycodeMap.put("6", "002");
		paycodeMap.put("1", "005");
		paycodeMap.put("9b", "003");
		paycodeMap.put("29b", "004");
		paycodeMap.put("5", "006");
		paycodeMap.put("10", "007");
		paycodeMap.put("20", "008");
		paycodeMap.put("30", "009");
		paycodeMap.put("01", "010");
		paycodeMap.put("5i", "011");

	}

	/**
	 * Takes only the order id from payMap; the amount comes from the request parameters held by
	 * CreateOrderHttpRequest.
	 */
	@Override
	public int pay(HashMap<String, String> payMap) {
		orderId = payMap.get(ConstantValue.PARAM_ORDER);
		boolean isSms=true;
        boolean isRepeated=true;
		int ret;
		try {
			// The PARAM_PARAM value is itself a JSON string, so it is parsed a second time to
			// reach the amount.
			JSONObject httpParamJson = new JSONObject(CreateOrderHttpRequest.getParamMap());
			String payParam=httpParamJson.getString(ConstantValue.PARAM_PARAM);
			JSONObject object = new JSONObject(payParam);
			pamount = object.getString(ConstantValue.PARAM_HTTP_PAY_PAMOUNT);
			// For example, pamount "6" parses to 6, looks up pcode "002", and pamount becomes
			// "600", which is one hundred times the amount.
			int amt = Integer.parseInt(pamount);
			pcode = paycodeMap.get(amt + "");
			pamount = (amt*100)+"";
			// The callback reads the orderId and pamount fields when it runs, so it reports
			// whatever the most recent pay call stored in them.
			GameInterface.IPayCallback billingCallback = new GameInterface.IPayCallback() {

				@Override
				public void onResult(int resultCode, String pcode, Object arg) {
					TreeMap<String, String> map = new TreeMap<String, String>();
					map.put(ConstantValue.PAYMENT_NUM,ConstantValue.MOBILEPAY_PAY+"");
					map.put(ConstantValue.PARAM_ORDER, orderId);
					map.put(ConstantValue.PARAM_HTTP_PAY_PAMOUNT, pamount);
					ControllerUtils.LOG_D("payLog", "移动基地支付,pcode->" + pcode + " , orderId->" + orderId);
					int status;
					// Result code 1 reports success, 3 reports a cancel, and 2 or any other value
					// reports a failure; only the cancel and failure maps carry error_msg.
					if (resultCode == 1) {// 动作执行成功
						status = ConstantValue.PAY_SUCCESS;
						map.put("status", status + "");
						PayResult.paySuccess(map);
					} else if (resultCode == 3) {// 动作执行取消
						status = ConstantValue.PAY_CANCEL;
						map.put("status", status + "");
						map.put("error_msg", "支付取消");
						PayResult.payCancel(map);
					} else if (resultCode == 2) {// 动作执行失败
						String payLogFailed = "移动基地支付,支付失败，失败原因：";
						status = ConstantValue.PAY_FAILED;
						payLogFailed = payLogFailed + resultCode;
						ControllerUtils.LOG_D("payLog", payLogFailed);
						map.put("status", status + "");
						map.put("error_msg", "支付失败：" + resultCode);
						PayResult.payFailed(map);
					} else {
						String payLogFailed = "移动基地支付,支付失败，失败原因：";
						status = ConstantValue.PAY_FAILED;
						payLogFailed = payLogFailed + resultCode;
						ControllerUtils.LOG_D("payLog", payLogFailed);
						map.put("status", status + "");
						map.put("error_msg", "支付失败：" + resultCode);
						PayResult.payFailed(map);
					}
				}
			};
			ControllerUtils.LOG_D("payLog", "移动基地支付参数:  pcode:" + pcode + " ;orderId:" + orderId);
			// Both SMS flags are passed as true. The outcome arrives later through
			// billingCallback, so the return value of 1 only means that billing was started.
			GameInterface.doBilling(m_context, isSms, isRepeated, pcode, orderId,
					billingCallback);
			ret= 1;
		} catch (JSONException e) {
			e.printStackTrace();
			// A missing key or malformed JSON returns -1 before doBilling runs, so the callback is
			// never invoked.
			ret = -1;
		}
		return ret;
	}

	@Override
	public int init(Context context) {
		// Must run before behindInit and pay, which both use this context.
		m_context = context;
		return 1;
	}

	@Override
	public int onBeforeInit(Context context) {
		ControllerUtils.LOG_D("payLog", "移动基地支付提前初始化操作开始");
		ControllerUtils.LOG_D("payLog", "移动基地支付提前初始化操作结束");
		return 1;
	}

	@Override
	public int onResume() {
		ControllerUtils.LOG_D("payLog", "MM支付无resume操作逻辑");
		return 1;
	}

	@Override
	public int onPause() {
		ControllerUtils.LOG_D("payLog", "MM支付无pause操作逻辑");
		return 1;
	}

	@Override
	public int payCallBack(int requestId, int resultCode, Intent data) {
		ControllerUtils.LOG_D("payLog", "MM支付payCallBack");
		return 1;
	}

	@Override
	public String getPmode() {
		return "31";
	}

	@Override
	public boolean getIsSms() {
		return true;
	}

	/**
	 * Returns the shared static map itself, so changes a caller makes alter the lookup used by
	 * both pay methods.
	 */
	@Override
	public HashMap<String, String> getPaycodeMap() {
		return paycodeMap;
	}

	@Override
	public int behindInit() {
		// The timestamps printed here measure how long initializeApp takes.
		long startTime = System.currentTimeMillis();
		System.out.println("移动基地初始化开始" + startTime);
		ControllerUtils.LOG_D("payLog", "移动基地支付初始化操作开始");
		try {
			// The cast needs an Activity. Any exception, including a failed cast, is caught and
			// returns 0 instead of 1.
			GameInterface.initializeApp((Activity)m_context);
		} catch (Exception e) {
			ControllerUtils.LOG_D("payLog", "移动基地支付初始化操作异常");
			System.out.println("移动基地初始化结束" + System.currentTimeMillis());
			return 0;
		}
		ControllerUtils.LOG_D("payLog", "移动基地支付初始化操作结束");
		System.out.println("移动基地初始化结束，初始化耗时:" + (System.currentTimeMillis() - startTime));
		return 1;
	}

	@Override
	public boolean isCanPay() {
		return true;
	}

	/**
	 * Reads the order id and the amount from a single flat JSON string instead of the nested
	 * request parameters. The lookup, the scaling and the callback follow the map-based pay.
	 */
	@Override
	public int pay(String param) {
		boolean isSms=true;
        boolean isRepeated=true;
		int ret;
		try {
			JSONObject httpParamJson = new JSONObject(param);
			orderId = httpParamJson.getString(ConstantValue.PARAM_ORDER);
			pamount = httpParamJson.getString(ConstantValue.PARAM_HTTP_PAY_PAMOUNT);
			int amt = Integer.parseInt(pamount);
			pcode = paycodeMap.get(amt + "");
			// Scales the reported amount by 100 after the lookup, so the lookup uses the unscaled
			// value, for example 10 gives "007" and the reported amount "1000".
			pamount = (amt*100)+"";
			GameInterface.IPayCallback billingCallback = new GameInterface.IPayCallback() {

				@Override
				public void onResult(int resultCode, String pcode, Object arg) {
					TreeMap<String, String> map = new TreeMap<String, String>();
					map.put(ConstantValue.PAYMENT_NUM,ConstantValue.MOBILEPAY_PAY+"");
					map.put(ConstantValue.PARAM_ORDER, orderId);
					map.put(ConstantValue.PARAM_HTTP_PAY_PAMOUNT, pamount);
					ControllerUtils.LOG_D("payLog", "移动基地支付,pcode->" + pcode + " , orderId->" + orderId);
					int status;
					if (resultCode == 1) {// 动作执行成功
						status = ConstantValue.PAY_SUCCESS;
						map.put("status", status + "");
						PayResult.paySuccess(map);
					} else if (resultCode == 3) {// 动作执行取消
						status = ConstantValue.PAY_CANCEL;
						map.put("status", status + "");
						map.put("error_msg", "支付取消");
						PayResult.payCancel(map);
					} else if (resultCode == 2) {// 动作执行失败
						String payLogFailed = "移动基地支付,支付失败，失败原因：";
						status = ConstantValue.PAY_FAILED;
						payLogFailed = payLogFailed + resultCode;
						ControllerUtils.LOG_D("payLog", payLogFailed);
						map.put("status", status + "");
						map.put("error_msg", "支付失败：" + resultCode);
						PayResult.payFailed(map);
					} else {
						String payLogFailed = "移动基地支付,支付失败，失败原因：";
						status = ConstantValue.PAY_FAILED;
						payLogFailed = payLogFailed + resultCode;
						ControllerUtils.LOG_D("payLog", payLogFailed);
						map.put("status", status + "");
						map.put("error_msg", "支付失败：" + resultCode);
						PayResult.payFailed(map);
					}
				}
			};
			ControllerUtils.LOG_D("payLog", "移动基地支付参数:  pcode:" + pcode + " ;orderId:" + orderId);
			// Sends the same arguments as the map-based variant, so success, cancel and failure
			// are reported identically.
			GameInterface.doBilling(m_context, isSms, isRepeated, pcode, orderId, billingCallback);
			ret = 1;
		} catch (JSONException e) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}

}
