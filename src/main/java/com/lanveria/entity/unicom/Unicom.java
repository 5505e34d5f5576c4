/*
 * Reads payment details from a JSON string, hands them to the dcLoader Utils singleton and reports
 * the asynchronous outcome as a long toast on GameActivity.mActivity. Every call first runs
 * setBaseInfo with both support flags true and the url from the JSON, then pay in single VacMode
 * with a new PayResultListener.
 */
package com.lanveria.entity.unicom;

import android.util.Log;
import android.widget.Toast;

import com.lanveria.scmj.GameActivity;
import com.unicom.dcLoader.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Unicom {
	public static void pay(String productInfo) {
		boolean isSupportVac = true;
		boolean isSupportOtherPay = true;
		String url = "";
		String vacCode = "";
		String otherCode = "";
		String productName = "";
		String amount = "";
		String orderID = "";
		String uid = "";

		// If the JSON is malformed or a key is missing, the fields read so far keep their values,
		// the rest stay empty, and the payment still starts with them.
		try {
			JSONObject jsonObj = new JSONObject(productInfo);
			url = jsonObj.getString("url");
			vacCode = jsonObj.getString("vacCode");
			otherCode = jsonObj.getString("otherCode");
			productName = jsonObj.getString("productName");
			amount = jsonObj.getString("amount");
			orderID = jsonObj.getString("orderID");
			uid = jsonObj.getString("uid");
			
			Log.d("unicom", url);
			Log.d("unicom", vacCode);
			Log.d("unicom", otherCode);
			Log.d("unicom", productName);
			Log.d("unicom", amount);
			Log.d("unicom", orderID);
			Log.d("unicom", uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Utils.getInstances().setBaseInfo(GameActivity.mActivity,
				isSupportVac, isSupportOtherPay, url);
		Utils.getInstances().pay(GameActivity.mActivity, vacCode, otherCode,
				 productName, amount, orderID, uid, Utils.VacMode.single,
				new PayResultListener());
	}

	public static class PayResultListener implements Utils.UnipayPayResultListener {
		@Override
		public void PayResult(String paycode, int resultCode, int flag,
				String error) {
			// Only result codes 1, 2 and 3 show a toast (success, failure with the error text,
			// cancel); any other code is ignored.
			switch (resultCode) {
			case 1:
				Toast.makeText(GameActivity.mActivity, "支付成功！",
						Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(GameActivity.mActivity, "支付失败！" + error,
						Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(GameActivity.mActivity, "支付请求已取消！",
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	}
}
