/*
 * Each payment method implements pay, which receives the platform's payment parameter string.
 */
package com.lanveria.entity.payment;

/**
 * 支付基类：各支付方式按平台传入的支付参数发起支付
 */
public abstract class BasePay {
	public abstract void pay(String payParam);
}
