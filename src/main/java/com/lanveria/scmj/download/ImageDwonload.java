/*
 * Tracks one entry of DownloadManager's image queue: whether it is downloading, whether it was
 * saved, and how many attempts remain.
 */
package com.lanveria.scmj.download;

import com.lanveria.constant.GlobalData;
import com.lanveria.engine.made.SystemInfo;

import java.io.File;

public class ImageDwonload extends BaseDownload {

	// 标识当前图片是否正在下载
	private boolean isLoad = false;
	// 标识当前图片是否下载成功
	private boolean savesucess = false;
	// 当前图片可下载的次数
	private int times = 0;
	
	public ImageDwonload(){
		super();
		type = DownloadType.IMAGE;
		// Starts at 2, the value DownloadManager writes when a download succeeds.
		downloadResult = 2;
	}

	@Override
	public String getSDPathDir() {
		
		return SystemInfo.getOuterStoragePath() + File.separator + "." + GlobalData.packageName + File.separator + "images";
	}

	public int getTimes() {
		return times;
	}

	/**
	 * Looks for the name plus .png in the images folder.
	 */
	@Override
	public boolean isExist() {	
		String path = getSDPathDir();
		File f = new File(path, resName + ".png");
		return f.exists();
	}

	public boolean isLoad() {
		return isLoad;
	}

	public boolean isSavesucess() {
		return savesucess;
	}

	/**
	 * Same effect as setLoad; both write isLoad.
	 */
	public void setIsLoad(boolean isLoad) {
		this.isLoad = isLoad;
	}

	public void setLoad(boolean isLoad) {
		this.isLoad = isLoad;
	}

	public void setSavesucess(boolean savesucess) {
		this.savesucess = savesucess;
	}

	public void setTimes(int times) {
		this.times = times;
	}
	
}
