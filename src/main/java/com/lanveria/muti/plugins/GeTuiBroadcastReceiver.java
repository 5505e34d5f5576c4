/*
 * Handles push broadcasts by action. Raw-data payloads are only logged. A registration id is
 * forwarded as the client id to the plugin instance held in a static field, which stores it and
 * relays it to the script side. Any exception, including a null extras bundle, is caught and
 * printed, so onReceive never throws.
 */
package com.lanveria.muti.plugins;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanveria.godsdk.core.GodSDK;

public class GeTuiBroadcastReceiver extends BroadcastReceiver {

	public static final String TAG = GeTuiBroadcastReceiver.class.getName();
	
	public GeTuiBroadcastReceiver() {

	}

	public static StringBuilder payloadData = new StringBuilder();


	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String broadcastAction = intent.getAction();
			GodSDK.getInstance().getDebugger().i("----->godsdkHelper onReceive: broadcastAction="
					+ broadcastAction);
			Bundle bundle = intent.getExtras();

			if ("com.lanveria.godsdk.action.GodSDKPush.RECEIVE_RAW_DATA".equals(broadcastAction)) {
				String rawData = bundle.getString("rawData");
				GodSDK.getInstance().getDebugger().i("----->godsdkHelper onReceive: rawDate=" + rawData);

			} else if ("com.lanveria.godsdk.action.GodSDKPush.RECEIVE_REGISTRATION_ID".equals(broadcastAction)) {
				String clientId = bundle.getString("registrationId");
				GodSDK.getInstance().getDebugger().i("----->godsdkHelper onReceive: clientId=" + clientId);
				// The static field is set when a plugin is constructed. If none exists yet, the id
				// is logged and then dropped.
				if (GodGetuiPlugin.godGetuiPlugin != null) {
					GodGetuiPlugin.godGetuiPlugin.sendCid2Lua(clientId);// 发送cid给接入方
					System.out.println("GeTuiBroadcastReceiver, clientId="+clientId);
				}

			}


		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
