/*
 * Runs a telecom SMS payment by packing order data into a Bundle and starting TianyiActivity
 * (package com.lanveria.telecomPay) for a result, then turns the reported result code into a
 * PayResult success, cancel or failure call. Calls must come in order: init stores the Context,
 * which must be an Activity; behindInit then reads the channel id and request code from the pay
 * properties; only then does either pay overload launch the flow. The order id and amount saved by
 * the last pay call are reused by payCallBack to build the result map.
 */
package com.lanveria.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lanveria.constant.ConstantValue;
import com.lanveria.http.CreateOrderHttpRequest;
import com.lanveria.result.PayResult;
import com.lanveria.util.ControllerUtils;
import com.lanveria.util.PropertyUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment channel for pmode "117"; it always reports itself as SMS-based and always payable.
 */
public class TelecomPay extends BasePay {
	public static final String PMODE = "117";
	/**天翼**/
	private int tianyi_pay_sms_notline_request_code;
	private static final String TIANYI_PAY_SMS_NOTLINE_REQUEST_CODE = "tianyi_pay_sms_notline_request_code";
	/**
	 * Channel id read in behindInit and sent as "channelId"; it is null if that read failed.
	 */
	private String sc_guanfang;
	private static final String SC_GUANFANG="sc_guanfang";
	/**
	 * Set in init and cast to Activity in both pay overloads, so it must be an Activity.
	 */
	private Context m_context;
	private String orderId;
	private String pamount;
	private String pcode;
	/**
	 * Maps an amount string to its pay code; any amount not listed here, such as "5", yields a
	 * null "appcode".
	 */
	private static final HashMap<String, String> paycodeMap = new HashMap<String, String>();
	static {
		paycodeMap.put("2", "E225C16A3D675C3FE040007F010022F2");
		paycodeMap.put("6", "E225C16A3D685C3FE040007F010022F2");
		paycodeMap.put("10", "E225C16A3D695C3FE040007F010022F2");
		paycodeMap.put("20", "E40C1DBFA3BA48F1E040640A041E5CAA");
	}

	@Override
	public int pay(HashMap<String, String> payMap) {
		ControllerUtils.LOG_D("payLog", "天翼支付");
		try {
			orderId = payMap.get(ConstantValue.PARAM_ORDER);
			JSONObject jo = new JSONObject(CreateOrderHttpRequest.getParamMap());
			String param = jo.getString(ConstantValue.PARAM_PARAM);
			// The nested param is parsed a second time because it is stored as a string and not as
			// an object.
			JSONObject joParam = new JSONObject(param);
			pamount = joParam.getString(ConstantValue.PARAM_HTTP_PAY_PAMOUNT);
			pcode = paycodeMap.get(pamount);
			String products = jo.getString(ConstantValue.PARAM_PRODUCTS);
			Bundle bundle = new Bundle();
			bundle.putString("appcode", pcode);
			bundle.putString("channelId", sc_guanfang);
			bundle.putBoolean("ScreenHorizontal", true);
			bundle.putString("chargeName", products);// 计费名称
			bundle.putInt("priceType", 0);
			bundle.putString("price", pamount);// 价格（充值额度）
			bundle.putString("requestId", orderId); // 订单号
			Intent intent = new Intent();
			intent.setClass(m_context, com.lanveria.telecomPay.TianyiActivity.class);
			intent.putExtras(bundle);
			((Activity) m_context).startActivityForResult(intent, tianyi_pay_sms_notline_request_code);
		} catch (JSONException e) {
			e.printStackTrace();
			return -1;
		}
		return 1;
	}

	@Override
	public int init(Context context) {
		m_context = context;
		return 1;
	}

	@Override
	public int onBeforeInit(Context context) {
		ControllerUtils.LOG_D("payLog", "天翼支付无onBeforeInit");
		return 1;
	}

	@Override
	public int onResume() {
		ControllerUtils.LOG_D("payLog", "天翼支付无onResume");
		return 1;
	}

	@Override
	public int onPause() {
		ControllerUtils.LOG_D("payLog", "天翼支付无onPause");
		return 1;
	}

