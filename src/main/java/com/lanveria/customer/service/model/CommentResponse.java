/*
 * Read-only view over one JSON object from the comment list. Every getter uses an opt method, so a
 * missing key yields an empty string or 0 instead of throwing.
 */
package com.lanveria.customer.service.model;

import org.json.JSONObject;

/**
 * 服务器返回的一条意见及其回复
 */
public class CommentResponse {
	private final JSONObject jo;

	public CommentResponse(JSONObject jo) {
		this.jo = jo;
	}

	public String getTime() {
		return jo.optString("time");
	}

	public String getValue() {
		return jo.optString("value");
	}

	public int getQuestionId() {
		return jo.optInt("question_id");
	}

	public String getHtml() {
		return jo.optString("html");
	}

	public String getId() {
		return jo.optString("id");
	}

	public String getReply() {
		return jo.optString("reply");
	}

	public int getStatus() {
		return jo.optInt("status");
	}

	public int getFlag() {
		return jo.optInt("flag");
	}
}
