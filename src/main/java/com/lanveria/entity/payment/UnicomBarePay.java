/*
 * Sends a payment SMS to a fixed short code and reports the result through PayResult under 19. pay
 * builds the text from the request's pcode and orderId. sendMsg enforces the shared Counter limit
 * and sends. The receiver made in the constructor reports the outcome when SENT_SMS_ACTION is
 * broadcast. The single instance keeps the SmsManager and receiver, so callers use getInstance.
 */
package com.lanveria.entity.payment;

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

import org.json.JSONObject;

/**
 * 联通话费BARE渠道（短信支付）
 */
public class UnicomBarePay extends BasePay {

	private static final String CHANNEL_PHONE = "10669202";
	private static final String MERCHANTS_KEYWORD = "VZ";
	private static final String MSG_HEAD = "wo#";
	
	private static UnicomBarePay instance;
	private SmsManager smsManager = null;
	private BroadcastReceiver smsReceiver;
	
	/**
	 * The instance is built on first use and then reused.
	 */
	public static UnicomBarePay getInstance() {
		if (instance == null) {
			instance = new UnicomBarePay();
		}
		return instance;
	}
	
	private UnicomBarePay(){
		smsManager = SmsManager.getDefault();
		smsReceiver=new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// sendMsg registers it for each SMS; it reports that SMS once, then unregisters.
				context.unregisterReceiver(this);
				// The code comes from the sent PendingIntent's broadcast. RESULT_OK reports 0 with
				// 19; any other code shows a toast with the code and reports -1 with 19.
				switch(getResultCode())
				{
				case Activity.RESULT_OK:
					PayResult.submitPay(0, 19);			
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					Toast.makeText(context,"\u65e0\u670d\u52a1:"+getResultCode(),Toast.LENGTH_SHORT).show();
					PayResult.submitPay(-1, 19);
					break;
				default:
					Toast.makeText(context,"\u77ed\u4fe1\u53d1\u9001\u5931\u8d25:"+getResultCode(),Toast.LENGTH_SHORT).show();
					PayResult.submitPay(-1, 19);
					break;
				}			
			}
		};
	}
	
	@Override
	public void pay(String payParam){
		try {
			// 短信内容：MSG_HEAD + pcode + "*" + MERCHANTS_KEYWORD + orderId
			JSONObject jsonData = new JSONObject(payParam);
			String orderId = jsonData.optString("orderId");
			orderId = handleOrderId(20, orderId);
			
			String pcode = jsonData.optString("pcode");

			// For pcode "12" and a processed orderId "X", the content is "wo#12*VZX". Missing keys
			// give empty strings, so "wo#*VZ" would still be sent.
			String content = MSG_HEAD + pcode + "*" + MERCHANTS_KEYWORD + orderId;
			
			System.out.println("UnicomBarePay sms content = " + content);
			
			sendMsg(content);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void sendMsg(String content){
		if (Counter.getInstance().isLimiting()) {
			System.out.println("is limiting");
			// During the limit nothing is sent and -3 is reported.
			PayResult.submitPay(-3, 19);
		} else {
			System.out.println("not limiting");
			// Setting and starting the counter precedes the test-mode check, so test requests also
			// start the limit.
			Counter.getInstance().setCount(ConstantValue.SMS_LIMIT_TIME);
			Counter.getInstance().startCount();
			
			if(ConstantValue.isPayTest==1){
				// Test mode prints instead of sending and reports nothing.
				System.out.println(content);
			}else{
				Intent sentItent = new Intent("SENT_SMS_ACTION"); 
				PendingIntent p_intent = PendingIntent.getBroadcast(AppActivity.mActivity, 0, sentItent, PendingIntent.FLAG_IMMUTABLE);
				System.out.println("sms content = " + content);
				smsManager.sendTextMessage(CHANNEL_PHONE, null, content, p_intent, null);
				// Registration lets smsReceiver hear the SENT_SMS_ACTION that p_intent fires for
				// this send.
				AppActivity.mActivity.registerReceiver(smsReceiver, new IntentFilter("SENT_SMS_ACTION"));
			}
		}
	}
}
