/*
 * Acts as a bridge around the CTEStoreSDKActivity payment screen. onCreate repackages the extras
 * it was started with and launches the SDK for result with code 0. onActivityResult turns the
 * SDK's result code into a SubmitPay event on the Lua thread, or into a failure toast. The
 * activity finishes after any result, so it lives for one payment only.
 */
package com.lanveria.entity.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lanveria.util.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.scmj.GameActivity;
import com.estore.ui.CTEStoreSDKActivity;

import java.util.TreeMap;

public class TianyiActivity extends Activity {

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			// A missing intent or missing extras map to -1, which lands in the failure branch;
			// result codes 0 and 1 both count as success.
			int payResultCode = (data != null && data.getExtras() != null) ? data.getExtras().getInt("resultCode") : -1;
			if (payResultCode == 0 || 1 == payResultCode) {
				Bundle bundle = null;
				if (data != null) {
					bundle = data.getExtras();
					payResultCode = bundle.getInt("resultCode");
				}
				// The id sent to Lua is the whole order id this screen was started with, not the
				// SDK's requestId, which keeps only its last 10 characters.
				String ordersn = getIntent().getStringExtra("orderId");
				TreeMap<String,Object> map = new TreeMap<String,Object>();
				map.put("payType", 17);
				map.put("orderId", ordersn);
				// The JSON sent to Lua carries payType 17, the full order id and result 1, with
				// the TreeMap keeping the keys sorted.
				map.put("result", 1);
				JsonUtil json = new JsonUtil(map);
				 // Declared final so the Runnable below can capture it.
				 final String result = json.toString();
				
				GameActivity.mActivity.runOnLuaThread(new Runnable() {
						@Override
						public void run() {
							HandMachine.getHandMachine().luaCallEvent("SubmitPay", result);
						}
					});
			} else {
				Toast.makeText(GameActivity.mActivity, "支付失败", Toast.LENGTH_SHORT).show();
			}
		}
		
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent inIntent = getIntent();
		String appcode= inIntent.getStringExtra("appcode");
		String orderId= inIntent.getStringExtra("orderId");
		String chargeName= inIntent.getStringExtra("chargeName");
		String amt = inIntent.getStringExtra("amt");
		String channelId = inIntent.getStringExtra("channelId");
		Intent intent = new Intent();
		intent.setClass(this, CTEStoreSDKActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("appcode", appcode);
		bundle.putString("channelId", channelId);
		bundle.putBoolean("ScreenHorizontal", true);
		bundle.putString("chargeName", chargeName);
		bundle.putInt("priceType", 0);
		bundle.putString("price", amt);
		// keep only the last 10 characters of the order id as request id
		if(orderId != null && orderId.length() > 10){ 
			// For example, a 14-character id ABCD1234567890 becomes 1234567890, while null ids or
			// ids of 10 characters or fewer pass through unchanged.
			orderId = orderId.substring(orderId.length() - 10); 
		} 
		bundle.putString("requestId", orderId);
		Log.i("TELE:appCode:", String.valueOf(appcode));
		Log.i("TELE:orderId:", String.valueOf(orderId));
		Log.i("TELE:chargeName", String.valueOf(chargeName));
		Log.i("TELE:price", String.valueOf(amt));
		Log.i("TELE_orderId", String.valueOf(orderId));
		Log.i("TELE_channelId", String.valueOf(channelId));
		intent.putExtras(bundle);
		// Request code 0 is what onActivityResult checks; results with any other code skip
		// straight to finish.
		startActivityForResult(intent, 0);
	}

}
