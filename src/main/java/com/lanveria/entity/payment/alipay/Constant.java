/*
 * Holds one server address string as a shared constant.
 */
package com.lanveria.entity.payment.alipay;

public class Constant {

	public static final String server_url = "https://msp.alipay.com/x.htm";
}
