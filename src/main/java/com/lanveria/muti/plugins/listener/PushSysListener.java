/*
 * Push callback. The registration id goes to the plugin's sendCid2Lua to reach Lua, while raw
 * pass-through data is only written to the GodSDK debug log.
 */
package com.lanveria.muti.plugins.listener;

import android.app.Activity;

import com.lanveria.godsdk.callback.PushListener;
import com.lanveria.godsdk.core.GodSDK;
import com.lanveria.muti.plugins.GodGetuiPlugin;

/**
 * 推送回调：收到的 clientId 交给插件发给lua，透传数据只记日志
 */
public class PushSysListener implements PushListener {
	private GodGetuiPlugin mGodGetuiPlugin;

	public PushSysListener(Activity activity, GodGetuiPlugin plugin) {
		mGodGetuiPlugin = plugin;
	}

	@Override
	public void onReceiveRegistrationId(String registrationId) {
		// Uses the plugin given to the constructor, so that plugin must not be null.
		mGodGetuiPlugin.sendCid2Lua(registrationId);
	}

	@Override
	public void onReceiveRawData(String rawData) {
		GodSDK.getInstance().getDebugger().i("PushSysListener rawData=" + rawData);
	}
}
