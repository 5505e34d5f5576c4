/*
 * Collects a submission's fields through setters; toString serializes them into the JSON body that
 * CommentService POSTs, keyed content, phone, report_type and mail.
 */
package com.lanveria.customer.service.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交给客服的一条意见，toString为提交的json
 */
public class CommentModel {
	private String phone;
	private int reportType;
	private String content;
	private String mail;

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setReportType(int reportType) {
		this.reportType = reportType;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	@Override
	public String toString() {
		JSONObject jo = new JSONObject();
		// JSONObject.put drops a key whose value is null, so unset string fields are simply
		// absent; reportType defaults to 0.
		try {
			jo.put("content", content);
			jo.put("phone", phone);
			jo.put("report_type", reportType);
			jo.put("mail", mail);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo.toString();
	}
}
