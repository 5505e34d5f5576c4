/*
 * Starts the UnionPay plugin for the transaction number in the request's "tn" field, logging it
 * only in test mode.
 */
package com.lanveria.entity.payment;

import android.util.Log;

import com.lanveria.made.AppActivity;
import com.lanveria.scmj.constant.ConstantValue;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import org.json.JSONObject;

public class YinLianPay extends BasePay {

	private static YinLianPay instance;
	
	// 银联支付插件的环境模式参数
	public static final String serverMode = "00";
	public static final String YINLIAN_LOG = "\u94f6\u8054\u65e5\u5fd7:";
	
	public static YinLianPay getInstance() {
		if (instance == null) {
			instance = new YinLianPay();
		}
		return instance;
	}
	
	private YinLianPay(){} 

	@Override
	public void pay(String payParam) {
		try {
			JSONObject source = new JSONObject(payParam);
			String orderId = source.optString("tn");
			
			if(ConstantValue.isPayTest==1){
				Log.i(YINLIAN_LOG, "message:[orderId]:" + orderId);
			}
			
			// 通过银联工具类启动支付插件
			UPPayAssistEx.startPayByJAR(AppActivity.mActivity, PayActivity.class, null, null, orderId, serverMode);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
}
