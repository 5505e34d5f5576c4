/*
 * Routes incoming broadcasts by action. The periodic action shows a tip and schedules the next
 * one. Boot completion reschedules from stored settings, because alarms do not survive a reboot.
 * The one-off match action shows the title and text carried in its extras.
 */
package com.lanveria.scmj.localpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanveria.util.LogUtils;

public class LocalPushReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(final Context context, Intent intent)
	{
		String action = intent.getAction();
		LogUtils.print("LocalPushReceiver onReceive : " + action);
		if (action.equals(LocalPushConstant.START_PUSH))
		{
			LocalPushManager.getInstance(context).showNotifierAndPush();
		} else if (action.equals(Intent.ACTION_BOOT_COMPLETED))
		{
			LocalPushManager.getInstance(context).addNextPush();
		} else if (action.equals("com.lanveria.scmj.localpush.MATCH_START")) {
			LogUtils.print("LocalPushReceiver onReceive : com.lanveria.scmj.localpush.MATCH_START");
			Bundle bundle = intent.getExtras();
			LogUtils.print("extras == null");
			if (bundle != null) {
				LogUtils.print("extras != null");
				String title = bundle.getString("title");
				String content = bundle.getString("content");
				LogUtils.print("LocalPushReceiver onReceive : title = " + title + " content = " + content);
				// A fresh manager is used here instead of the singleton; showOnceNotifier needs
				// only the context.
				LocalPushManager localPushManager = new LocalPushManager(context);
				localPushManager.showOnceNotifier(title, content);
			}
		}
	}
}
