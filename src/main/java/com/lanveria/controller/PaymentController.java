/*
 * Sends each payment lifecycle step to every platform id in ConstantValue.paymethods, resolving
 * each platform through PaymentFactory. The lifecycle methods return 1 when all platforms report
 * non-zero, and 0 on the first zero or exception, skipping the platforms after it. init stores the
 * Context that pay and payReturnToLua later use for the MIUI check and toasts. The mobile platform
 * is treated apart: its library is loaded through ControllerUtils instead of its onBeforeInit, and
 * its init status is ignored. pay turns a JSON order into a map for the chosen platform, and
 * payReturnToLua reports the outcome held in PayResult.
 */
package com.lanveria.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lanveria.constant.ConstantValue;
import com.lanveria.factory.PaymentFactory;
import com.lanveria.result.PayResult;
import com.lanveria.ui.LanveriaPayProgressDialog;
import com.lanveria.util.ControllerUtils;
import com.lanveria.util.SetMiuiPermission;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONObject;

public class PaymentController {

	private static PaymentController instance;
	private Context context = null;

	/**
	 * A message with what == BEFORE_INIT triggers the same library load as initMobilePay, and
	 * other messages are ignored. The no-argument Handler binds to the looper of the thread that
	 * builds the singleton.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == BEFORE_INIT) {
				ControllerUtils.beforeToInitLoadLibrary();
			}
		}
	};

	public static PaymentController getInstance() {
		if (instance == null) {
			instance = new PaymentController();
		}
		return instance;
	}

	private static final int BEFORE_INIT = 1;

	public int beforeInit(Context context) {
		try {
			ControllerUtils.LOG_D("loginLog", "beforeInit");
			
			// The mobile library loads first, then every other platform's onBeforeInit runs with
			// its time logged. These calls return nothing to check, so only an exception stops the
			// loop and yields 0.
			getInstance().initMobilePay();
			for (int i = 0; i < ConstantValue.paymethods.length; i++) {
				long nowTime = System.currentTimeMillis();
				
				if (ConstantValue.paymethods[i] != ConstantValue.MOBILEPAY_PAY) {
					ControllerUtils.LOG_D("loginLog", "初始化值:"+ConstantValue.paymethods[i]);
					PaymentFactory.getInstance()
					.getPlatform(ConstantValue.paymethods[i]).onBeforeInit(context);
					ControllerUtils.LOG_D("loginLog", "初始化耗时:"+(System.currentTimeMillis()-nowTime));
					
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}

		return 1;
	}
	
	/**
	 * 初始化加载移动基地
	 */
	public void initMobilePay() {
		ControllerUtils.LOG_D("loginLog", "Paymentcontroller initMobilePay");
		boolean isContainsMobileFlag = false;
		// The loop has no break, so duplicate entries log more than once, but the library load
		// below still happens at most once per call.
		for (int i = 0; i < ConstantValue.paymethods.length; i++) {
			if (ConstantValue.paymethods[i] == ConstantValue.MOBILEPAY_PAY) {
				isContainsMobileFlag = true;
				ControllerUtils.LOG_D("loginLog", "Paymentcontroller initMobilePay isContainsMobileFlag = true");
			}
		}
		if (isContainsMobileFlag) {
			ControllerUtils.LOG_D("loginLog", "Paymentcontroller initMobilePay 为true 准备beforeToInitLoadLibrary ");
			ControllerUtils.beforeToInitLoadLibrary();
		}
		
	}

	/**
	 * 初始化加载联通基地
	 */
	public void isInitUnicomPay(Context context){
		// Returns nothing and runs the WO_PAY platform's onBeforeInit once if that id appears
		// anywhere in the list.
		boolean isContainsUnicomFlag = false;
		for (int i = 0; i < ConstantValue.paymethods.length; i++) {
			if (ConstantValue.paymethods[i] == ConstantValue.WO_PAY) {
				isContainsUnicomFlag = true;
				break;
			}
		}
		if (isContainsUnicomFlag) {
			PaymentFactory.getInstance().getPlatform(ConstantValue.WO_PAY).onBeforeInit(context);
		}
	}
	
