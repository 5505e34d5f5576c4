/*
 * Reads the HttpPost parameter from HandMachine, posts its params as form fields on a background
 * thread, and always answers Lua under the same key, even when parsing or the request fails.
 */
package com.lanveria.made;

import com.lanveria.entity.core.HandMachine;
import com.lanveria.scmj.GameActivity;
import com.lanveria.util.GlobalUtils;
import com.lanveria.util.HttpUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * lua 为 "HttpPost" 放的参数 {"requestID":id,"requestUrl":"...","params":{表单字段}}：
 * 在子线程把表单 POST 到 requestUrl，结果交给 lua 的 "HttpPost"：
 * {"requestID":id,"result":1,"content":"..."}，失败时 result 为0且没有 content。
 */
public class AppHttpPost {
	private static final String LUA_KEY = "HttpPost";

	public void Execute() {
		// Read on the calling thread before the worker thread starts.
		final String data = HandMachine.getHandMachine().getParm(LUA_KEY);
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject reply = new JSONObject();
				try {
					JSONObject parm = new JSONObject(data);
					// requestID is set first, so a later failure still tells Lua which request it
					// was; it defaults to 0.
					reply.put("requestID", parm.optInt("requestID", 0));
					List<BasicNameValuePair> fields = new ArrayList<BasicNameValuePair>();
					JSONObject params = parm.optJSONObject("params");
					if (params != null) {
						for (Iterator<String> keys = params.keys(); keys.hasNext();) {
							String name = keys.next();
							// Every value is sent as text through optString, so numbers and nested
							// objects are stringified.
							fields.add(new BasicNameValuePair(name, params.optString(name)));
						}
					}
					String content = HttpUtil.SendAndWaitResponse(GameActivity.mActivity, fields, parm.optString("requestUrl"));
					reply.put("content", content);
					// A null content means failure; put with null drops the content key, which
					// matches result 0.
					reply.put("result", content != null ? 1 : 0);
				} catch (Exception e) {
					// After an exception, the reply may hold only requestID and have no result
					// key.
					e.printStackTrace();
				}
				GlobalUtils.commonToCallLua(LUA_KEY, reply.toString());
			}
		}).start();
	}
}
