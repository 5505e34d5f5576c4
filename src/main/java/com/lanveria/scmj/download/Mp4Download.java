/*
 * Download settings for the mp4 resource zip. The constructor fills the BaseDownload fields, and
 * the overrides decide where the files live.
 */
package com.lanveria.scmj.download;

import com.lanveria.constant.GlobalData;
import com.lanveria.engine.made.SystemInfo;

import java.io.File;

/**
 * The mp4 zip is saved in its own res directory (CleanData removes that directory) and unpacks
 * into mp4. deleteFile removes only that subdirectory.
 */
public class Mp4Download extends BaseDownload {

	public Mp4Download() {
		super();
		resName = "mp4.zip";
		type = DownloadType.MAP4;
		needDownload = true;
		dirName = "mp4";
	}

	@Override
	public void deleteFile() {
		deleteFile(getRootPath());
	}

	@Override
	public String getRootPath() {
		// For example, outer storage /sdcard and package com.a give /sdcard/.com.a/res/mp4; the
		// leading dot hides the folder from most file browsers.
		return getSDPathDir() + File.separator + dirName;
	}

	@Override
	public String getSDPathDir() {
		return SystemInfo.getOuterStoragePath() + File.separator + "."
				+ GlobalData.packageName + File.separator + "res";
	}
}
