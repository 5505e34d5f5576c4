/*
 * Reads a JSON list of versioned update packages, downloads each into temp storage on a background
 * thread, and verifies every file against the MD5 embedded in its name. Only when all files pass
 * does it clear the update directory and move the packages in, oldest version first. Package names
 * must end in "_<md5>.<ext>" because checkUpdatePackageMd5 takes the expected hash from that part.
 * Files already present with a matching hash are not downloaded again. A failed check leaves the
 * update directory untouched and the temp files in place; a success is logged as a Umeng event.
 */
package com.lanveria.update;

import com.lanveria.entity.common.utils.HttpUtils_2;
import com.lanveria.entity.common.utils.MD5Utils;
import com.lanveria.made.AppActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotUpdate {
	public static final String UMENG_DOWNLOAD_UPDATE_SUCCESS = "down_load_updates_success";
	/**
	 * One remote entry, with the version and URL parsed from the JSON.
	 */
	public static class PackageConfig {
		private int version;
		private String url;
		public PackageConfig() {}
		public PackageConfig(int version, String url) {
			this.version = version;
			this.url = url;
		}
		public int getVersion() {
			return version;
		}
		public void setVersion(int version) {
			this.version = version;
		}

		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
	}
	
	/**
	 * A downloaded package: its version and the temp file path it was saved to.
	 */
	public static class LocalPackageConfig {
		private int version;
		private String path;
		public LocalPackageConfig() {}
		public LocalPackageConfig(int version, String path) {
			this.version = version;
			this.path = path;
		}
		public int getVersion() {
			return version;
		}
		public void setVersion(int version) {
			this.version = version;
		}

		public String getPath() {
			return path;
		}
		public void setPath(String path) {
			this.path = path;
		}
	}
	
	/**
	 * Expects {"data":[{"version":...,"url":...}]}. It returns silently when parsing fails or the
	 * list is empty.
	 */
	public void updatePackage(String jsonRes) {
		try {
			final String tmpPath = AppActivity.sys_get_string("storage_temp");
			final String updatePath = AppActivity.sys_get_string("storage_update");
			
			final List<PackageConfig> packages = parsePackageConfig(jsonRes);
			if (packages == null || packages.size() <= 0) {
				return;
			}
			
			new Thread(new Runnable() { // download packages
				
				@Override
				public void run() {
					List<LocalPackageConfig> updateConfigs = downloadPackage(tmpPath, packages);
					
					// Old update files are deleted only after every package has passed its hash
					// check, so a failed download never empties the directory.
					if (isDownloadFinish(updateConfigs)) {
						System.out.println("download success");
						deleteFiles(updatePath);
						removePackages(updatePath, updateConfigs);
						MobclickAgent.onEvent(AppActivity.mActivity, UMENG_DOWNLOAD_UPDATE_SUCCESS);
					} else {
						System.out.println("download failed");
					}
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sorts in place by ascending version by comparing each position with every later one and
	 * swapping. For example, [3,1,2] becomes [1,3,2], then [1,2,3].
	 */
	private void bubbleSort(List<LocalPackageConfig> configs) {
		for (int i = 0; i < configs.size() - 1; i ++) {
			for (int j = i + 1; j < configs.size(); j ++) {
				if (configs.get(i).getVersion() > configs.get(j).getVersion()) {
					LocalPackageConfig config = configs.get(i);
					configs.set(i, configs.get(j));
					configs.set(j, config);
				}
			}
		}
	}
	
	/**
	 * Copies in ascending version order, so when two packages share a file name, the higher
	 * version is written last and wins. Each temp file is deleted after its copy.
	 */
	private void removePackages(String updatePath, List<LocalPackageConfig> updateConfigs) {
		bubbleSort(updateConfigs);
		for (LocalPackageConfig config : updateConfigs) {
			copyFile(config.getPath(), updatePath + "/" + new File(config.getPath()).getName());
			new File(config.getPath()).delete();
			System.out.println("copy and delete");
		}
	}
	
	/**
	 * An empty list counts as finished.
	 */
	private boolean isDownloadFinish(List<LocalPackageConfig> updateConfigs) {
		for (LocalPackageConfig config : updateConfigs) {
			if (!checkUpdatePackageMd5(config.getPath())) {
				return false;
			}
		}
		return true;
	}
	
	private List<LocalPackageConfig> downloadPackage(String tmpPath, List<PackageConfig> packages) {
		List<LocalPackageConfig> updatesName = new ArrayList<LocalPackageConfig>();
		
		for (PackageConfig config : packages) {
			// The substring keeps the leading slash of the URL's last segment.
			String filename = config.getUrl().substring(config.getUrl().lastIndexOf("/"));
			String tempFilename = tmpPath + "/" + filename;
			// Every package is recorded whether or not its download succeeds, so isDownloadFinish
			// checks them all.
			updatesName.add(new LocalPackageConfig(config.getVersion(), tempFilename));
			
			if (new File(tempFilename).exists()) {
				if (!checkUpdatePackageMd5(tempFilename)) {
					HttpUtils_2.downloadFile(tempFilename, config.getUrl());
				}
			} else {
				HttpUtils_2.downloadFile(tempFilename, config.getUrl());
			}
			System.out.println("downloading => " + tempFilename);
		}
		
		return updatesName;
	}
	
	/**
	 * Missing keys become version 0 and URL "". Malformed JSON or a missing data array returns
	 * null.
	 */
	private List<PackageConfig> parsePackageConfig(String json) {
		try {
			List<PackageConfig> list = new ArrayList<PackageConfig>();
			JSONObject jsonRes = new JSONObject(json);
			JSONArray jsonData = jsonRes.getJSONArray("data");
			for (int i = 0; i < jsonData.length(); i ++) {
				JSONObject temp = (JSONObject) jsonData.get(i);
				PackageConfig config = new PackageConfig(
						temp.optInt("version"), temp.optString("url"));
				System.out.println("add package " + temp.optInt("version"));
				list.add(config);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private boolean checkUpdatePackageMd5(String fullPath) {
		// Takes the text between the last "_" and the last ".", so "pkg_abc.zip" gives "abc". Read
		// errors give false.
		String md5 = fullPath.substring(fullPath.lastIndexOf("_") + 1, fullPath.lastIndexOf("."));
		System.out.println("filename md5:" + md5);
		
		try {
			String checkMd5 = MD5Utils.generateFileMD5(fullPath);
			System.out.println("check md5:" + checkMd5);
			
			return checkMd5.equals(md5);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Deletes only the direct children. listFiles returns null when the path is missing or is not
	 * a directory.
	 */
	private void deleteFiles(String path) {
		File file = new File(path);
		File[] oldUpdates = file.listFiles();
		if (oldUpdates != null) {
			for (File lastUpdate : oldUpdates) {
				System.out.println("delete => " + lastUpdate.getPath());
				lastUpdate.delete();
			}
		}
	}
	
	/**
	 * Does nothing if the source is missing. Errors are printed and not rethrown, so callers
	 * cannot tell whether the copy succeeded.
	 */
	public static void copyFile(String oldPath, String newPath) {
        try {
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { // 文件存在时
                InputStream inStream = new FileInputStream(oldPath); // 读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                int byteread = 0;
                while ( (byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();

        }
    }
}
