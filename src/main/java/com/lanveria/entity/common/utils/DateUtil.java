/*
 * Calendar and date-string helpers in the local time zone; days compares calendar dates by
 * formatting each one to midnight and parsing it back.
 */
package com.lanveria.entity.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类，日期串为 "yyyy-MM-dd"，时间串为 "yyyy-MM-dd HH:mm:ss"（本地时区）
 */
public class DateUtil {

	public static Calendar setCalendar(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}

	// 后一天
	public static Calendar getAfterDay(Calendar calendar) {
		return getAfterDay(calendar, 1);
	}

	// 后几天，不改动传入的calendar
	public static Calendar getAfterDay(Calendar calendar, int days) {
		Calendar after = (Calendar) calendar.clone();
		after.add(Calendar.DAY_OF_MONTH, days);
		return after;
	}

	public static String getDateString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	// 时间串转毫秒时间戳，格式不对时返回0
	public static long toTimeStamp(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	// 两个日期相隔的天数（按日历日计）
	public static int days(Date start, Date end) {
		long startDay = toTimeStamp(getDateString(start) + " 00:00:00");
		long endDay = toTimeStamp(getDateString(end) + " 00:00:00");
		// Rounding absorbs daylight-saving days of 23 or 25 hours. For example, 2 PM on one day to
		// 9 AM the next gives 1, and the result is negative when end precedes start.
		return (int) Math.round((endDay - startDay) / (24 * 3600 * 1000.0));
	}
}
