/*
 * Integer flags: a zero base value and two request codes offset from it.
 */
package com.lanveria.entity.payment.alipay;

public final class AlixId {
	/* 一些标志*/
	public static final int BASE_ID = 0;	// 基数
	public static final int RQF_PAY = BASE_ID + 1;
	public static final int RQF_INSTALL_CHECK = BASE_ID + 2;
}
