/*
 * Fixed numeric codes for package state. getValue gives the number sent to Lua, so these numbers
 * must not change.
 */
package com.lanveria.scmj.download;

/**
 * Package states answered to Lua by getDownloadPackageStatus. The values match the other package
 * answers: installPackage 2 installed / 3 no file, onResume 4 not installed.
 */
public enum PackageStatusType {
	DOWNLOADING(1), INSTALLED(2), NO_DOWNLOAD(3), NO_INSTALL(4);

	private int value;

	private PackageStatusType(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}
}
