/*
 * Keeps the local push state in a private SharedPreferences file: the current user's mid,
 * registration time, last login time and a login counter. Access goes through a lazily created
 * singleton. Each setter commits synchronously, so values written by LocalPushChecker are stored
 * before the next alarm reads them.
 */
package com.lanveria.scmj.localpush;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalPushSettings
{
	private static final String NAME = "push_settings";
	private static final String KEY_USER_MID = "user_mid";
	private static final String KEY_NEW_USER_REG_TIME = "new_user_reg_time";
	private static final String KEY_LOGIN_TIMES = "login_times"; // 用户登陆次数纪录
	private static final String KEY_LAST_LOGIN_TIME = "last_login_time"; // 用户上次自动登陆时间纪录

	private SharedPreferences preferences;
	private static LocalPushSettings instance;

	public LocalPushSettings(Context context)
	{
		preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The preferences come from the first Context passed; the Context argument of every later call
	 * is ignored.
	 */
	public static LocalPushSettings getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new LocalPushSettings(context);
		}
		return instance;
	}

	/**
	 * The read and the write both run under the instance lock, so concurrent calls on this
	 * instance do not lose increments.
	 */
	public synchronized void addLoginTimes()
	{
		long loginTimes = getLoginTimes();
		SharedPreferences.Editor e = getEditor();
		e.putLong(KEY_LOGIN_TIMES, loginTimes + 1).commit();
	}

	public SharedPreferences.Editor getEditor()
	{
		return preferences.edit();
	}

	/**
	 * -1 means no value has been stored yet, whereas mid and the login count default to 0.
	 */
	public synchronized long getLastLoginTime()
	{
		return preferences.getLong(KEY_LAST_LOGIN_TIME, -1);
	}

	public synchronized long getLoginTimes()
	{
		return preferences.getLong(KEY_LOGIN_TIMES, 0);
	}

	public synchronized int getMid()
	{
		return preferences.getInt(KEY_USER_MID, 0);
	}

	public synchronized long getNewUserRegTime()
	{
		return preferences.getLong(KEY_NEW_USER_REG_TIME, -1);
	}

	/**
	 * Every call also increments the login counter, even when the stored time does not change.
	 */
	public synchronized void setLastLoginTime(long lastLoginTime)
	{
		SharedPreferences.Editor e = getEditor();
		e.putLong(KEY_LAST_LOGIN_TIME, lastLoginTime).commit();
		addLoginTimes();
	}

	public synchronized void setMid(int mid)
	{
		SharedPreferences.Editor e = getEditor();
		e.putInt(KEY_USER_MID, mid).commit();
	}

	public synchronized void setNewUserRegTime(long regTime)
	{
		SharedPreferences.Editor e = getEditor();
		e.putLong(KEY_NEW_USER_REG_TIME, regTime).commit();
	}
}
