/*
 * Classifies the device's SIM by matching its subscriber ID (IMSI) against fixed prefixes; each
 * check reads the ID afresh through GameActivity's TelephonyManager.
 */
package com.lanveria.entity.common;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lanveria.scmj.GameActivity;

public class SimType {
	
	public static int SMS_DEST_ADDRESS_IS_EMPTY = 1;
	
	public static int SMS_TEXT_IS_EMPTY = 2;
	
	public static int SMS_SUCCESS = 3;
	/**
	 * Any of the three prefixes counts as a match; a null ID makes every check return false.
	 */
	public static boolean isChinaMobile() {
		String imsi=getImsi();
		if(imsi==null)return false;
		return imsi.startsWith("46000")||imsi.startsWith("46002")||imsi.startsWith("46007");
		// 中国移动
	}

	public static boolean isChinaUnicom() {
		String imsi=getImsi();
		if(imsi==null)return false;
		return imsi.startsWith("46001");
		// 中国联通
	}

	public static boolean isChinaTelecom() {
		String imsi=getImsi();
		if(imsi==null)return false;
		return imsi.startsWith("46003");
		// 中国电信
	}
	private static String getImsi() {
		
		TelephonyManager tm = (TelephonyManager) GameActivity.mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		
		// getSubscriberId can return null, for example when no SIM is present, which is why each
		// caller tests for null first.
		return tm.getSubscriberId();
	}
}
