/*
 * Builds and posts the game's local notification; tapping it opens the Game activity.
 * showNotify(Context) picks a random text from LocalPushConstant.TIPS, uses the app name as title,
 * and hands off to the three-argument form. Every notification uses NOTIFY_ID, so a new one
 * replaces whichever is still shown.
 */
package com.lanveria.scmj.localpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lanveria.constant.GlobalData;
import com.lanveria.scmj.Game;
import com.lanveria.scmj.R;
import com.lanveria.util.CommonUtils;

import java.util.Random;

public class LocalPushNotifier
{
	private static final int NOTIFY_ID = 1785432;

	public LocalPushNotifier()
	{
	}

	/**
	 * Reduces a non-negative random int modulo the array length to get an index; an empty array
	 * would throw ArithmeticException.
	 */
	private String getTipsRandom(String[] tips)
	{
		Random r = new Random();
		int i = r.nextInt(Integer.MAX_VALUE);
		i = i % tips.length;
		return tips[i];
	}

	@Deprecated
	public void cancelNotify(Context context)
	{
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(NOTIFY_ID);
	}

	public void showNotify(Context context)
	{
		String content = getTipsRandom(LocalPushConstant.TIPS);
		showNotify(context, CommonUtils.getAppName(context), content);
	}

	public void showNotify(Context context, String title, String content)
	{
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent();
		intent.setClass(context, Game.class);
		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this intent before the new one
		// is created.
		PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder mBuilder;
		// From Android 8.0 a notification needs a channel id, here GlobalData.appid. The channel is
		// created here too, since an alarm can start the process without GameActivity.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelID = GlobalData.appid;
			// Creating a channel that already exists with the same values has no effect, so this
			// runs on every notify without changing the channel.
			mNotificationManager.createNotificationChannel(new NotificationChannel(channelID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			mBuilder = new Notification.Builder(context, channelID);
		} else {
			mBuilder = new Notification.Builder(context);
		}
		mBuilder.setContentInfo(content);
		mBuilder.setContentText(content);
		mBuilder.setContentTitle(title);
		mBuilder.setSmallIcon(R.drawable.push);
		mBuilder.setContentIntent(mPendingIntent);
		mBuilder.setAutoCancel(true);

		// After building, the icon, default sound and auto-cancel flag are also set directly on
		// the Notification fields.
		Notification notification = mBuilder.getNotification();
		notification.icon = R.drawable.push;
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.audioStreamType = -1;

		notification.tickerText = content;
		mNotificationManager.notify(NOTIFY_ID, notification);
	}
}
