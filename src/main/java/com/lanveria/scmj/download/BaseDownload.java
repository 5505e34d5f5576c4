/*
 * Holds the download state (name, type, URL, result code) that DownloadManager keeps for each
 * resource type, plus file helpers. Subclasses give the storage locations by overriding
 * getSDPathDir and getRootPath, and make the no-argument deleteFile remove their folder. The base
 * versions return empty paths and delete nothing. isExist(String, int) ties these together by
 * checking a saved resource version and then counting the entries under the root folder.
 */
package com.lanveria.scmj.download;

import com.lanveria.util.GlobalUtils;
import com.lanveria.util.LogUtils;

import java.io.File;

public class BaseDownload {

	protected String resName;
	protected DownloadType type;
	protected int num;
	protected boolean needDownload;
	protected int canUsed = 0;
	/**
	 * DownloadManager reads and writes this result code: 0 means not yet tried, 3 means in
	 * progress, 2 means succeeded and 1 means failed.
	 */
	protected int downloadResult = 0;
	protected String dirName;
	/**
	 * While the URL is empty, DownloadManager.getDownloadResType never picks this resource.
	 */
	protected String url = "";

	public BaseDownload() {
		needDownload = true;
	}

	public BaseDownload(String resName, DownloadType type, int num,
                        boolean needDownload) {
		super();
		this.resName = resName;
		this.type = type;
		this.num = num;
		this.needDownload = needDownload;
	}

	/**
	 * Does nothing here; subclasses override it to remove their own folder.
	 */
	protected void deleteFile(){
	}
	
	/**
	 * 删除文件夹路径下所有文件
	 * @param path  文件夹路径
	 */
	protected void deleteFile(String path){
		File file = new File(path);
		deleteFile(file);
	}
	
	/**
	 * 删除文件夹下所有文件
	 * @param file 文件
	 */
	protected void deleteFile(File file){
		// Children are deleted first because File.delete only removes empty directories. A path
		// that does not exist just prints a message.
		if (file.exists()) {// 判断文件是否存在
			if (file.isFile()) {// 判断是否是文件
				file.delete();// 删除文件
			} else if (file.isDirectory()) {// 否则如果它是一个目录
				File[] files = file.listFiles();// 声明目录下所有的文件 files[];
				if (null != files && files.length > 0) {
					for (int i = 0; i < files.length; i++) {// 遍历目录下所有的文件
						deleteFile(files[i]);// 把每个文件用这个方法进行迭代
					}
				}
				file.delete();// 删除文件夹
			}
		} else {
			System.out.println("所删除的文件不存在！" + '\n');
		}

	}

	public int getCanUsed() {
		return canUsed;
	}

	public int getDownloadResult() {
		return downloadResult;
	}

	public int getNum() {
		return num;
	}

	public String getResName() {
		return resName;
	}

	public String getRootPath() {
		return "";
	}

	public String getSDPathDir() {
		return "";
	}

	public DownloadType getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}
	
	public  boolean isExist(){
		return false;
	}
	
	/**
	 * True only when the version marker exists and the root folder holds exactly newResNum direct
	 * entries. For example, 12 entries with newResNum 12 gives true, and 11 entries gives false.
	 */
	public boolean isExist(String newResVer,int newResNum){
		boolean isExistResVer = GlobalUtils.isResVerFileExist(newResVer);
		LogUtils.i("downloadRes", "resVer : " + newResVer + " num:" + newResNum + ", type:" + type + ", isExist:" + isExistResVer);
		if (!isExistResVer) {
			return false;
		}
		String path = getRootPath();
		File file = new File(path);
		int resNum = 0;
		// list() returns null when the folder is missing, so the count stays 0.
		if (file.list() != null) {
			resNum = file.list().length;
		}
		return resNum == newResNum;	
	}
	
	public boolean isNeedDownload(){
		return needDownload;
	}
	
	public void setCanUsed(int canUsed) {
		this.canUsed = canUsed;
	}

	public void setDownloadResult(int downloadResult) {
		this.downloadResult = downloadResult;
	}

	public void setResName(String resName) {
		this.resName = resName;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
