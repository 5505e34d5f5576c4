/*
 * Numbers the kinds of resources that callers pass as plain ints, converting both ways.
 */
package com.lanveria.scmj.download;

public enum DownloadType {
	FACE(1), SOUND(2), FRIEND_ANIM(3), PLAYCARD_ANIM(4), MAP4(5),IMAGE(6);

	private int value;

	private DownloadType(int value) {
		this.value = value;
	}

	/**
	 * Maps 1 to 6 to a constant and any other number to null, which DownloadManager lookups treat
	 * as an unregistered type.
	 */
	public static DownloadType valueOf(int value) {
		switch (value) {
		case 1:
			return FACE;
		case 2:
			return SOUND;
		case 3:
			return FRIEND_ANIM;
		case 4:
			return PLAYCARD_ANIM;
		case 5:
			return MAP4;
		case 6:
			return IMAGE;
		default:
			return null;
		}
	}

	public int getValue() {
		return this.value;
	}
}
