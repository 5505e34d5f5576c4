/*
 * Acts as a pass-through screen for a carrier payment. onCreate copies the order fields from its
 * launching Intent into a Bundle for CTEStoreSDKActivity and starts that activity for a result
 * with request code 0. onActivityResult maps the SDK's resultCode extra to a status for
 * PayResult.submitPay. For cancel or failure it also shows a toast on GameActivity.mActivity. The
 * activity then finishes itself.
 */
package com.lanveria.entity.payment.telecomPay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lanveria.entity.payment.utils.PayResult;
import com.lanveria.scmj.GameActivity;
import com.estore.ui.CTEStoreSDKActivity;

public class TianyiActivity extends Activity {

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		System.out.println(resultCode);
		Bundle bundle;
		if (requestCode == 0) { // 电信支付返回
			bundle = intent != null ? intent.getExtras() : null;
			// A missing intent or missing extras yields -1, which falls through to the failure
			// branch.
			int sdkResultCode = bundle != null ? bundle.getInt("resultCode") : -1;
			// SDK codes 0 and 1 both count as success and 3 counts as cancel; any other code
			// reports failure.
			if (sdkResultCode == 0 || 1 == sdkResultCode) // 支付成功
			{
				if (intent != null) {

					Bundle bundle1 = intent.getExtras();
					int result = bundle1.getInt("resultCode");
				}
				// Status 0 means success, -2 cancel and -1 failure; the second argument is 7 in
				// all three calls.
				PayResult.submitPay(0, 7);

			}
			else if(3 == sdkResultCode)
			{
				Toast.makeText(GameActivity.mActivity, "支付取消", Toast.LENGTH_SHORT).show();
				PayResult.submitPay(-2, 7);
			} 
			else {
				Toast.makeText(GameActivity.mActivity, "支付失败", Toast.LENGTH_SHORT).show();
				PayResult.submitPay(-1, 7);
			}
		}
		// This runs for any request code, so the screen closes whatever activity result comes
		// back.
		finish();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent inIntent = getIntent();
		String appcode = inIntent.getStringExtra("appcode");
		String orderId = inIntent.getStringExtra("requestId");
		String chargeName = inIntent.getStringExtra("chargeName");
		String amt = inIntent.getStringExtra("price");
		String channelId = inIntent.getStringExtra("channelId");
		Intent intent = new Intent();
		intent.setClass(this, CTEStoreSDKActivity.class);

		Bundle bundle = new Bundle();
		bundle.putString("appcode", appcode);// 分配的appcode
		bundle.putString("channelId", channelId);// 渠道id
		bundle.putBoolean("ScreenHorizontal", true);// 支付界面是否为横屏
		bundle.putString("chargeName", chargeName);
		bundle.putInt("priceType", 0);
		bundle.putString("price", amt);
		// 订单号最多保留末尾10位
		if (orderId != null && orderId.length() > 10)
			orderId = orderId.substring(orderId.length() - 10);
		// For example, "ABCDEFGHIJKL" (12 characters) is sent as "CDEFGHIJKL"; a null or short id
		// passes through unchanged.
		bundle.putString("requestId", orderId);
		Log.i("TELE:appCode:",String.valueOf(appcode));
		Log.i("TELE:orderId:",String.valueOf(orderId));
		Log.i("TELE:chargeName", String.valueOf(chargeName));
		Log.i("TELE:price", String.valueOf(amt));
		Log.i("TELE_orderId", String.valueOf(orderId));
		Log.i("TELE_channelId", String.valueOf(channelId));
		intent.putExtras(bundle);
		// Request code 0 is the only value onActivityResult acts on.
		this.startActivityForResult(intent, 0);

	}
	
}
