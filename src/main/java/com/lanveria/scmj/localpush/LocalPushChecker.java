/*
 * Works out how long to wait before the next local push for a user, and stores that user's mid,
 * registration time and login time in LocalPushSettings. getPushInfo takes one of three paths. A
 * new user gets the first time slot on the day after registering. A returning user still inside
 * the schedule window gets the earliest slot in pushTimeMap that has not yet passed. Anyone past
 * the last slot gets the fixed evening time on the date NORMAL_TIME_INTERVAL days from now. The
 * delay in milliseconds goes back in PushInfo, and LocalPushManager turns it into an alarm.
 */
package com.lanveria.scmj.localpush;

import android.content.Context;

import com.lanveria.entity.common.utils.DateUtil;
import com.lanveria.util.LogUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class LocalPushChecker
{
	/**
	 * Result of getPushInfo; only nextPushTime is written there, and it keeps its -1 default when
	 * nothing sets it, which LocalPushManager.startTimerTask takes to mean no alarm.
	 */
	public static class PushInfo // 统计推送所需信息
	{
		public boolean isNewUser = false;
		public long nextPushTime = -1;
		public boolean isThirdDay = false;
	}

	/**
	 * The leading space matters: this text is appended straight to the date string from
	 * DateUtil.getDateString before DateUtil.toTimeStamp parses the whole value.
	 */
	private static final String NORMAL_TIME = " 21:00:00";// 正式版，周期性推动时间
	private static final int NORMAL_TIME_INTERVAL = 2; // 正式版，无限制推送时的时间间隔，单位 天

	/**
	 * Entries are split on commas without trimming, so each time has to keep its own leading
	 * space, as NORMAL_TIME does.
	 */
	private static final HashMap<Integer, String> pushTimeMap = new HashMap<Integer, String>(){{
		//第一个key代表新用户注册第时间间隔天数，value代表在该天要推送的小时，分钟，秒计小时用24进制，时间之间用， 进行分隔如21:00,22:10第一次21:00 第二次22:10
		put(1, " 12:20:00, 20:30:00");
		put(2, " 12:20:00, 21:30:00");
	}};// 新用户推送时间表
	/**
	 * getPushInfo treats the last element as the final scheduled day, so keep it in ascending
	 * order and make each element a key of pushTimeMap; otherwise get(...).split throws
	 * NullPointerException.
	 */
	public static final  int[] DAY_ARR = new int[]{1, 2};      // 新用户推送时间表中第几天推送 （第几天与pushTimeMap中的key相对应)
	private Context context;

	public LocalPushChecker(Context context)
	{
		this.context = context;
	}

	public PushInfo getPushInfo(int mid, int isNewUser, long regTime, long lastLoginTime)
	{
		int lastMid = 0;
		PushInfo pushInfo = new PushInfo();

		// isNewUser is an int flag: only 1 takes the new-user path, and any other value is handled
		// as a returning user.
		if (isNewUser == 1)
		{
			LocalPushSettings.getInstance(context).setNewUserRegTime(regTime);
			LocalPushSettings.getInstance(context).setLastLoginTime(lastLoginTime);
			LocalPushSettings.getInstance(context).setMid(mid);
			//新用户第一次注册 按照推送时间表 推送
			String pushDayTime = pushTimeMap.get(DAY_ARR[0]).split(",")[0];
			Calendar regCalendar = DateUtil.setCalendar(new Date(regTime));
			Calendar cal = DateUtil.getAfterDay(regCalendar);
			String pushDay = DateUtil.getDateString(cal.getTime()); //  新注册用户第二天
			//推到时间戳
			long pushTime = DateUtil.toTimeStamp(pushDay + pushDayTime);
			LogUtils.d(LocalPushConstant.LOCAL_PUSH,
					"新用户推送时间：" + pushDay + " " + pushDayTime );
			// This delay counts from regTime, not from now; for example, registering at 18:00 with
			// a 12:20 first slot the next day gives 18h20m in milliseconds.
			pushInfo.nextPushTime = pushTime - regTime;
			return pushInfo;
		} else// 老用户
		{
			lastMid = LocalPushSettings.getInstance(context).getMid();

			// For the same user as the one stored, only the registration time is refreshed. A
			// different user replaces all three stored values, and setLastLoginTime also
			// increments the login counter.
			if (mid == lastMid)
			{
				LocalPushSettings.getInstance(context).setNewUserRegTime(regTime);
			} else
			{
				LocalPushSettings.getInstance(context).setMid(mid);
				LocalPushSettings.getInstance(context).setNewUserRegTime(regTime);
				LocalPushSettings.getInstance(context).setLastLoginTime(lastLoginTime);
			}
		}
		LogUtils.d(LocalPushConstant.LOCAL_PUSH, "regTime:" + regTime + ", 是否是上一次用户："
				+ (mid == lastMid));
        //获取注册时间
        Calendar calendar = DateUtil.setCalendar(new Date(regTime));
		//判断当前时间是否已超过推送时间表的最后推送时间，超过则走正式版的周期性推送逻辑
		// 当当前时间小于支持推送时间周期的结束时间 走相应推送时间表中的定点推送
		String[] pushTimes = pushTimeMap.get(DAY_ARR[DAY_ARR.length-1]).split(",");
		String pushEdTime = pushTimes[pushTimes.length - 1];
		// End of the schedule window: the last time of the last day in DAY_ARR, counted from the
		// registration date. With the table shown, that is registration day plus 2 at 21:30.
		long pushEdStamp = DateUtil.toTimeStamp(DateUtil.getDateString(DateUtil.getAfterDay(calendar,DAY_ARR[DAY_ARR.length-1]).getTime()) + pushEdTime);   // 时间成推送表的最后的推送时间
		LogUtils.d(LocalPushConstant.LOCAL_PUSH, "是否是常规用户：" + (System.currentTimeMillis() > pushEdStamp));
		//推到时间戳
		long pushTime = 0;
        if (System.currentTimeMillis() <= pushEdStamp)
        {
			int intervalDay = DateUtil.days(new Date(regTime),new Date(System.currentTimeMillis())); // 注册第几天
        	int[] cDay = new int[2];   //取前后几天
            int num=0;
            for(int i = 0;i < DAY_ARR.length;i++){
                   if(intervalDay <= DAY_ARR[i] &&(intervalDay+1)>= DAY_ARR[i]){
           	        LogUtils.print("第"+i+"个数是："+DAY_ARR[i]);
                       cDay[num] = i;
                       num++;
                   }
            }
            // Walks the days in table order and the times within each day, and returns the first
            // slot at or after now as a delay from now. For example, at 15:00 on day 1 the 12:20
            // slot is skipped and 20:30 is returned.
            for (int i = 0; i < 2; i++){
            	//该用户限制推送时间戳内的推送时间
        		String[] dayPushTimes = pushTimeMap.get(DAY_ARR[i]).split(",");
        		for(int j = 0;j < dayPushTimes.length;j++){
        			Calendar regCalendar = DateUtil.setCalendar(new Date(regTime));
        			Calendar cal = DateUtil.getAfterDay(regCalendar,DAY_ARR[i]);
        			String pushDayTime = dayPushTimes[j] ;
        			String pushDay = DateUtil.getDateString(cal.getTime());
        			//推到时间戳
        			pushTime =  DateUtil.toTimeStamp(pushDay+pushDayTime);
        			//取第一个不早于当前时间的推送时间
        			if(pushTime >= System.currentTimeMillis()){
        				 pushInfo.nextPushTime = pushTime - System.currentTimeMillis();
        				 return pushInfo;
        			}
        		}
            }
            return pushInfo;
        } else
        {
			// After the window the schedule no longer depends on registration: the delay runs from
			// now to NORMAL_TIME on the date getAfterDay gives for today plus
			// NORMAL_TIME_INTERVAL.
			Date pushDate = DateUtil.getAfterDay(DateUtil.setCalendar(new Date()),
					NORMAL_TIME_INTERVAL).getTime();
            long nextPushTime = DateUtil.toTimeStamp(DateUtil.getDateString(pushDate)
                    + NORMAL_TIME) - System.currentTimeMillis();
            pushInfo.nextPushTime = nextPushTime;
        }
		return pushInfo;
	}
}
