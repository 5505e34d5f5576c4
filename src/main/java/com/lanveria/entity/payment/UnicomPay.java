/*
 * Charges through the Unicom SDK's payOnline, using the last three characters of the request's
 * otherCode as the pay code, and maps the SDK callback flag to PayResult reports under 5.
 * initOnApplicationCreate initializes the SDK. The stored Activity starts as
 * AppActivity.mActivity, can be replaced by onCreate, and is passed to payOnline, onResume and
 * onPause.
 */
package com.lanveria.entity.payment;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.lanveria.entity.common.utils.UtilTool;
import com.lanveria.entity.payment.utils.PayResult;
import com.lanveria.made.AppActivity;
import com.unicom.dcLoader.Utils;

import org.json.JSONObject;

/**
 * 联通SDK计费渠道
 */
public class UnicomPay extends BasePay {

	private static UnicomPay instance;
	private Activity context = AppActivity.mActivity;
	
	public static UnicomPay getInstance() {
		if (instance == null) {
			instance = new UnicomPay();
		}
		return instance;
	}
	
	private UnicomPay(){
    }
	
	/**
	 * 设置支付使用的Activity
	 * **/
	public void onCreate(Activity activity)
	{
		this.context =  activity;
	}
	
	/**
	 * 在Application创建时初始化SDK
	 * **/
	@Override
	public void initOnApplicationCreate(Context appContext)
	{
		// This init listener does nothing; results arrive through the listener passed to each
		// payOnline call.
		Utils.getInstances().initSDK(appContext, new Utils.UnipayPayResultListener() {
			@Override
			public void PayResult(String paycode,int flag,int feeType,String error)
			{

			}
		});
	}
	@Override
	public void pay(String payParam) {
		try {
			JSONObject data = new JSONObject(payParam);
			// getString throws when a key is missing, so such a request ends in the catch with no
			// report.
			String otherCode = data.getString("otherCode");
			String orderID = data.getString("orderId");
			
			orderID = handleOrderId(24, orderID);
			
			// 计费代码取otherCode的最后三位
			if(otherCode.length()>3){
				 int i=otherCode.length();
				 String payCode=otherCode.substring(i-3, i);
				 System.out.println("payCode = " + payCode);
				 callSdkToPay(payCode,orderID);
			}else{
				UtilTool.showToast("\u652f\u4ed8\u53c2\u6570\u9519\u8bef\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private void callSdkToPay(String payCode,String orderId)
	{
		Utils.getInstances().payOnline(context, payCode, "1", orderId, new Utils.UnipayPayResultListener() {
			//支付状态码: 1表示支付成功, 2表示支付失败, 3表示支付取消
			@Override
			public void PayResult(String paycode,int flag,int feeType,String error)
			{
				// Flags 1, 2 and 3 report 0, -1 and -2. Any other flag shows no toast and reports
				// nothing.
				switch(flag) {
				case 1:
					Toast.makeText(AppActivity.mActivity, "\u652f\u4ed8\u6210\u529f\uff01", Toast.LENGTH_LONG).show();
					PayResult.submitPay(0, 5);
					break;
				case 2:
					Toast.makeText(context, "\u652f\u4ed8\u5931\u8d25\uff01"+error, Toast.LENGTH_LONG).show();
					PayResult.submitPay(-1, 5);
					break;
				case 3:
					Toast.makeText(context, "\u652f\u4ed8\u8bf7\u6c42\u5df2\u53d6\u6d88\uff01", Toast.LENGTH_LONG).show();
					PayResult.submitPay(-2, 5);
					break;
				}
			}
		});
	}
	
	
	public void onResume()
	{
		Utils.getInstances().onResume(context);
	}

	public void onPause()
	{
		Utils.getInstances().onPause(context);
	}
}
