/*
 * Passes push-service broadcasts on to Lua. Action 10001 turns the payload bytes into text, wraps
 * it as JSON under getui_payload and raises the Lua event GetuiPayLoad. Action 10002 wraps the
 * client id under getui_cid and raises GetuiClientId. Both events run on the Lua thread and are
 * dropped when no GameActivity instance exists.
 */
package com.lanveria.scmj.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanveria.entity.core.HandMachine;
import com.lanveria.scmj.GameActivity;
import com.lanveria.util.JsonUtil;

import java.util.TreeMap;

/**
 *	个推消息接受类
 */
public class GetuiReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.i("GeTui-->", "onReceive() action=" + bundle.getInt("action"));
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");
			if (payload != null) {
				// Decoded with the platform's default charset.
				String data = new String(payload);
				Log.i("GeTui-->", "Got PayLoad:" + data);
				TreeMap<String, Object> geTuiStrMap = new TreeMap();
				geTuiStrMap.put("getui_payload", data);
				JsonUtil geTuiStrJson = new JsonUtil(geTuiStrMap);
				final String geTuiStr = geTuiStrJson.toString();
				// Without a running activity the payload is lost, not queued.
				if (GameActivity.mActivity != null) {
					GameActivity.mActivity.runOnLuaThread(new Runnable() {
						@Override
						public void run() {
							HandMachine.getHandMachine().luaCallEvent("GetuiPayLoad",geTuiStr);
						}
					});
				}
			}
			break;
		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			Log.i("GeTui-->", "Got ClientId" + cid);
			// The client id may be null if the extra is missing, and is then sent on as-is.
			System.out.println(cid);
			TreeMap<String, Object> geTuiClientIdMap = new TreeMap();
			geTuiClientIdMap.put("getui_cid", cid);
			JsonUtil geTuiClientIdJson = new JsonUtil(geTuiClientIdMap);
			final String geTuiClientIdStr = geTuiClientIdJson.toString();
			if (GameActivity.mActivity != null) {
				GameActivity.mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						HandMachine.getHandMachine().luaCallEvent("GetuiClientId",geTuiClientIdStr);
					}
				});
			}
			break;
		// Any other action is ignored.
		default:
			break;
		}
	}

}
