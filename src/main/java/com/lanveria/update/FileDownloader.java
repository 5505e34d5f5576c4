/*
 * Downloads an APK over HTTP on a low-priority worker thread, saves it under a name built from the
 * URL's MD5, and reports progress to Lua. The worker writes progress into the shared fields
 * progressStatus, download_size and total_size, then posts UPDATE_VERSION_RUNNING to the handler.
 * The handler reads those fields, sends an updateVersion event to Lua and, once progress reaches
 * 100, calls updateSuccess. If a file of the server's content length already exists,
 * downloadFinish skips the transfer and jumps to 100. Failures reach Lua as an Updating event.
 */
package com.lanveria.update;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.common.utils.MD5Utils;
import com.lanveria.entity.common.utils.UtilTool;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.lanveria.scmj.constant.ConstantValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class FileDownloader {
	private Context context;
	/**
	 * Percentage from 0 to 100, computed with integer division in startTask or set directly by
	 * downloadFinish.
	 */
	private long progressStatus;
	private long total_size;
	private long download_size;
	private String downloadPath;
	private static final int UPDATE_VERSION_RUNNING = 10002;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == UPDATE_VERSION_RUNNING) {
				TreeMap<String, Object> map = new TreeMap<String, Object>();
				map.put("current", progressStatus);
				map.put("total_size", total_size);
				map.put("download_size", download_size);
				JsonUtil progressJson = new JsonUtil(map);
				final String progressStr = progressJson.toString();
				AppActivity.mActivity.runOnLuaThread(new Runnable() {

					@Override
					public void run() {
						HandMachine.getHandMachine().luaCallEvent("updateVersion",
								progressStr);

					}

				});

				// Both a completed read loop and downloadFinish leave progress at 100, so either
				// path ends in updateSuccess.
				if (progressStatus == 100) {
					updateSuccess();
				}
			}
			super.handleMessage(msg);
		}

	};
	private long currentSize = 0;
	public FileDownloader(Context context) {
		this.context = context;
	}
	
	/**
	 * Installation uses downloadPath, which startTask sets before any progress message is sent.
	 * While in game, the installer is not started and Lua is only told isInGame 1.
	 */
	private void updateSuccess() {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		if (ConstantValue.isInGame) {
			map.put("isInGame", 1);
		} else {
			ConstantValue.installApp(context, downloadPath);
			map.put("isInGame", 0);
		}
		JsonUtil progressJson = new JsonUtil(map);
		final String progressStr = progressJson.toString();
		AppActivity.mActivity.runOnLuaThread(new Runnable() {

			@Override
			public void run() {
				HandMachine.getHandMachine().luaCallEvent("UpdateSuccess",
						progressStr);
			}

		});
	}
	
	/**
	 * Connect timeout is 10 s and read timeout 30 s. Any exception gives null, and the returned
	 * stream stays open for the caller to read and close.
	 */
	public HttpResp httpGetForInputStream(String url) {
		HttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10 * 1000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 30 * 1000);

		HttpGet httpGet = new HttpGet(url);

		try {
			HttpResponse response = client.execute(httpGet);
			HttpEntity entity = response.getEntity();

			return new HttpResp(entity);

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Holds the entity's stream and length. getContentLength is negative when the server sends no
	 * length, and content stays null if opening the stream throws.
	 */
	private class HttpResp {

		private InputStream content;

		private long length;

		public HttpResp(HttpEntity entity) {

			try {
				content = entity.getContent();

				length = entity.getContentLength();

			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public InputStream getContent() {
			return content;
		}

		public long getLength() {
			return length;
		}
	}

	/**
	 * Storage is checked before any thread starts. Without it, the user sees a toast and Lua gets
	 * an Updating event, with updateCode 2 only when update_control is 1.
	 */
	public void downloadFile(final String path, final String url,
			final OnProgressListener listener) {
		if (isSDCardExist()) {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					startTask(path, url, listener);
				}
			});
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		} else {
			UtilTool.showToast("没有SD卡，更新失败");
			TreeMap<String, Object> map = new TreeMap<String, Object>();
			map.put("msg", "没有SD卡，更新失败");
			if (ConstantValue.update_control == 1) {
				map.put("updateCode", 2);
			}
			JsonUtil progressJson = new JsonUtil(map);
			final String errorStr = progressJson.toString();
			AppActivity.mActivity.runOnLuaThread(new Runnable() {

				@Override
				public void run() {
					HandMachine.getHandMachine().luaCallEvent("Updating",
							errorStr);

				}

			});
		}
	}

	private void startTask(String path, String url, OnProgressListener listener) {
		createAPKPath();
		HttpResp resp = httpGetForInputStream(url);

		try {
			// The same URL always maps to the same file name, which is what lets hasDownloaded
			// recognise an earlier complete download.
			String fileFullname = path + MD5Utils.createMD5(url) + ".apk";
			downloadPath = fileFullname;

			if (hasDownloaded(fileFullname, resp.getLength())) {
				downloadFinish(resp.getLength());
			} else if (resp.getLength() >= 0) {
				FileOutputStream fos = new FileOutputStream(new File(
						fileFullname));

				byte[] buffer = new byte[4096];
				long currentSize = 0;
				long filesize = resp.getLength();
				long counter = 0;

				// Sent before the first read so Lua sees the download start.
				handler.sendEmptyMessage(UPDATE_VERSION_RUNNING);
				while (true) {
					int num = resp.getContent().read(buffer);

					if (num == -1) {
						// At end of stream, this last message carries the final percentage, which
						// is 100 when the byte count matches the declared length.
						handler.sendEmptyMessage(UPDATE_VERSION_RUNNING);
						fos.flush();
						fos.close();
						buffer.clone();
						resp.getContent().close();
						break;
					}
					currentSize += num;
					download_size = currentSize;
					// Multiplying before dividing keeps precision. For example, 250000 of 1000000
					// bytes gives 100*250000/1000000 = 25.
					progressStatus = 100 * currentSize / filesize;
					download_size = currentSize;
					total_size = filesize;
					// Throttles handler messages to about one per 200 reads, which is up to about
					// 800 KB with the 4096-byte buffer.
					if (counter == 200) {
						handler.sendEmptyMessage(UPDATE_VERSION_RUNNING);
						counter = 0;
					}
					counter++;
					// The listener is called for every chunk, without throttling, on the worker
					// thread.
					if (listener != null) {
						listener.onProgress(progressStatus, download_size,
								total_size);
					}
					fos.write(buffer, 0, num);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure opening the output file or reading the stream ends here and is reported
			// to Lua in the same form as the no-storage case.
			TreeMap<String, Object> map = new TreeMap<String, Object>();
			map.put("msg", "下载失败，更新失败");
			if (ConstantValue.update_control == 1) {
				map.put("updateCode", 2);
			}
			JsonUtil errorJson = new JsonUtil(map);
			final String errorStr = errorJson.toString();
			AppActivity.mActivity.runOnLuaThread(new Runnable() {

				@Override
				public void run() {
					HandMachine.getHandMachine().luaCallEvent("Updating",
							errorStr);
				}

			});
		}
	}
	
	public long getCurrentSize() {
		return currentSize;
	}
	
	public void setCurrentSize(long currentSize) {
		this.currentSize = currentSize;
	}

	/**
	 * Reports a file that is already complete as a finished download, which leads the handler to
	 * updateSuccess.
	 */
	private void downloadFinish(long length) {
		progressStatus = 100;
		download_size = length;
		total_size = length;
		handler.sendEmptyMessage(UPDATE_VERSION_RUNNING);
	}

	/**
	 * Makes an "apk" directory beside the storage_temp directory. The path passed to startTask is
	 * used separately for the file itself.
	 */
	private void createAPKPath() {
		String tmpPath = AppActivity.sys_get_string("storage_temp");
		String apkPath = new File(tmpPath).getParent() + "/apk";

		File tempFile = new File(apkPath);
		if (!tempFile.exists()) {
			File pathFile = new File(apkPath);
			pathFile.mkdirs();
		}
	}

	public interface OnProgressListener {
		void onProgress(long progress, long downloadSize, long totalSize);
	}

	/**
	 * Returns true only when the file exists with exactly the given size. A negative size never
	 * matches, because a file length is never below zero.
	 */
	public boolean hasDownloaded(String path, long all) {
		File temp = new File(path);
		if (temp.exists()) {
			long curLength = temp.length();
			if (curLength == all) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Only checks that the storage_temp setting is non-null and non-empty; it does not probe the
	 * card itself.
	 */
	public boolean isSDCardExist() {
		String tmpPath = AppActivity.sys_get_string("storage_temp");
		if (tmpPath != null && !tmpPath.equals("")) {
			return true;
		} else
			return false;
	}
}
