/*
 * Sends a payment SMS to a fixed short code and reports the outcome through PayResult under 23.
 * pay turns the JSON request into the message text. sendMsg checks the shared Counter limit and
 * sends. The receiver built in the constructor reports the result when SENT_SMS_ACTION is
 * broadcast. The single instance holds the SmsManager and that receiver, so callers use
 * getInstance.
 */
package com.lanveria.entity.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.lanveria.entity.payment.utils.Counter;
import com.lanveria.entity.payment.utils.PayResult;
import com.lanveria.made.AppActivity;
import com.lanveria.scmj.constant.ConstantValue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 联通话费Bare渠道（短信支付）
 */
public class UnicomBare3rdPay extends BasePay {
	
	private static final String CHANNEL_PHONE = "10655477477478";
	private static final String MERCHANTS_KEYWORD = "TJ";
	
	private static UnicomBare3rdPay instance;
	private SmsManager smsManager = null;
	
	private BroadcastReceiver smsReceiver;
	
	/**
	 * Lazily created on the first call; every later call shares this object and its receiver.
	 */
	public static UnicomBare3rdPay getInstance() {
		if (instance == null) {
			instance = new UnicomBare3rdPay();
		}
		return instance;
	}
	
	private UnicomBare3rdPay(){
		smsManager = SmsManager.getDefault();
		smsReceiver=new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// sendMsg registers it for each SMS; it reports that SMS once, then unregisters.
				context.unregisterReceiver(this);
				// The result code comes from the broadcast fired by the sent PendingIntent.
				// RESULT_OK reports 0 with 23; every other code shows a toast with the code and
				// reports -1 with 23.
				switch(getResultCode())
				{
				case Activity.RESULT_OK:
					PayResult.submitPay(0, 23);			
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					Toast.makeText(context,"\u65e0\u670d\u52a1:"+getResultCode(),Toast.LENGTH_SHORT).show();
					PayResult.submitPay(-1, 23);
					break;
				default:
					Toast.makeText(context,"\u77ed\u4fe1\u53d1\u9001\u5931\u8d25:"+getResultCode(),Toast.LENGTH_SHORT).show();
					PayResult.submitPay(-1, 23);
					break;
				}			
			}
		};
	}
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public void pay(String payParam){
		try {
			/**
			 * 短信内容：pcode & 当前时间 & MERCHANTS_KEYWORD + orderId & MERCHANTS_KEYWORD + orderId
			 */
			JSONObject jsonData = new JSONObject(payParam);
			String orderId = jsonData.optString("orderId");
			orderId = handleOrderId(20, orderId);
			
			String pcode = jsonData.optString("pcode");
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss"); 
			String date = sdf.format(new Date());
			
			// With pcode "A" and a processed orderId "X", the result is "A&" plus the 14-digit
			// time, followed by "&TJX&TJX". Absent keys yield empty strings and do not stop the
			// send.
			String msgText = pcode + "&" + date + "&" + MERCHANTS_KEYWORD + orderId + "&" + MERCHANTS_KEYWORD + orderId;
			
			System.out.println("UnicomBare3rdPay sms content = " + msgText);
			
			sendMsg(msgText);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void sendMsg(String content){
		if (Counter.getInstance().isLimiting()) {
			System.out.println("is limiting");
			// A limited request sends nothing and reports -3.
			PayResult.submitPay(-3, 23);
		} else {
			System.out.println("not limiting");
			// The count starts before the test-mode branch, so test requests are limited the same
			// way.
			Counter.getInstance().setCount(ConstantValue.SMS_LIMIT_TIME);
			Counter.getInstance().startCount();
			
			if(ConstantValue.isPayTest==1){
				// Test mode prints the text instead of sending, and no report follows.
				System.out.println(content);
			}else{
				Intent sentItent = new Intent("SENT_SMS_ACTION"); 
				PendingIntent p_intent = PendingIntent.getBroadcast(AppActivity.mActivity, 0, sentItent, PendingIntent.FLAG_IMMUTABLE);
				System.out.println("sms content = " + content);
				smsManager.sendTextMessage(CHANNEL_PHONE, null, content, p_intent, null);
				// The receiver must be registered to hear the SENT_SMS_ACTION that p_intent fires
				// for this send.
				AppActivity.mActivity.registerReceiver(smsReceiver, new IntentFilter("SENT_SMS_ACTION"));
			}
		}
	}
}
