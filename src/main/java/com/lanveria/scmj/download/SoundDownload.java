/*
 * Download settings for the sound zip, which is kept under the hidden audio folder in outer
 * storage.
 */
package com.lanveria.scmj.download;

import com.lanveria.constant.GlobalData;
import com.lanveria.engine.made.SystemInfo;

import java.io.File;

/**
 * The sound zip is saved in the audio directory and unpacks into common, effect and music.
 * The effect folder is the one counted, deleteFile removes all three.
 */
public class SoundDownload extends BaseDownload {

	public SoundDownload() {
		super();
		resName = "sound.zip";
		type = DownloadType.SOUND;
		needDownload = true;
		// getRootPath resolves to audio/effect through this value.
		dirName = "effect";
	}

	@Override
	public void deleteFile() {
		// The three unpacked folders are deleted one by one, and the audio folder itself is kept.
		deleteFile(getSDPathDir() + File.separator + "common");
		deleteFile(getSDPathDir() + File.separator + "effect");
		deleteFile(getSDPathDir() + File.separator + "music");
	}

	@Override
	public String getRootPath() {
		return getSDPathDir() + File.separator + dirName;
	}

	@Override
	public String getSDPathDir() {
		// Uses the same hidden package folder as Mp4Download, but with audio instead of res.
		return SystemInfo.getOuterStoragePath() + File.separator + "."
				+ GlobalData.packageName + File.separator + "audio";
	}
}
