/*
 * Sits between a caller and CTEStoreSDKActivity for a single payment. onCreate reads five string
 * extras and repackages them with a fixed landscape flag and priceType 0. It starts the SDK with
 * request code 0, and onActivityResult returns the SDK's result code and data unchanged, then
 * finishes.
 */
package com.lanveria.telecomPay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.estore.ui.CTEStoreSDKActivity;

/**
 * Copies the order extras into the bundle keys read by CTEStoreSDKActivity, starts it in
 * landscape and hands its result back to the caller.
 */
public class TianyiActivity extends Activity {

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked, so any result that comes back is forwarded.
		super.onActivityResult(requestCode, resultCode, data);
		// 把计费结果交回给启动者
		setResult(resultCode, data);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent inIntent = getIntent();
		String appcode = inIntent.getStringExtra("appcode");
		String orderId = inIntent.getStringExtra("requestId");
		String chargeName = inIntent.getStringExtra("chargeName");
		String amt = inIntent.getStringExtra("price");//金额
		String channelId = inIntent.getStringExtra("channelId");
		Intent intent = new Intent();
		intent.setClass(this, CTEStoreSDKActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("appcode", appcode);// 应用编码
		bundle.putString("channelId", channelId);// 渠道号
		bundle.putBoolean("ScreenHorizontal", true);// 是否调整为横屏
		bundle.putString("chargeName", chargeName);// 应用名称
		bundle.putInt("priceType", 0);// 计费方式
		bundle.putString("price", amt);// 应用支付金额	
		// Only the last ten characters are kept, e.g. "ABCDEFGHIJKLMN" becomes "EFGHIJKLMN"; a
		// null id or one of ten characters or fewer passes unchanged.
		if (orderId != null && orderId.length() >10)
			orderId = orderId.substring(orderId.length()- 10);
		bundle.putString("requestId", orderId);// 外部订单号
		// String.valueOf logs a missing extra as "null" instead of throwing.
		Log.i("TELE:appCode:", String.valueOf(appcode));
		Log.i("TELE:orderId:", String.valueOf(orderId));
		Log.i("TELE:chargeName", String.valueOf(chargeName));
		Log.i("TELE:price", String.valueOf(amt));

		Log.i("TELE_orderId", String.valueOf(orderId));// 交易订单号
		Log.i("TELE_channelId", String.valueOf(channelId));// 渠道号

		intent.putExtras(bundle);
		// The caller gets its result only through onActivityResult above.
		startActivityForResult(intent, 0);
		
	}

}
