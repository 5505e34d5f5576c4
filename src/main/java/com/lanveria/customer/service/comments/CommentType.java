/*
 * Maps the four comment categories between the int sent to the server and the label shown in the
 * type field; both lookups fall back to EXCEPTION.
 */
package com.lanveria.customer.service.comments;

/**
 * 意见类型：value提交给服务器，text显示在类型栏；未选或不认识的类型为EXCEPTION
 */
public enum CommentType {
	EXCEPTION(0, "游戏异常"), PAY(1, "充值问题"), ACCOUNT(2, "账号问题"), ADVICE(3, "意见建议");

	private final int value;
	private final String text;

	CommentType(int value, String text) {
		this.value = value;
		this.text = text;
	}

	public int getValue() {
		return value;
	}

	@Override
	public String toString() {
		return text;
	}

	public static CommentType fromValue(int value) {
		for (CommentType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return EXCEPTION;
	}

	/**
	 * Matches the exact label text, so a blank or edited field yields EXCEPTION.
	 */
	public static CommentType fromText(String text) {
		for (CommentType type : values()) {
			if (type.text.equals(text)) {
				return type;
			}
		}
		return EXCEPTION;
	}
}
