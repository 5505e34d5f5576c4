/*
 * Describes the friend animation resource: anim.zip is downloaded and unpacked into the shared
 * images folder. Its root, which isExist counts and deleteFile removes recursively, is the
 * friendsAnim subfolder.
 */
package com.lanveria.scmj.download;

import com.lanveria.constant.GlobalData;
import com.lanveria.engine.made.SystemInfo;

import java.io.File;

public class FriendAnimDownload extends BaseDownload {

	public FriendAnimDownload() {
		super();
		resName = "anim.zip";
		dirName = "friendsAnim";
		type = DownloadType.FRIEND_ANIM;
		needDownload = true;
	}
	
	/**
	 * Takes every value from the arguments and does not set dirName.
	 */
	public FriendAnimDownload(String resName, DownloadType type, int num,
							  boolean needDownload) {
		super(resName, type, num, needDownload);
	}

	@Override
	public void deleteFile() {
		deleteFile(getRootPath());
	}

	@Override
	public String getRootPath() {
		return getSDPathDir() + File.separator + dirName;
	}

	@Override
	public String getSDPathDir() {
		return SystemInfo.getOuterStoragePath() + File.separator + "."
				+ GlobalData.packageName + File.separator + "images";
	}
}
