/*
 * Turns a delay from LocalPushChecker into a single wake-up alarm that broadcasts to
 * LocalPushReceiver, and shows notifications when the receiver calls back. In the periodic cycle,
 * addPush computes the delay, cancels the pending alarm and sets a new one. When that alarm fires,
 * showNotifierAndPush shows a random tip and calls addNextPush, which rebuilds the arguments from
 * LocalPushSettings, so the chain keeps itself going. startTimerTaskOnce sets a one-off alarm
 * under a different action that carries its own title and text.
 */
package com.lanveria.scmj.localpush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanveria.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LocalPushManager
{
	private LocalPushChecker checker;
	private Context context;
	private static LocalPushManager instance;

	public LocalPushManager(Context context)
	{
		checker = new LocalPushChecker(context);
		this.context = context;
	}

	/**
	 * Keeps the Context passed on the first call; the Context argument of every later call is
	 * ignored.
	 */
	public static LocalPushManager getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new LocalPushManager(context);
		}
		return instance;
	}

	private void showNotifier()
	{
		LocalPushNotifier notify = new LocalPushNotifier();
		notify.showNotify(context);
	}

	private void startTimerTask(long nextPushTime) // 单位毫秒
	{
		LogUtils.print("next push time = " + nextPushTime);
		// A zero or negative delay, including PushInfo's -1 default, sets no alarm.
		if (nextPushTime > 0)
		{
			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// cancelAlarm builds an Intent with the same action, the same class and request code
			// 0, so that it matches this PendingIntent.
			Intent i = new Intent(LocalPushConstant.START_PUSH);
			i.setClass(context, LocalPushReceiver.class);
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, i,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			// nextPushTime is in milliseconds here and is added to wall-clock time; RTC_WAKEUP
			// wakes the device when the alarm fires.
			alarmManager.set(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis() + nextPushTime, pi);
			Log.d(LocalPushConstant.LOCAL_PUSH, "start timer task " + LocalPushConstant.START_PUSH + " after " + nextPushTime + "seconds");
		}
	}

	public void addNextPush() // 添加下次推送
	{
		int mid = LocalPushSettings.getInstance(context).getMid();
		long newUserRegTime = LocalPushSettings.getInstance(context).getNewUserRegTime();
		long lastLoginTime = LocalPushSettings.getInstance(context).getLastLoginTime();
		// Passing 0 sends getPushInfo down the returning-user path. Because the stored mid is
		// passed back in, it matches and only the same registration time is rewritten.
		addPush(mid, 0, newUserRegTime, lastLoginTime);
	}

	public void addPush(int mid, int isNewUser, long regTime, long lastLoginTime) // 计算下次推送时间并重新设置定时任务
	{
		LocalPushChecker.PushInfo pushInfo = checker.getPushInfo(mid, isNewUser, regTime, lastLoginTime);
		if (pushInfo != null)
		{
			SimpleDateFormat sd = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			Date nextPushTimeDate = new Date(System.currentTimeMillis() + pushInfo.nextPushTime);
			LogUtils.print("isNewUser:" + isNewUser + ", push delayTime : " + pushInfo.nextPushTime
					+ ", 推送时间为:" + sd.format(nextPushTimeDate)
					+ ", 注册时间是：" + sd.format(new Date(regTime)) + ", mid:" + mid);
			// Cancelling before setting makes sure an earlier periodic alarm does not stay pending
			// alongside the new one.
			cancelAlarm();
			startTimerTask(pushInfo.nextPushTime);
		}
	}

	public void cancelAlarm()
	{
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(LocalPushConstant.START_PUSH);
		intent.setClass(context, LocalPushReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		alarmManager.cancel(sender);
	}

	public void showNotifierAndPush()
	{
		showNotifier();  // 先显示通知，在添加下一次推送
		addNextPush();// 在推送通知之后再添加定时任务
	}

	//定点推送新用户推送消息
	public void showOnceNotifier(String title,String content)
	{
		LogUtils.print("LocalPush showOnceNotifier " +  title + content);
		LocalPushNotifier notify = new LocalPushNotifier();
		notify.showNotify(context, title, content);
	}

	/**
	 * 定点本地推送
	 */
	public void startTimerTaskOnce(int nextPushTime,String title,String content) // 单位秒
	{
		LogUtils.print("match push time(s) = " + nextPushTime);
		if (nextPushTime > 0)
		{
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent i = new Intent("com.lanveria.scmj.localpush.MATCH_START");
			i.setClass(context, LocalPushReceiver.class);
			i.putExtra("title",title);
			i.putExtra("content",content);
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, i,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			Calendar calendar= Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			// Unlike startTimerTask's milliseconds, nextPushTime here is in seconds, added to the
			// current time through Calendar.
			calendar.add(Calendar.SECOND, nextPushTime);
			alarmManager.set(AlarmManager.RTC_WAKEUP,
					calendar.getTimeInMillis(), pi);
			LogUtils.print("start timer task " + "com.lanveria.scmj.localpush.MATCH_START" + " after " + nextPushTime + " seconds");
		}
	}
}
