/*
 * Reports a payment outcome to Lua by calling SubmitPay with a JSON object of payType and result,
 * built from a TreeMap whose keys stay sorted.
 */
package com.lanveria.entity.payment.utils;

import com.lanveria.entity.core.HandMachine;
import com.lanveria.util.JsonUtil;

import java.util.TreeMap;

/**
 * 支付结果回调给lua (SubmitPay)
 */
public class PayResult {
	/**
	 * @param status  0 成功, -1 失败, -2 取消
	 * @param payType 支付方式
	 */
	public static void submitPay(int status, int payType) {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("payType", payType);
		map.put("result", status);
		HandMachine.getHandMachine().callLua("SubmitPay", new JsonUtil(map).toString());
	}
}
