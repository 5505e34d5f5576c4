/*
 * Pays for an order by sending one text message: the amount selects a pay code, the pay code
 * selects a destination number, and the body is the channel, pay code and order id joined
 * together. init stores the Context, and behindInit must run after it to get the SmsManager, build
 * the sent-status receiver and read the channel and debug flag from properties. Both pay overloads
 * end in sendSms, which checks the shared Counter limit before sending. The outcome arrives later
 * through the receiver, which reports to PayResult using the orderId and pamount fields left by
 * the last pay call.
 */
package com.lanveria.pay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import com.lanveria.constant.ConstantValue;
import com.lanveria.http.CreateOrderHttpRequest;
import com.lanveria.result.PayResult;
import com.lanveria.util.ControllerUtils;
import com.lanveria.util.PropertyUtils;
import com.lanveria.utils.Counter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电信普通裸码SMS
 * */
public class TeleBarePay extends BasePay {

	private static final String CHANNEL = "channel";
	private String pamount;
	private String pcode;
	private String m_channel;
	private Context m_context;
	private String orderId;
	private SmsManager smsManager = null;
	private BroadcastReceiver smsReceiver;
	/**
	 * Maps an amount key to a pay code. The 10b key shares its destination number with 20, and 30b
	 * shares its number with 30.
	 */
	private static final HashMap<String, String> paycodeMap = new HashMap<String, String>();
	/**
	 * Maps a pay code to a destination number. Lookups chain through paycodeMap, so an amount
	 * missing there gives a null pcode and then a null phone.
	 */
	private static final HashMap<String, String> payphoneMap = new HashMap<String, String>();
	/**
	 * Holds the debug property. It is read through Integer.parseInt on each use, so it must hold a
	 * number, and the value 1 turns on test mode.
	 */
	private String isPayTest = "0";
	static {
		paycodeMap.put("2", "B000gf");
		paycodeMap.put("6", "B000gg");
		paycodeMap.put("10", "B000gh");
		paycodeMap.put("20", "B000gi");
		paycodeMap.put("30", "B000gj");
		paycodeMap.put("10b", "B000gk");
		paycodeMap.put("30b", "B000gl");
		payphoneMap.put("B000gf", "11802115020");
		payphoneMap.put("B000gg", "11802115060");
		payphoneMap.put("B000gh", "11802115100");
		payphoneMap.put("B000gi", "11802115200");
		payphoneMap.put("B000gj", "11802115300");
		payphoneMap.put("B000gk", "11802115200");
		payphoneMap.put("B000gl", "11802115300");
	}

	@Override
	public int pay(HashMap<String, String> payMap) {
		ControllerUtils.LOG_D("payLog", "天翼裸码支付");
		orderId = payMap.get(ConstantValue.PARAM_ORDER);

		try {
			// The amount comes from the JSON param string inside the stored create-order params,
			// not from payMap; only the order id is taken from payMap.
			JSONObject httpParamJson = new JSONObject(CreateOrderHttpRequest.getParamMap());
			String payParam = httpParamJson.getString(ConstantValue.PARAM_PARAM);
			JSONObject object = new JSONObject(payParam);
			pamount = object.getString(ConstantValue.PARAM_HTTP_PAY_PAMOUNT);
			pcode = paycodeMap.get(pamount);
			String phone = payphoneMap.get(pcode);
			// With amount 6, the body is the channel followed by B000gg and then the order id,
			// with no separators. If the channel was never read, string concatenation puts the
			// text null first.
			String content = (m_channel + pcode + orderId);
			ControllerUtils.LOG_D("payLog", "准备发送短信，当前支付信息："+content);
			sendSms(phone, content);
			// Returns 1 once sending is attempted; the payment outcome is reported asynchronously
			// by the receiver, not by this value.
			return 1;
		} catch (JSONException e) {
			e.printStackTrace();
			// Returns -1 when the stored params, the nested param string or the amount field
			// cannot be parsed.
			return -1;
		}

	}

	@Override
	public int init(Context context) {
		m_context = context;
		return 1;
	}

	@Override
	public int onBeforeInit(Context context) {
		ControllerUtils.LOG_D("payLog", "天翼裸码支付无onBeforeInit");
		return 1;
	}

	@Override
	public int onResume() {
		ControllerUtils.LOG_D("payLog", "天翼裸码支付无onResume");
		return 1;
	}

