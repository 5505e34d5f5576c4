/*
 * Turns GodSDK in-app payment results into IResultListener.Result objects and passes them to the
 * plugin's payCallback. Each result is labelled "MutiPay" and carries the plugin's current pay id.
 * The payment mode is put into the result map on both success and failure. On success, any
 * purchase data and signature found in the status extras are added as well.
 */
package com.lanveria.muti.plugins.listener;

import android.app.Activity;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.IAPListener;
import com.lanveria.godsdk.core.GodSDK;
import com.lanveria.muti.inteface.IResultListener;
import com.lanveria.muti.plugins.GodSDKPlugin;

import java.util.Map;

public class PaySysListener implements IAPListener {
	private static final String TAG = "com.lanveria.muti.plugins.listener.PaySysListener";

	private Activity mActivity;
	private GodSDKPlugin mGodSdkPlugin;

	public PaySysListener(Activity activity, GodSDKPlugin plugin) {
		mActivity = activity;
		mGodSdkPlugin = plugin;
	}

	@Override
	public void onPayFailed(CallbackStatus status, String pmode) {
		GodSDK.getInstance().getDebugger().i("支付失败 pmode = " + pmode + status);
		// The SDK status message is used both as the constructor text and as the result message.
		String msg = status.getMsg();
		IResultListener.Result result = new IResultListener.Result(
				"MutiPay", mGodSdkPlugin.getPayId(),
				false, msg);
		result.setMessage(msg);
		result.getResultMap().put("pmode", pmode);
		mGodSdkPlugin.payCallback(result);
	}

	@Override
	public void onPaySuccess(CallbackStatus status, String pmode) {
		GodSDK.getInstance().getDebugger().i("支付成功 pmode = " + pmode + status);
		// The result is created as failed and then switched to success. The map entries below are
		// added before it is sent.
		IResultListener.Result result = new IResultListener.Result(
				"MutiPay", mGodSdkPlugin.getPayId(),
				false, "支付成功");
		result.setMessage("支付成功");
		result.setSuccess(true);
		result.getResultMap().put("pmode", pmode);
		Map map = status.getExtras();
		// When extras are present, both keys are copied. Either value is null if the key is absent
		// from the map.
		if (map != null) { // GP支付
			String inAppPurchaseData = (String) map.get("inAppPurchaseData");
			String inAppDataSignature = (String) map.get("inAppDataSignature");
			result.getResultMap().put("inAppPurchaseData", inAppPurchaseData);
			result.getResultMap().put("inAppDataSignature", inAppDataSignature);
		} 
		mGodSdkPlugin.payCallback(result);
	}
}
