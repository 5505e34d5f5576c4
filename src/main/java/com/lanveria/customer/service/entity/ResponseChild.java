/*
 * Plain data holder for one submission's detail as strings; ResponseListAdapter shows value as the
 * question and reply as the answer.
 */
package com.lanveria.customer.service.entity;

/**
 * 回复列表的内容：玩家提交的问题和客服的回复
 */
public class ResponseChild {
	private String value;
	private String questionId;
	private String time;
	private String html;
	private String id;
	private String reply;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Stored as a string, while CommentResponse exposes question_id as an int.
	 */
	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}
}
