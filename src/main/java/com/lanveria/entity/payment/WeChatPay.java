/*
 * Turns server-supplied payment fields into a WeChat PayReq and hands it to the WeChat app through
 * IWXAPI. pay forwards the JSON to sendPayReq, which stores appId in the static APPID and creates
 * an API object bound to AppActivity.mActivity and that id. The request is sent only after
 * isSupportWeChatPay accepts the installed app. No PayResult is reported in this class.
 */
package com.lanveria.entity.payment;

import android.annotation.SuppressLint;

import com.lanveria.entity.common.utils.UtilTool;
import com.lanveria.made.AppActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class WeChatPay extends BasePay {
	
	private static WeChatPay instance;
	
	private IWXAPI api;
	
	public static final int PMODE = 0x00ab;
	
	public static final int MSG_GET_PAY_PARAMS_SUCCESSED = 1003;
	public static final int MSG_GET_PAY_PARAMS_FAILED = 1004;
	
	//=====================  微信支付参数   ===================
	public static String APPID = null;
	
	
	public static WeChatPay getInstance() {
		if (instance == null) {
			instance = new WeChatPay();
		}
		return instance;
	}
	
	private WeChatPay(){}
	
	@Override
	public void pay(String payParam){
		System.out.println("Wechat Payment pay");
		
		sendPayReq(payParam);
	}
	
	private void sendPayReq(String orderData) {
		try {
			JSONObject jsonObj = new JSONObject(orderData);
			
			// APPID is static and overwritten by every request, so it holds the last appId
			// received, or an empty string when the key is absent.
			APPID = jsonObj.optString("appId");
	    	
			String partnerId = jsonObj.optString("partnerId");
			String nonceStr = jsonObj.optString("nonceStr");
			String packageValue = jsonObj.optString("package");
	    	String prepayId = jsonObj.optString("prepayId");
	    	String timeStamp = jsonObj.optString("timeStamp");
	    	String sign = jsonObj.optString("sign");
	    	
	    	PayReq req = new PayReq();
			req.appId			= APPID;
			req.partnerId		= partnerId;
			req.prepayId		= prepayId;
			req.nonceStr		= nonceStr;
			req.timeStamp		= timeStamp;
			req.packageValue	= packageValue;
			req.sign			= sign;
			
			// A new API object is created for each request and registered with the current APPID
			// just before sendReq.
			api = WXAPIFactory.createWXAPI(AppActivity.mActivity, APPID);
			
			if(isSupportWeChatPay(api)){
				// 将该app注册到微信
				api.registerApp(APPID);

				api.sendReq(req);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * The request needs both an installed app and a reported API level at or above the fixed
	 * threshold. Either failure shows its own toast and returns false, so nothing is sent.
	 */
	private boolean isSupportWeChatPay(IWXAPI api){
		boolean isSupported = true;
    	boolean isPaySupported = api.isWXAppInstalled();
    	if(isPaySupported){
    		boolean isVersionPaySupported = api.getWXAppSupportAPI() >= 570425345;
    		if(isVersionPaySupported){
    			isSupported = true;
    		}else{
    			isSupported = false;
        		UtilTool.showToast("\u5f53\u524d\u5b89\u88c5\u5fae\u4fe1\u7248\u672c\u4e0d\u652f\u6301\u652f\u4ed8");
    		}
    	}else{
    		isSupported = false;
    		UtilTool.showToast("\u672a\u5b89\u88c5\u5fae\u4fe1");
    	}
    	
		return isSupported;
	}
	
	/**
	 * Parses a prepay reply. errCode stays -1 for null or empty content, or when any of the three
	 * keys fails to parse.
	 */
	private static class GetPrepayIdResult {

		private static final int ERROR = -1;
		public String prepayId;
		public int errCode = ERROR;
		public String errMsg;

		public GetPrepayIdResult(String content) {
			parseFrom(content);
		}

		/**
		 * 解析请求返回的json值
		 */
		private void parseFrom(String content) {
			if (content != null && content.length() > 0) {
				try {
					JSONObject json = new JSONObject(content);
					prepayId = json.getString("prepayid");
					errCode = json.getInt("errcode");
					errMsg = json.getString("errmsg");
				} catch (Exception e) {
					e.printStackTrace();
					// Keys are read in order, so a reply holding "prepayid" but no "errcode" keeps
					// prepayId set while errCode falls back to -1.
					errCode = ERROR;
				}
			} else {
				errCode = ERROR;
			}
		}

	}
	
}
