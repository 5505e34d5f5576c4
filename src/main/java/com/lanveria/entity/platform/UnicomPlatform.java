/*
 * Runs payments through the Utils SDK. init registers the app credentials together with a
 * PayResultListener. pay delegates to unicomPay in every case, which parses the JSON order, sets
 * base info and starts a single-mode VAC payment. PayResultListener maps the SDK's flag to a toast
 * and, on flag 1, posts an empty SubmitPay event to the Lua thread. logout chooses the SinaWyx or
 * QQConnectLogin session from ConstantValue.currentLogin.
 */
package com.lanveria.entity.platform;

import android.util.Log;
import android.widget.Toast;

import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.qqconnect.QQConnectLogin;
import com.lanveria.entity.sina.SinaWyx;
import com.lanveria.made.AppActivity;
import com.lanveria.scmj.constant.ConstantValue;
import com.unicom.dcLoader.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class UnicomPlatform extends BasePlatform {


	private static String cpId = "YOUR_UNICOM_CP_ID";
	private static String AppId = "YOUR_UNICOM_APP_ID";
	private static String fid = "YOUR_UNICOM_FID";
	private static String cpCode = "YOUR_UNICOM_CP_CODE";

	private static final String UNCOM_LOG = "联通平台日志:";

	public UnicomPlatform() {
		super();
	}

	@Override
	public void init() {
		// Registers the credentials and a result listener. initSuccess is set right away,
		// without any result from the SDK.
		Utils.getInstances()
				.init(AppActivity.mActivity, AppId, cpCode, cpId,
						"示例公司", "000 000 0000",
						"示例游戏", new PayResultListener());
		initSuccess = true;
	}

	@Override
	public void pay(String payData) {

		// Both branches call unicomPay; a currentPay other than 19 only adds a log line after the
		// payment starts.
		switch (ConstantValue.currentPay) {

		case 19:
			unicomPay(payData);
			break;
		default:
			unicomPay(payData);
			Log.i(UNCOM_LOG, "支付方式错误!");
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
			System.out.println("登出失败");
		}
	}

	public class PayResultListener implements Utils.UnipayPayResultListener {
		@Override
		public void PayResult(String paycode, int flag, int payFlag, String msg) {
			// Flags 1, 2 and 3 give the success, failure-with-message and cancel toasts; any other
			// flag is ignored without feedback.
			switch (flag) {
			case 1:
				Toast.makeText(AppActivity.mActivity, "支付成功！",
						Toast.LENGTH_LONG).show();
				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						// The success event carries an empty string, so Lua receives no order id
						// or paycode from this backend.
						HandMachine.getHandMachine().luaCallEvent("SubmitPay",
								"");
					}
				});
				break;
			case 2:
				Toast.makeText(AppActivity.mActivity, "支付失败！" + msg,
						Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(AppActivity.mActivity, "支付请求已取消！",
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	}

	private void unicomPay(String payData) {
		boolean isSupportVac = true;
		// Read from whatever platform ConstantValue.basePlatform holds, not from this instance.
		// When it is false, otherCode is never read from the JSON.
		boolean isSupportOtherPay = ConstantValue.basePlatform
				.unicomIsExtended();
		String url = "";
		String vacCode = "";
		String otherCode = "";
		String productName = "";
		String amount = "";
		String orderID = "";
		String uid = "";
		// Fields start as empty strings, so after a JSONException part way through, setBaseInfo
		// and pay still run with the values parsed before the missing key.
		try {
			JSONObject json = new JSONObject(payData);
			url = json.getString("url");

			vacCode = json.getString("vacCode");
			if (!isSupportOtherPay) {
				otherCode = "";
			} else {
				otherCode = json.getString("otherCode");
			}
			productName = json.getString("productName");
			amount = json.getString("amount");
			orderID = json.getString("orderID");
			uid = json.getString("uid");
			Log.d(UNCOM_LOG, url);
			Log.d(UNCOM_LOG, vacCode);
			Log.d(UNCOM_LOG, otherCode);
			Log.d(UNCOM_LOG, productName);
			Log.d(UNCOM_LOG, amount);
			Log.d(UNCOM_LOG, orderID);
			Log.d(UNCOM_LOG, uid);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		Utils.getInstances().setBaseInfo(AppActivity.mActivity, isSupportVac,
				isSupportOtherPay, url);
		// A new PayResultListener is passed for each payment, in addition to the one given at
		// init.
		Utils.getInstances().pay(AppActivity.mActivity, vacCode, otherCode,
				productName, amount, orderID, uid, Utils.VacMode.single,
				new PayResultListener());

	}

}