	@Override
	public int payCallBack(int requestCode, int resultCode, Intent data) {
		ControllerUtils.LOG_D("payLog", "天翼支付无payCallBack");
		// Only request code 0 is handled; any other code skips reporting and still returns 1.
		switch (requestCode) {
		case 0: {
			Bundle bundle = data != null ? data.getExtras() : null;
			// A missing Intent or extras gives -1, which falls to the failure branch; a Bundle
			// without "resultCode" reads as 0 and so counts as success.
			int sdkResultCode = bundle != null ? bundle.getInt("resultCode") : -1;
			// SDK codes 0 and 1 both mean paid, 3 means cancelled, and every other value means
			// failed.
			if (0 == sdkResultCode || 1 == sdkResultCode) {
				// 支付成功
				if(data!=null){
				bundle = data.getExtras();
				sdkResultCode = bundle.getInt("resultCode");
				}
				ControllerUtils.LOG_D("payLog", "天翼支付成功回调开始");
				TreeMap<String, String> map = new TreeMap<String, String>();
				map.put(ConstantValue.PARAM_ORDER, orderId);
				map.put(ConstantValue.PARAM_HTTP_PAY_PAMOUNT, pamount);
				// PAYMENT_NUM tags the result with this channel so PayResult listeners can tell
				// which payment reported.
				map.put(ConstantValue.PAYMENT_NUM, String.valueOf(ConstantValue.TELECOM_PAY));
				String defaultmsg = new StringBuilder()
						.append("pamount:").append(pamount).append(",")
						.append(ConstantValue.PARAM_ORDER).append(":")
						.append(orderId).toString();
				ControllerUtils.LOG_D("payLog", "天翼支付回调结束 回调给lua的数据->" + defaultmsg);
				PayResult.paySuccess(map);
			} else if (3 == sdkResultCode) {// 支付取消
				Toast.makeText(m_context, "支付取消", Toast.LENGTH_SHORT).show();
				ControllerUtils.LOG_D("payLog", "天翼支付取消回调开始：");

				TreeMap<String, String> map = new TreeMap<String, String>();
				map.put(ConstantValue.PAYMENT_NUM,String.valueOf(ConstantValue.TELECOM_PAY));
				map.put(ConstantValue.PARAM_HTTP_PAY_PAMOUNT, pamount);
				map.put(ConstantValue.PARAM_ORDER, orderId);
				map.put("error_msg", "支付取消");
				String erromsg = new StringBuilder()
						.append("pamount:").append(pamount).toString();
				ControllerUtils.LOG_D("payLog", "天翼支付失败回调结束 回调给lua的数据->" + erromsg);
				PayResult.payCancel(map);
			} else {// 支付失败
				Toast.makeText(m_context, "支付失败", Toast.LENGTH_SHORT).show();
				ControllerUtils.LOG_D("payLog", "天翼支付失败回调开始");

				TreeMap<String, String> map = new TreeMap<String, String>();
				map.put(ConstantValue.PAYMENT_NUM,String.valueOf(ConstantValue.TELECOM_PAY));
				map.put(ConstantValue.PARAM_HTTP_PAY_PAMOUNT, pamount);
				map.put(ConstantValue.PARAM_ORDER, orderId);
				map.put("error_msg", "天翼支付失败回调开始");

				String defaultmsg = new StringBuilder()
						.append("pamount:").append(pamount).toString();
				ControllerUtils.LOG_D("payLog", "天翼支付失败回调结束 回调给lua的数据->" + defaultmsg);
				PayResult.payFailed(map);
			}
			break;
		}
		}
		return 1;
	}

	@Override
	public String getPmode() {
		return PMODE;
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
	public int behindInit() {
		ControllerUtils.LOG_D("payLog", "天翼支付无初始化，无逻辑操作");
		try {
			sc_guanfang=PropertyUtils.getPropertyByStringKey(m_context, ConstantValue.PAY_PROPERTIES, SC_GUANFANG);
			tianyi_pay_sms_notline_request_code=Integer.parseInt(PropertyUtils.getPropertyByStringKey(m_context, ConstantValue.PAY_PROPERTIES, TIANYI_PAY_SMS_NOTLINE_REQUEST_CODE));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			ControllerUtils.LOG_D("payLog", "天翼支付初始化获取isPayTest出错，文件没有找到异常");
		} catch (IOException e) {
			e.printStackTrace();
			ControllerUtils.LOG_D("payLog", "天翼支付初始化获取isPayTest出错，文件信息异常");
		}
		return 1;
	}

	@Override
	public boolean isCanPay() {
		return true;
	}
	@Override
	public int pay(String param) {
		ControllerUtils.LOG_D("payLog", "天翼支付");
		try {
			JSONObject jo = new JSONObject(param);
			orderId = jo.getString(ConstantValue.PARAM_ORDER);
			pamount = jo.getString(ConstantValue.PARAM_HTTP_PAY_PAMOUNT);
			pcode = paycodeMap.get(pamount);
			String products = jo.getString(ConstantValue.PARAM_PRODUCTS);
			Bundle bundle = new Bundle();
			bundle.putString("appcode", pcode);
			bundle.putString("channelId", sc_guanfang);
			bundle.putBoolean("ScreenHorizontal", true);
			bundle.putString("chargeName", products);// 计费名称
			bundle.putInt("priceType", 0);
			bundle.putString("price", pamount);// 价格（充值额度）
			bundle.putString("requestId", orderId); // 订单号
			Intent intent = new Intent();
			intent.setClass(m_context, com.lanveria.telecomPay.TianyiActivity.class);
			intent.putExtras(bundle);
			((Activity) m_context).startActivityForResult(intent, tianyi_pay_sms_notline_request_code);
			
			return 1;
		} catch (JSONException e) {
			e.printStackTrace();
			return -1;
		}
		
	}

}
