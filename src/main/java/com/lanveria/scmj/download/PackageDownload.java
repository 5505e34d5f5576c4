/*
 * Tracks one downloadable app package: its file name, its location under inner storage, and a
 * loading flag set by the caller.
 */
package com.lanveria.scmj.download;

import com.lanveria.engine.made.SystemInfo;

import java.io.File;

/**
 * An app package (resName is its package name) downloaded as resName.apk into the app's own
 * apk directory.
 */
public class PackageDownload extends BaseDownload {

	// 标识当前安装包是否正在下载
	private boolean isLoading = false;

	public PackageDownload() {
		super();
	}

	public String getFullName() {
		return resName + ".apk";
	}

	@Override
	public String getSDPathDir() {
		return SystemInfo.getInnerStoragePath() + File.separator + "apk";
	}

	@Override
	public boolean isExist() {
		// Only checks that the file is present, so a partly written file also counts.
		return new File(getSDPathDir(), getFullName()).exists();
	}

	public boolean isLoading() {
		return isLoading;
	}

	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}
}
