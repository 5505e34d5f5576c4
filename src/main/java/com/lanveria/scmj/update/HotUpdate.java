/*
 * Downloads a hot-update package chosen from a JSON config, verifies its MD5, moves it into the
 * update directory and reports status to Lua. updatePackage stores the Lua key in the static mKey
 * and parses the config on the caller's thread. A new thread then downloads into the storage_tmp
 * directory and checks each file's MD5 against the hash in its name. It then clears
 * storage_update_zip and moves the packages there in ascending version order. Download messages
 * from HttpUtils and the final success or failure code all pass through one main-looper handler,
 * which forwards them to Lua under mKey.
 */
package com.lanveria.scmj.update;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanveria.engine.made.Sys;
import com.lanveria.entity.common.utils.HttpUtils;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.muti.impl.BasePlugin;
import com.lanveria.plugin.PluginManager;
import com.lanveria.util.LogUtils;
import com.lanveria.util.MD5Utils;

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
	
	/**
	 * Lua callback key shared by every instance and read by the handler when a message is handled;
	 * each updatePackage call overwrites it, so messages from an earlier, still running update go
	 * to the newer key.
	 */
	public static String mKey = null;
	public static final String UMENG_DOWNLOAD_UPDATE_SUCCESS = "down_load_updates_success";

	
	/**
	 * 升级配置信息
	 */	
	public static class PackageConfig {
		private int version;
		private String url;

		public PackageConfig() {
		}

		public PackageConfig(int version, String url) {
			this.version = version;
			this.url = url;
		}

		public String getUrl() {
			return url;
		}

		public int getVersion() {
			return version;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setVersion(int version) {
			this.version = version;
		}

	}

	/**
	 * 本地升级配置信息
	 */	
	public static class LocalPackageConfig {
		private int version;
		private String path;

		public LocalPackageConfig() {
		}

		public LocalPackageConfig(int version, String path) {
			this.version = version;
			this.path = path;
		}

		public String getPath() {
			return path;
		}

		public int getVersion() {
			return version;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public void setVersion(int version) {
			this.version = version;
		}

	}

	/**
	 * 正在热升级
	 */
	public static final int HOT_UPDATING = 1;
	/**
	 * 热升级失败
	 */
	public static final int HOT_UPDATE_FAIL = -1;
	/**
	 * 热升级成功
	 */
	public static final int HOT_UPDATE_SUCCESS = 2;

	/**
	 * Bound to the main looper, so callLua always runs on the main thread although the worker
	 * thread posts to it; it is also handed to HttpUtils.downloadFile for that call's own
	 * messages.
	 */
	private HotUpdateHandler mHandler = new HotUpdateHandler(Looper.getMainLooper());

	/**
	 * 解析升级包配置 获取版本最高的package
	 */
	private List<PackageConfig> parsePackageConfig(String config) {
		// Returns a list holding only the single highest-version entry, or null on any JSON error.
		// For example, versions 3, 7, 5 give index 1 and a list with version 7. On a tie the first
		// entry wins, and if no version exceeds 0 the first entry is used. An empty data array
		// makes data.get(0) throw, so the result is null.
		try {
			List<PackageConfig> packages = new ArrayList<HotUpdate.PackageConfig>();
			
			JSONObject obj = new JSONObject(config);
			JSONArray data = obj.getJSONArray("data");
			
			int max_version = 0;
			int index = 0;
			
			for (int i = 0; i < data.length(); i++) {
				JSONObject item = (JSONObject) data.get(i);
				int version = item.optInt("version");
				if(version>max_version){
					max_version = version;
					index=i;
				}
			}
			
			JSONObject latest = (JSONObject) data.get(index);
			
			PackageConfig pc = new PackageConfig(latest.optInt("version"),
						latest.optString("url"));
			packages.add(pc);
			LogUtils.print("add package: "+latest.optInt("version"));
			
			return packages;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 删除指定目录下所有文件
	 */
	private void deleteFiles(String dic) {
		// Removes only the direct entries of the directory and ignores each delete result; if
		// listFiles returns null (missing or unreadable directory), nothing happens.
		File dir = new File(dic);
		File[] files = dir.listFiles();
		if(files != null){
			for(File file : files){
				LogUtils.print("delete => "+file.getPath());
				file.delete();
			}
		}
	}

	/**
	 * 下载检查
	 */
	private boolean isDownloadFinish(List<LocalPackageConfig> packages) {
		// One mismatch fails the whole update; an empty list counts as finished.
		for(LocalPackageConfig config : packages){
			if(!checkUpdatePackageMd5(config.getPath())){
				return false;
			}
		}
		return true;
	}
	
	private boolean checkUpdatePackageMd5(String file){
		// Expects names like prefix_<md5>.ext: the text between the last underscore and the last
		// dot is the expected hash, e.g. pkg_abc123.zip gives abc123.
		String fileName = file.substring(file.lastIndexOf("_")+1, file.lastIndexOf("."));
		LogUtils.print("filename md5:"+fileName);
		try {
			String md5 = MD5Utils.generateFileMD5(file);
			LogUtils.print("check md5:"+md5);
			// Comparison is case-sensitive, so the name must use the same letter case as the
			// MD5Utils output; any read error counts as a mismatch.
			return md5.equals(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 释放配置中的所有升级包
	 */
	private void removePackages(String dir, List<LocalPackageConfig> packages) {
		bubbleSort(packages);//按从小到大排序
		for(LocalPackageConfig config : packages){
			// The temp file is deleted only after a successful copy, so a failed copy leaves it in
			// storage_tmp, where a later run's MD5 check in downloadPackage can reuse it instead
			// of downloading again.
			if(copyFile(config.getPath(), dir+"/"+new File(config.getPath()).getName())){
				new File(config.getPath()).delete();
				LogUtils.print("copy and delete");
			}else{
				LogUtils.print("copy failed, copy path:"+dir+"/"+new File(config.getPath()).getName());
			}
		}
	}

	/**
	 * Returns false when the source is missing (no target is created) or any exception occurs, and
	 * true once all bytes are written; both streams are closed in finally.
	 */
	public static boolean copyFile(String oldPath, String newPath) {
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			int byteread = 0; 
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { 
				is = new FileInputStream(oldPath); 
				fos = new FileOutputStream(newPath);
				byte[] buffer = new byte[1444]; 
				while ((byteread = is.read(buffer)) != -1) { 
					fos.write(buffer, 0, byteread); 
				} 
			}
			return oldfile.exists();
		} catch (Exception e) { 
			e.printStackTrace(); 
			return false;
		}finally{
			try {
				if (is!=null) {
					is.close();
				}
				if (fos!=null) {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 泡泡排序
	 */	
	private void bubbleSort(List<LocalPackageConfig> packages){
        // Exchange sort: for each position i, any later element with a smaller version is swapped
        // in, so after pass i the smallest remaining version sits at i. For example, versions 5,
        // 2, 4 become 2, 5, 4 after pass 0 and 2, 4, 5 after pass 1; equal versions are never
        // swapped.
        for (int i = 0; i < (packages.size() - 1); ++i) {
        	
            for(int j = i+1; j<packages.size(); j++){
                if (packages.get(i).getVersion() > packages.get(j).getVersion()) {
					LocalPackageConfig packConfig = packages.get(i);
					packages.set(i, packages.get(j));
					packages.set(j, packConfig);
                }
            }
        }
	}

	/**
	 * 下载升级包到指定位置
	 */
	private List<LocalPackageConfig> downloadPackage(final String dic, final List<PackageConfig> packages) {
		List<LocalPackageConfig> lPackages = new ArrayList<HotUpdate.LocalPackageConfig>();
		for(PackageConfig config : packages){
			// The substring starts at the last slash and keeps it, so url .../pkg_abc.zip with dic
			// tmp gives tmp//pkg_abc.zip.
			String path = dic+"/"+config.getUrl().substring(config.getUrl().lastIndexOf("/"));
			LocalPackageConfig lc = new LocalPackageConfig(config.getVersion(), path);
			lPackages.add(lc);
			// A file that is already present and whose name hash matches is reused without
			// downloading; otherwise HttpUtils writes to path and reports through mHandler. The
			// local entry is added either way, so isDownloadFinish checks every package.
			if(new File(path).exists()){
				if(!checkUpdatePackageMd5(path)){
					HttpUtils.downloadFile(path, config.getUrl(), mHandler);
				}
			}else{
				HttpUtils.downloadFile(path, config.getUrl(), mHandler);
			}
			LogUtils.print("downloading => "+path);
		}
		return lPackages;
	}

	public static class HotUpdateHandler extends Handler{
		public HotUpdateHandler(Looper looper){
			super(looper);
		}
		/**
		 * Sends {"size": arg1, "status": what} to Lua under the static mKey; for messages from
		 * sendEmptyMessage the size is 0. Errors are only printed.
		 */
		private void callLua(int what, int arg1){
			try {
				JSONObject js=new JSONObject();
				js.put("size",arg1);
				js.put("status", what);
				HandMachine.getHandMachine().callLua(mKey, js.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			callLua(msg.what, msg.arg1);
		};
	};

	/**
	 * 升级包更新入口
	 * 
	 * @param jsUrl
	 *            升级包配置的JSON字符串
	 * @param key
	 *            回调Lua的key
	 */
	public void updatePackage(String key, String jsUrl) {
			mKey = key;
			try {
				final String tmpDic = Sys
						.getString("storage_tmp");
				final String updateDic = Sys
						.getString("storage_update_zip");
				final List<PackageConfig> packages = parsePackageConfig(jsUrl);
				// A null or empty parse result starts no thread and sends no status to Lua.
				if(packages != null && packages.size() > 0){
					Thread downLoadThread = new Thread(new Runnable() {
						@Override
						public void run() {
							final List<LocalPackageConfig> localPkg = downloadPackage(tmpDic, packages);
							// The update directory is cleared only after every package verifies,
							// then filled, and only then is success posted; on failure the
							// existing update directory is left as it is.
							if(isDownloadFinish(localPkg)){
								LogUtils.print("download success");
								deleteFiles(updateDic);
								removePackages(updateDic, localPkg);
								// Only a registered plugin with id 5 receives the success event.
								BasePlugin basePlugin = PluginManager.getInstance().getPluginById(5);
	                            if(basePlugin!=null){
	                                basePlugin.UmengOnEvent3(UMENG_DOWNLOAD_UPDATE_SUCCESS);
	                            }
								mHandler.sendEmptyMessage(HOT_UPDATE_SUCCESS);
							}else{
								LogUtils.print("download failed");
								mHandler.sendEmptyMessage(HOT_UPDATE_FAIL);
							}
						}
					});
					downLoadThread.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

}
