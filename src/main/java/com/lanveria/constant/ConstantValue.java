/*
 * Shared payment constants: request parameter names, a pay-type code, and the result codes 0, -1
 * and -2 that match the status PayResult.submitPay reports.
 */
package com.lanveria.constant;

/**
 * 支付用到的参数名和状态
 */
public class ConstantValue {
    public static final String PARAM_ORDER = "order";
    public static final String PARAM_HTTP_PAY_PAMOUNT = "pamount";
    public static final String PAYMENT_NUM = "payment_num";
    // 天翼支付
    public static final int TELECOM_PAY = 117;

    public static final int PAY_SUCCESS = 0;
    public static final int PAY_FAILED = -1;
    public static final int PAY_CANCEL = -2;
}
