/*
 * Constructing the object is the whole action: it queues one image download.
 */
package com.lanveria.scmj.download;

/**
 * DownLoadImage {ImageName,ImageUrl}: queued by DownloadManager, answered under key.
 */
public class DownloadImageFile {

	public DownloadImageFile(String data, String key) {
		// Note the argument order here: key first, then data.
		DownloadManager.getInstance().downloadImageOne(key, data);
	}
}
