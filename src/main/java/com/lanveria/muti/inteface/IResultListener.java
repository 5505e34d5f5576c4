/*
 * Carries an SDK result back to the caller through onResult. Setters adjust the flags on a Result,
 * and initResultMap copies those flags into the string map that goes on to Lua.
 */
package com.lanveria.muti.inteface;

import java.util.HashMap;

/**
 * 插件结果回调：登录、支付、分享等结果以 Result 交回调用方
 */
public interface IResultListener {

	void onResult(Result result);

	class Result {

		private String key;

		private int id;

		private boolean success;

		private boolean cancel = false;

		private String message;

		private boolean tipable = true;

		private boolean backToLua = true;

		/**
		 * Created once per Result, and getResultMap always returns this same map, so callers may
		 * add extra keys to it.
		 */
		private ResultMap<String, String> resultMap = new ResultMap<String, String>();

		public Result(String key, int id, boolean success, String message) {
			this.key = key;
			this.id = id;
			this.success = success;
			this.message = message;
		}

		public String getKey() {
			return key;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public void setSuccess(boolean success) {
			this.success = success;
		}

		public void setCancel(boolean cancel) {
			this.cancel = cancel;
		}

		public boolean isTipable() {
			return tipable;
		}

		public void setTipable(boolean tipable) {
			this.tipable = tipable;
		}

		public boolean isBackToLua() {
			return backToLua;
		}

		public void setBackToLua(boolean backToLua) {
			this.backToLua = backToLua;
		}

		public ResultMap<String, String> getResultMap() {
			return resultMap;
		}

		/**
		 * 把结果状态写入结果集，随结果集一起交给lua：status 1成功 0失败，cancel 1取消
		 */
		public void initResultMap() {
			// Takes a snapshot of the current fields, so call it after the last setter; calling it
			// again overwrites the four keys. For example, success false, cancel true and id 3
			// give status "0", cancel "1" and id "3".
			resultMap.put("status", success ? "1" : "0");
			resultMap.put("cancel", cancel ? "1" : "0");
			resultMap.put("msg", message);
			resultMap.put("id", String.valueOf(id));
		}

		/**
		 * A plain HashMap subclass, so keys are unordered and null values, such as a null message,
		 * are allowed.
		 */
		public static class ResultMap<K, V> extends HashMap<K, V> {
		}
	}
}
