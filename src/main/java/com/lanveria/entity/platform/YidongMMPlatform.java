/*
 * Sends SMS purchases through SMSPurchase. init fetches the shared instance into a static field
 * and sets the app info, and pay parses paycode and orderId from JSON and places the order with
 * listener as the callback. init must run before pay, since yidongMMPay uses the static
 * mSmsPurchase. On success codes the listener builds JSON from paycode and tradeID and posts it as
 * SubmitPay on the Lua thread; other codes only show a toast.
 */
package com.lanveria.entity.platform;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.qqconnect.QQConnectLogin;
import com.lanveria.entity.sina.SinaWyx;
import com.lanveria.made.AppActivity;
import com.lanveria.scmj.constant.ConstantValue;

import java.util.HashMap;
import java.util.TreeMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.PurchaseCode;
import mm.sms.purchasesdk.SMSPurchase;

import org.json.JSONObject;

public class YidongMMPlatform extends BasePlatform {

	private static final String APPID_P = "YOUR_MM_APP_ID_P";
	private static final String APPKEY_P = "YOUR_MM_APP_KEY_P";
	
	private static final String APPID_L = "YOUR_MM_APP_ID_L";
	private static final String APPKEY_L = "YOUR_MM_APP_KEY_L";
	private static final String YIDONGMM_LOG = "移动MM日志信息：";

	private String orderId;
	
	private static PurchaseCode mPurchase;
	private static SMSPurchase mSmsPurchase;
	
	/**
	 * Message codes for iapHandler, whose handleMessage matches INIT_FINISH and BILL_FINISH and
	 * does nothing for either.
	 */
	public static final int INIT_FINISH = 10000;
	public static final int BILL_FINISH = 10001;
	public static final int QUERY_FINISH = 10002;
	public static final int UNSUB_FINISH = 10003;
	
	public YidongMMPlatform() {
		super();
	}

	@Override
	public void pay(String payData) {
		// A currentPay other than 15 still pays, after a log line.
		switch (ConstantValue.currentPay) {
		case 15:
			yidongMMPay(payData);
			break;
		default:
			Log.i(YIDONGMM_LOG, "支付方式有误!");
			yidongMMPay(payData);
			break;

		}
	}

	@Override
	public void logout() {
		if (ConstantValue.currentLogin == 2) {
			new SinaWyx().logout("logoutPlatform", "");
		} else if (ConstantValue.currentLogin == 3) {
			QQConnectLogin connectLogin = QQConnectLogin.getInstance();
			connectLogin.logout();
		} else {
			Log.i(YIDONGMM_LOG, "登出失败！");
		}
	}

	@Override
	public void init() {
		mSmsPurchase = SMSPurchase.getInstance();
		try {
			// Errors from setAppInfo are only printed. mSmsPurchase is already assigned by then,
			// so pay will still call smsOrder on it.
			mSmsPurchase.setAppInfo(APPID_L, APPKEY_L,
					1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	OnSMSPurchaseListener listener = new OnSMSPurchaseListener() {

		public void onInitFinish(int code) {
		}

		@Override
		public void onBillingFinish(int code, HashMap resultInfo) {
			Log.d("移动MM日志信息：", "billing finish, status code = " + code);
			String result = "订购结果：订购成功";
			iapHandler.obtainMessage(BILL_FINISH);
			// Codes 1001 and 1214 are both treated as success. A null resultInfo still shows the
			// success toast but sends nothing to Lua.
			if (code == 1001 || code == 1214) {
				if (resultInfo != null) {
					final String paycode = (String) resultInfo.get("Paycode");
					if (paycode != null && paycode.trim().length() != 0) {
						result += ",Paycode:" + paycode;
					}
					final String tradeID = (String) resultInfo.get("TradeID");
					if (tradeID != null && tradeID.trim().length() != 0) {
						result += ",tradeid:" + tradeID;
					}
					// paycode and tradeID are final locals so this Runnable can capture them; the
					// map and its JSON are built on the Lua thread.
					AppActivity.mActivity.runOnLuaThread(new Runnable() {
						public void run() {
							TreeMap<String,Object> map = new TreeMap<String,Object>();
							if (orderId==null) {
								map.put("paycode","0");
							}else{
								map.put("paycode",paycode);
							}
							// A null tradeID is sent as the string "0".
							if (tradeID==null) {
								map.put("tradeID","0");
							}else{
								map.put("tradeID",tradeID);
							}
							JsonUtil json =new JsonUtil(map);
							String order= json.toString();
							HandMachine.getHandMachine().luaCallEvent("SubmitPay",order);
						}
					});
				}
				Toast.makeText(AppActivity.mActivity, "订购成功", Toast.LENGTH_SHORT).show();
			} else {
				// getReason turns the failure code into text that only reaches stdout below.
				result = "订购结果：" + SMSPurchase.getReason(code);
				Toast.makeText(AppActivity.mActivity, "订购失败", Toast.LENGTH_SHORT).show();
			}
			
			System.out.println(result);
		}
	};
	
	
	private Handler iapHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case INIT_FINISH:

				break;

			case BILL_FINISH:

				break;
			}
		}
	};

	private void yidongMMPay(String payData) {
		try {
			JSONObject yidongMMJson = new JSONObject(payData);
			String orderId = yidongMMJson.getString("orderId");
			String payCode = yidongMMJson.getString("paycode");
			Log.i(YIDONGMM_LOG, "计费码:" + payCode);
			// A paycode of "-1" skips the order with no callback, toast or Lua event.
			if (!"-1".equals(payCode)) {
				mSmsPurchase.smsOrder(AppActivity.mActivity, payCode, listener, orderId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