	@Override
	public int onPause() {
		ControllerUtils.LOG_D("payLog", "天翼裸码支付无onPause");
		return 1;
	}

	@Override
	public int payCallBack(int requestCode, int resultCode, Intent data) {
		ControllerUtils.LOG_D("payLog", "天翼裸码支付无payCallBack");
		return 1;
	}

	/**
	 * Builds the one receiver reused for every send. It is called only from behindInit, so sendSms
	 * relies on behindInit having run.
	 */
	private void broadReceive() {
		smsReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// pay registers it for each SMS; it reports that SMS once, then unregisters.
				context.unregisterReceiver(this);
				// The result code is the one the SMS service sets on the sent PendingIntent for
				// this message.
				switch (this.getResultCode()) {
					case Activity.RESULT_OK:
						// In test mode a success is only logged, and PayResult is not called.
						if (Integer.parseInt(isPayTest) == 1) {
							ControllerUtils.LOG_D("payLog", "天翼裸码支付达Activity.RESULT_OK,短信222发送成功");
						} else {
							ControllerUtils.LOG_D("payLog", "天翼裸码支付支付成功回调开始");
							TreeMap<String, String> paySuccessMap = new TreeMap<String, String>();
							paySuccessMap.put(ConstantValue.PARAM_ORDER, orderId);
							paySuccessMap.put(ConstantValue.PARAM_HTTP_PAY_PAMOUNT, pamount);
							paySuccessMap.put(ConstantValue.PAYMENT_NUM, ConstantValue.TELECOMBARE_PAY + "");
							String msg = "pamount:"+pamount+","+ConstantValue.PARAM_ORDER +":" + orderId;
							ControllerUtils.LOG_D("payLog", "天翼裸码支付回调结束 回调给lua的数据->" +msg);
							PayResult.paySuccess(paySuccessMap);
						}
						break;
					// A no-service error gets its own error_msg; every other non-OK code falls
					// through to default.
					case SmsManager.RESULT_ERROR_NO_SERVICE:
						ControllerUtils.LOG_D("payLog", "天翼裸码支付失败， 无服务：" + this.getResultCode());
						TreeMap<String,String> payFailedMap = new TreeMap<String, String>();
						payFailedMap.put(ConstantValue.PAYMENT_NUM, ConstantValue.TELECOMBARE_PAY + "");
						payFailedMap.put(ConstantValue.PARAM_HTTP_PAY_PAMOUNT, pamount);
						payFailedMap.put(ConstantValue.PARAM_ORDER, orderId);
						payFailedMap.put("error_msg", "天翼裸码支付失败,无服务:"+this.getResultCode());
						String erromsg = "pamount:"+pamount+":"+pcode;
						ControllerUtils.LOG_D("payLog", "天翼裸码支付失败回调结束 回调给lua的数据->"+erromsg);
						PayResult.payFailed(payFailedMap);
						break;
					default:
						ControllerUtils.LOG_D("payLog", "天翼裸码支付失败， 短信发送失败:" + this.getResultCode());
						TreeMap<String,String> payFailedMapDefault = new TreeMap<String, String>();
						payFailedMapDefault.put(ConstantValue.PAYMENT_NUM, ConstantValue.TELECOMBARE_PAY + "");
						payFailedMapDefault.put(ConstantValue.PARAM_HTTP_PAY_PAMOUNT, pamount);
						payFailedMapDefault.put(ConstantValue.PARAM_ORDER, orderId);
						payFailedMapDefault.put("error_msg", "天翼裸码支付失败回调开始， 短信发送失败:"+this.getResultCode());
						String defaultmsg = "pamount:"+pamount+":"+pcode;
						ControllerUtils.LOG_D("payLog", "天翼裸码支付失败回调结束 回调给lua的数据->"+defaultmsg);
						PayResult.payFailed(payFailedMapDefault);
						break;
				}
			}
		};
	}

	private void sendSms(String phone, String content) {
		// Counter is a shared singleton. While it is limiting, no message is sent and the order is
		// reported through payLimited rather than payFailed.
		if (Counter.getInstance().isLimiting()) {
			String msg = "pamount:"+pamount+","+ConstantValue.PARAM_ORDER +":" + orderId;
			ControllerUtils.LOG_D("payLog", "天翼裸码支付达到了限制 回调给lua的数据->" +msg);
			TreeMap<String,String> payLimitedMap=new TreeMap<String, String>();
			payLimitedMap.put(ConstantValue.PARAM_ORDER, orderId);
			payLimitedMap.put(ConstantValue.PAYMENT_NUM, ConstantValue.TELECOMBARE_PAY+"");
			payLimitedMap.put(ConstantValue.PARAM_HTTP_PAY_PAMOUNT, pamount);
			payLimitedMap.put("error_msg", "天翼裸码支付失败， 短信发送失败:");
			String limitMsg = "pamount:"+pamount+","+ConstantValue.PARAM_ORDER +":" + orderId;
			ControllerUtils.LOG_D("payLog", "天翼裸码支付失败:->"+limitMsg);
			PayResult.payLimited(payLimitedMap);
		} else {
			String msg = "pamount:"+pamount+","+ConstantValue.PARAM_ORDER +":" + orderId;
			ControllerUtils.LOG_D("payLog", "天翼裸码支付 没有达到限制 ->" +msg);
			// The Counter is armed with SMS_LIMIT_TIME before the send and in test mode as well,
			// so it is armed whether or not a message goes out.
			Counter.getInstance().setCount(ConstantValue.SMS_LIMIT_TIME);
			Counter.getInstance().startCount();
			if (Integer.parseInt(isPayTest)==1) {
				ControllerUtils.LOG_D("loginLog", "天翼裸码支付失败，测试支付");
			} else {
				ControllerUtils.LOG_D("payLog", "天翼裸码准备发送短信支付");
				Intent sentItent = new Intent("SENT_SMS_ACTION");
				// Request code 0 and a fixed action make every send use the same PendingIntent,
				// which the receiver registered below matches by that action.
				PendingIntent p_intent = PendingIntent.getBroadcast(m_context, 0, sentItent, PendingIntent.FLAG_IMMUTABLE);
				try {
					// This needs the SmsManager from behindInit. Any exception here is only
					// logged, so neither PayResult nor the receiver reports anything for this
					// order.
					smsManager.sendTextMessage(phone, null, content, p_intent,
							null);
					((Activity)m_context).registerReceiver(smsReceiver, new IntentFilter("SENT_SMS_ACTION"));
				} catch(Exception e) {
					e.printStackTrace();
					ControllerUtils.LOG_D("payLog", "天翼裸码发送短信支付出现异常，原因："+e.getMessage());
				}

			}
		}
	}
	/**
	 * Follows the same flow as the map overload, but the order id and amount both come from the
	 * given JSON.
	 */
	@Override
	public int pay(String payJsonParam)
	{
		ControllerUtils.LOG_D("payLog", "天翼裸码支付");
		try {
			JSONObject httpParamJson = new JSONObject(payJsonParam);
			orderId = httpParamJson.getString(ConstantValue.PARAM_ORDER);
			pamount = httpParamJson.getString(ConstantValue.PARAM_HTTP_PAY_PAMOUNT);
			pcode = paycodeMap.get(pamount);
			String phone = payphoneMap.get(pcode);
			String content = (m_channel + pcode + orderId);
			ControllerUtils.LOG_D("payLog", "准备发送短信，当前支付信息："+content);
			sendSms(phone, content);
			return 1;
		} catch (JSONException e) {
			e.printStackTrace();
			return -1;
		}
	}
	@Override
	public String getPmode() {
		return "282";
	}
	@Override
	public boolean getIsSms() {
		return true;
	}

	@Override
	public HashMap<String, String> getPaycodeMap() {
		// Returns the shared static map itself, so changes made by a caller reach every instance.
		return paycodeMap;
	}
	
	@Override
	public boolean isCanPay() {
		return true;
	}

	@Override
	public int behindInit() {
		ControllerUtils.LOG_D("payLog", "天翼裸码支付无初始化，无逻辑操作");
		// Must run after init, because the property reads below use m_context.
		smsManager = SmsManager.getDefault();
		broadReceive();
		try {
			m_channel = PropertyUtils.getPropertyByStringKey(m_context,
					ConstantValue.PAY_PROPERTIES, CHANNEL);
			isPayTest = PropertyUtils.getPropertyByStringKey(m_context,
					ConstantValue.BASIC_PROPERTIES, "debug");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			ControllerUtils.LOG_D("payLog", "天翼裸码支付初始化获取m_channel出错，文件没有找到异常");
		} catch (IOException e) {
			e.printStackTrace();
			ControllerUtils.LOG_D("payLog", "天翼裸码支付初始化获取m_channel出错，文件信息异常");
		}
		return 1;
	}

}