	public int init(Context context) {
		// Stored before the loop, so the context stays set even when a platform fails.
		this.context = context;
		try {
			for (int i = 0; i < ConstantValue.paymethods.length; i++) {
				ControllerUtils.LOG_D("loginLog", "支付初始化，当前i=="+i);
				int initStatus = PaymentFactory
						.getInstance()
						.getPlatform(ConstantValue.paymethods[i])
						.init(context);
				// The mobile platform's init still runs, but its status is skipped. With
				// {MOBILEPAY_PAY, X}, a mobile result of 0 is ignored and X returning 1 gives 1.
				if (ConstantValue.paymethods[i] == ConstantValue.MOBILEPAY_PAY) {
					continue;
				}
				if (initStatus == 0) {
					return 0;
				}
	 
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		return 1;
	}

	public int behindInit() {
		if(ConstantValue.isBehindInit){
			return 1;
		}
		// Set before the loop, so a run that fails or throws still counts as done, and later calls
		// return 1 without retrying.
		ConstantValue.isBehindInit = true;
		try {
			for (int i = 0; i < ConstantValue.paymethods.length; i++) {
				ControllerUtils.LOG_D("loginLog", "支付初始化，当前i=="+i);
				int behindInitStatus = PaymentFactory
						.getInstance()
						.getPlatform(ConstantValue.paymethods[i])
						.behindInit();
				if (behindInitStatus == 0) {
					return 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		return 1;
	}

	public int resume() {
		try {
			for (int i = 0; i < ConstantValue.paymethods.length; i++) {
				int resumeStatus = PaymentFactory.getInstance()
						.getPlatform(ConstantValue.paymethods[i]).onResume();
				if (resumeStatus == 0) {
					return 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		return 1;
	}

	public int pause() {
		try {
			for (int i = 0; i < ConstantValue.paymethods.length; i++) {
				int pauseStatus = PaymentFactory.getInstance()
						.getPlatform(ConstantValue.paymethods[i]).onPause();
				if (pauseStatus == 0) {
					return 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		return 1;
	}

	/**
	 * 传json字符串
	 */
	public int pay(int payId, HashMap<String, String> payParamJson) {
		// The order is refused only when ISMIUISTR is 0, the MIUI check asks for the settings
		// window, and the chosen platform is SMS based. Lua is then told to show that window and
		// PAY_FAILED is returned without paying.
		if (ConstantValue.ISMIUISTR == 0
				&& SetMiuiPermission.isShowMiuiSettingWnd(context)
				&& PaymentFactory.getInstance().getPlatform(payId).getIsSms()) {
			callToXiaoMiPermissionWnd();
			return ConstantValue.PAY_FAILED;
			
		}else{
			// The map must hold "order_json" with a JSON object string. Each top-level value is
			// read with getString, so numbers arrive as text: {"price":6} gives "6".
			String payParamJsons = payParamJson.get("order_json");
		try {
				JSONObject payJson = new JSONObject(payParamJsons);
				Iterator<String> payIterator = payJson.keys();
				HashMap<String, String> payJsonMap = new HashMap<String, String>();
				while (payIterator.hasNext()) {
					String key = payIterator.next().toString();
					String value = payJson.getString(key);
					payJsonMap.put(key, value);
				}
				int payStatus = PaymentFactory.getInstance()
						.getPlatform(payId).pay(payJsonMap);
				return payStatus;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A missing or malformed order_json, or any exception from the platform, ends here
			// with -1.
			return -1;
		}
	}
	

	/**
	 * 直接传接口字符串
	 */
	public int payOnlyForSDKPay(String payParamJson) {
		try {
			JSONObject payJson = new JSONObject(payParamJson);
			// PAYMENT_NUM must parse as an int, otherwise NumberFormatException leads to -1. The
			// platform receives the raw JSON string rather than a map.
			String payId = payJson.getString(ConstantValue.PAYMENT_NUM);
			int payStatus = PaymentFactory.getInstance()
					.getPlatform(Integer.parseInt(payId)).pay(payParamJson);
			return payStatus;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	public void payReturnToLua(TreeMap<String, String> luaMap)
			throws FileNotFoundException, IOException, ClassNotFoundException,
			NoSuchMethodException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException,
			InstantiationException {
		// A null map is only logged; nothing is shown or sent to Lua.
		if (luaMap == null) {
			ControllerUtils.LOG_D("payLog", "错误信息:map null");
		} else {
			// The status is read from PayResult on each test. A value other than success, failed,
			// MM failed or cancel shows no toast.
			if (PayResult.getIsPayOK() == ConstantValue.PAY_SUCCESS) {
				Toast.makeText(context, ORDER_SUCCESS_MSG, Toast.LENGTH_LONG)
						.show();
				if (ConstantValue.PAYMENT_CONFIG_FLAG == 0) {
					PayConfigController.getInstance()
							.popuFrameToWaitSendCoin(luaMap.get(ConstantValue.PAYMENT_NUM),luaMap.get(ConstantValue.PARAM_ORDER));
				}
			} else if (PayResult.getIsPayOK() == ConstantValue.PAY_FAILED
					|| PayResult.getIsPayOK() == ConstantValue.PAY_MM_FAILED) {
				String errorMsg = luaMap.get("error_msg");
				ControllerUtils.LOG_D("payLog", "错误信息:"+errorMsg);
				Toast.makeText(context, ORDER_FAILED_MSG+"错误原因:"+errorMsg, Toast.LENGTH_LONG)
						.show();
				
				if (ConstantValue.PAYMENT_CONFIG_FLAG == 0) {
					PayConfigController.getInstance().isNeedToPopuLuaFrame(
							luaMap.get(ConstantValue.PAYMENT_NUM));
				}
			} else if (PayResult.getIsPayOK() == ConstantValue.PAY_CANCEL) {
				Toast.makeText(context, ORDER_CANCEL_MSG, Toast.LENGTH_LONG)
						.show();
				if (ConstantValue.PAYMENT_CONFIG_FLAG == 0) {
					PayConfigController.getInstance().isNeedToPopuLuaFrame(
							luaMap.get(ConstantValue.PAYMENT_NUM));
				}
			}
			// With flag 1, every outcome, unknown ones included, goes to Lua with the status as
			// decimal text. Flag 0 uses PayConfigController above, and any other flag value does
			// neither.
			if (ConstantValue.PAYMENT_CONFIG_FLAG == 1) {
				luaMap.put("status",PayResult.getIsPayOK()+"");
				luaMap.put("callType",ConstantValue.LUAPAYCALLMETHOD);
				ControllerUtils.commonTOCallLuaEvent(luaMap);
			}
		}
	}

	/**
	 * There is no try/catch here, so a platform exception propagates to the caller. Each platform
	 * receives the activity result until one returns 0.
	 */
	public int payCallBack(int requestCode, int resultCode, Intent data) {
		for (int i = 0; i < ConstantValue.paymethods.length; i++) {
			int payCallBackStatus = PaymentFactory.getInstance()
					.getPlatform(ConstantValue.paymethods[i]).payCallBack(requestCode, resultCode,
							data);
			if (payCallBackStatus == 0) {
				return 0;
			}
		}
		return 1;
	}
	
	/**
	 * Builds a map telling Lua to show the MIUI permission window, using the same callType key as
	 * the payment result path.
	 */
	private void callToXiaoMiPermissionWnd(){
		TreeMap<String, String> payMap = new TreeMap<String, String>();
		payMap.put(ConstantValue.PAYMETHOD_RETURNTYPE, ConstantValue.PAY_SHOW_MIUI);
		payMap.put("callType",ConstantValue.PAY_METHOD_RETURN);
		callToLua(payMap);
	}
	
	/**
	 * The progress dialog is cancelled only after the Lua call returns. A checked exception from
	 * that call is printed and leaves the dialog open.
	 */
	private void callToLua(TreeMap<String, String> payMap) {
		try {
			ControllerUtils.commonTOCallLuaEvent(payMap);
			LanveriaPayProgressDialog.getInstance(context).cancel();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
	}

	private static final String ORDER_SUCCESS_MSG = "订单提交成功！";
	private static final String ORDER_FAILED_MSG = "订单提交失败!";
	private static final String ORDER_CANCEL_MSG = "订单取消!";
}
