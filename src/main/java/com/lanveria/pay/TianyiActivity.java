/*
 * Bridges between the pay layer and the CTEStoreSDKActivity payment screen. onCreate copies the
 * extras from its launching Intent into a new Bundle, shortens the order id, and starts the SDK
 * screen with request code 0. onActivityResult then reads the SDK's "resultCode", reports success,
 * cancellation or failure through PayResult using the order id and amount saved in onCreate, and
 * always finishes.
 */
package com.lanveria.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanveria.constant.ConstantValue;
import com.lanveria.result.PayResult;
import com.lanveria.util.LogUtils;
import com.estore.ui.CTEStoreSDKActivity;

import java.util.TreeMap;

public class TianyiActivity extends Activity  {
	/**
	 * Holds the shortened order id from onCreate, so results report the id that was actually sent
	 * to the SDK.
	 */
	private String orderId;
	private String pamount;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println(resultCode);
		// Only request code 0, the one used in onCreate, is reported; any other result reports
		// nothing, but the activity still finishes below.
		switch (requestCode) {
		case 0:
			Bundle bundle = data != null ? data.getExtras() : null;
			// An absent extras Bundle gives -1 and so fails, while a Bundle lacking the key reads
			// 0 and counts as success.
			int sdkResultCode = bundle != null ? bundle.getInt("resultCode") : -1;
			if (0 == sdkResultCode || 1 == sdkResultCode) {
				// 支付成功
				if(data!=null){
				bundle = data.getExtras();
				sdkResultCode = bundle.getInt("resultCode");
				}
				TreeMap<String, String> map = new TreeMap<String, String>();
				map.put(ConstantValue.PARAM_ORDER, orderId);
				map.put(ConstantValue.PARAM_HTTP_PAY_PAMOUNT, pamount);
				map.put(ConstantValue.PAYMENT_NUM, String.valueOf(ConstantValue.TELECOM_PAY));
				String defaultmsg = new StringBuilder()
						.append("pamount:").append(pamount).append(",")
						.append(ConstantValue.PARAM_ORDER).append(":")
						.append(orderId).toString();
				LogUtils.d("payLog", "天翼支付成功回调结束 回调给lua的数据->" + defaultmsg);
				PayResult.paySuccess(map);
			} else if (3 == sdkResultCode) {// 支付取消
				TreeMap<String, String> map = new TreeMap<String, String>();
				map.put(ConstantValue.PARAM_ORDER, orderId);
				map.put(ConstantValue.PARAM_HTTP_PAY_PAMOUNT, pamount);
				map.put(ConstantValue.PAYMENT_NUM,String.valueOf(ConstantValue.TELECOM_PAY));
				String defaultmsg = new StringBuilder()
						.append("pamount:").append(pamount).append(",")
						.append(ConstantValue.PARAM_ORDER).append(":")
						.append(orderId).toString();
				LogUtils.d("payLog", "天翼支付取消回调结束 回调给lua的数据->" + defaultmsg);
				PayResult.payCancel(map);
			} else {// 支付失败
				TreeMap<String, String> map = new TreeMap<String, String>();
				map.put(ConstantValue.PARAM_ORDER, orderId);
				map.put(ConstantValue.PAYMENT_NUM,String.valueOf(ConstantValue.TELECOM_PAY));
				map.put(ConstantValue.PARAM_HTTP_PAY_PAMOUNT, pamount);
				// The raw SDK code is passed as error_msg so callers can tell failure causes
				// apart.
				map.put("error_msg", String.valueOf(sdkResultCode));
				String defaultmsg = new StringBuilder()
						.append("pamount:").append(pamount).append(",")
						.append(ConstantValue.PARAM_ORDER).append(":")
						.append(orderId).append("错误码:").append(sdkResultCode)
						.toString();
				LogUtils.d("payLog", "天翼支付失败回调结束 回调给lua的数据->" + defaultmsg);
				PayResult.payFailed(map);
			}
			break;
		}
		// Called for every result so this bridge never stays on screen once the SDK has returned.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in=getIntent();
		String appcode=in.getStringExtra("appcode");
		orderId=in.getStringExtra("requestId");
		String products=in.getStringExtra("chargeName");
		pamount=in.getStringExtra("price");
		String channelId=in.getStringExtra("channelId");
		Intent intent = new Intent();
		intent.setClass(this, CTEStoreSDKActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("appcode", appcode);
		
		bundle.putString("channelId", channelId);
		bundle.putBoolean("ScreenHorizontal", true);
		bundle.putString("chargeName", products);// 计费名称
		bundle.putInt("priceType", 0);
		bundle.putString("price", pamount);// 价格（充值额度）
		// 订单号只保留最后10位
		String subrequestId = orderId;
		if (orderId != null && orderId.length() > 10) {
			subrequestId = orderId.substring(orderId.length() - 10);
		}
		// Overwrites the field so that the callback maps carry the shortened id instead of the one
		// passed in.
		orderId=subrequestId;
		bundle.putString("requestId", subrequestId); // 订单号
		Log.i("TELE:appCode:", String.valueOf(appcode));
		Log.i("TELE:orderId:", String.valueOf(orderId));
		Log.i("TELE:chargeName", String.valueOf(products));
		Log.i("TELE:price", String.valueOf(pamount));
		Log.i("TELE_orderId", String.valueOf(orderId));
		Log.i("TELE_channelId",String.valueOf(channelId));
		intent.putExtras(bundle);
		// Request code 0 must match the case handled in onActivityResult.
		startActivityForResult(intent, 0);
	}
}
