/*
 * Int codes for the two service page kinds; COMPLAIN switches ResponseListAdapter's heading label.
 */
package com.lanveria.customer.service.utils;

/**
 * 客服页面类型
 */
public class TabType {
	public static final int COMMENTS = 0;
	public static final int COMPLAIN = 1;
}
