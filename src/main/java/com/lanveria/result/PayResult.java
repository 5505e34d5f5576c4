/*
 * Adds a status to a pay order map and sends the whole map to Lua's SubmitPay as a JSON string.
 */
package com.lanveria.result;

import com.lanveria.constant.ConstantValue;
import com.lanveria.entity.core.HandMachine;

import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 支付结果：订单信息加上支付状态，回调给lua (SubmitPay)
 */
public class PayResult {
	public static void paySuccess(TreeMap<String, String> map) {
		submit(ConstantValue.PAY_SUCCESS, map);
	}

	public static void payFailed(TreeMap<String, String> map) {
		submit(ConstantValue.PAY_FAILED, map);
	}

	public static void payCancel(TreeMap<String, String> map) {
		submit(ConstantValue.PAY_CANCEL, map);
	}

	private static void submit(int status, TreeMap<String, String> map) {
		// Writes into the caller's own map, replacing any status already there.
		map.put("status", String.valueOf(status));
		HandMachine.getHandMachine().callLua("SubmitPay", new JSONObject(map).toString());
	}
}
