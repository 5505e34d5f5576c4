/*
 * Exposes two methods to page JavaScript that forward WebView messages to the Lua function
 * onWebViewCall, either wrapped as a type and msg JSON object or passed through unchanged.
 */
package com.lanveria.scmj.page;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.lanveria.util.GlobalUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WebviewJsInterFace {
	private String TAG = "WebviewJsInterFace";

	@JavascriptInterface()
	public void callback(int i, String s) {
		Log.v("WebHandler", "callback" + i + "  " + s);
		JSONObject json = new JSONObject();
		// A JSONException is only printed, and the object is still sent with whatever fields were
		// put.
		try {
			json.put("type", i);
			json.put("msg", s);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		GlobalUtils.commonToCallLua("onWebViewCall", json.toString());
	}
	
	@JavascriptInterface()
	public void onWebViewCall(String data) {
		Log.d(TAG, "--------onWebViewCall:" + data);
		GlobalUtils.commonToCallLua("onWebViewCall", data);
	}
}
