/*
 * Heading data for one submission: time text, a status where 1 means replied, and a flag where 1
 * marks an unread reply that is cleared on tap.
 */
package com.lanveria.customer.service.entity;

/**
 * 回复列表的一组：提交时间、处理状态、是否有未读回复
 */
public class ResponseGroup {
	private String time;
	private int status;
	private int flag;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
