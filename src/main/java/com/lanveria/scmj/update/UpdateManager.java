/*
 * Downloads an APK over HTTP, reports progress to Lua and, when the download completes outside a
 * game, opens the system installer. UpdateDownloader.downloadFile starts a low-priority thread
 * that fetches the URL. That thread either reuses an existing file of the same length or streams
 * the body to path plus the URL's MD5 plus .apk, posting progress messages to the downloader's
 * handler. The handler runs on the looper of the thread that built the downloader, forwards
 * progress to Lua and, on the final full message, calls updateSuccess, which may call installApp.
 * Download fields are written by the worker thread and read by the handler.
 */
package com.lanveria.scmj.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import androidx.core.content.FileProvider;

import com.lanveria.constant.GlobalData;
import com.lanveria.engine.made.Sys;
import com.lanveria.scmj.GameActivity;
import com.lanveria.util.GlobalUtils;
import com.lanveria.util.MD5Utils;
import com.lanveria.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {
	
    /**
     * 对update包安装的处理
     */
    public static void installApp(Context context,String apkPath){

        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            File file = new File(Uri.parse(apkPath).getPath());
            Uri contentUri = FileProvider.getUriForFile(GameActivity.mActivity.getApplicationContext(), GameActivity.mActivity.getApplication().getPackageName() + ".fileProvider", file); // 传入FileProvider的第二个参数
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
        }
		// Needed because context is not required to be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

    }

	
	public static class UpdateDownloader{
		private Context context;
		private long currentSize = 0l;
		/**
		 * Percent 0 to 100 of the current download, computed on the worker thread.
		 */
		private long progressStatus;
		/**
		 * Bytes written so far and expected total; the handler reads them when it builds the Lua
		 * payload.
		 */
		private long download_size;
		private long total_size;
		private final static int UPDATE_VERSION_RUNNING = 10002;
		/**
		 * Uses the no-argument Handler constructor, so the downloader must be built on a thread
		 * with a looper, and messages run there. arg1 is the percent and arg2 is 1 only on the
		 * final message; updateSuccess runs when that final message also reports 100.
		 */
		private Handler handler = new Handler() {
	        public void handleMessage(Message msg) {
				if(msg.what==UPDATE_VERSION_RUNNING){
					try {
						JSONObject js=new JSONObject();
						js.put("current", msg.arg1);
						js.put("total_size", total_size);
						js.put("download_size", download_size);
						GlobalUtils.commonToCallLua("updateVersion", js.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					if (msg.arg2 == 1 && msg.arg1 == 100) {
						updateSuccess();
					}
				}
	          super.handleMessage(msg);
	        }
	      };
		  public UpdateDownloader(Context context){
		     this.context = context;
		  }
		private String downloadPath = null;
		public void downloadFile(final String name, final String path, final String url, final UpdateDownloader.OnProgressListener listener) {
			// isSDCardExist only checks that the storage_tmp setting is non-empty.
			if (isSDCardExist()) {
				Thread dThread = new Thread(new Runnable() {
					@Override
					public void run() {
						startTask(path, url, listener);
					}
				});
				dThread.setPriority(Thread.MIN_PRIORITY);
				dThread.start();
			} else {
				updateFailed("没有SD卡，更新失败");
			}
		}

		/**
		 * Called from the worker thread, hence the sub-thread toast helper; updateCode 2 is added
		 * only when GlobalData.update_control is 1.
		 */
		private void updateFailed(String msg) {
			ToastUtils.showToastFromSubThread(GameActivity.mActivity, msg);
			JSONObject js=new JSONObject();
			try {
				js.put("msg", msg);
				if(GlobalData.update_control==1){
					js.put("updateCode", 2);
				}
				GlobalUtils.commonToCallLua("Updating", js.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * In a game the installer is not started and Lua gets isInGame 1; otherwise the
		 * downloadPath set by startTask is installed and Lua gets 0.
		 */
		private void updateSuccess() {
			JSONObject js=new JSONObject();
			try {
				if(GlobalData.isInGame){
					js.put("isInGame", 1);
				}else {
//				手机打开安装程序
					installApp(context, downloadPath);
					js.put("isInGame", 0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			GlobalUtils.commonToCallLua("UpdateSuccess", js.toString());
		}

		private void startTask(String path, String url, UpdateDownloader.OnProgressListener listener) {
			createAPKPath();
			int count = 0;
			HttpResp resp = httpGetForInputStream(url);
			long end;
			long save;
			// A missing response or a negative length, which HttpEntity reports for an unknown
			// length, stops the download before any file is opened.
			if (resp == null || resp.getLength() < 0) {
				updateFailed("下载失败，更新失败");
				return;
			}
			try {
				// path is concatenated directly, so it needs a trailing separator; hashing the URL
				// gives each URL a stable file name that hasDownloaded can find again.
				String apkPath = path + MD5Utils.createMD5(url) + ".apk";
				downloadPath = apkPath;
				File dicFile = new File(apkPath);
				dicFile.getParentFile().mkdirs();
				// An existing file of exactly the reported length is treated as complete and goes
				// straight to the final 100 percent message.
				if (hasDownloaded(apkPath, resp.getLength())) {
					downloadFinish(resp.getLength());
				} else {
					if (resp.getLength() >= 0) {
						FileOutputStream fos = new FileOutputStream(new File(apkPath));
						byte[] b = new byte[1024*4];
						int len;
						end = resp.getLength();
						handler.obtainMessage(UPDATE_VERSION_RUNNING, 0, 0).sendToTarget();
						save=0;
						while ((len = resp.getContent().read(b)) != -1) {
							save += len;
							download_size=save;
							// For example, end 2,000,000 and save 500,000 give 25; integer
							// division yields 100 only when every byte has arrived.
							progressStatus =  save * 100 / end;// 顯示百分比
							download_size= save;
							total_size=end;
							// Throttles Lua updates: count first reaches 200 on the 201st read and
							// then every 200 reads after that, while the listener gets every read.
							if(count==200){
								handler.obtainMessage(UPDATE_VERSION_RUNNING, (int) progressStatus, 0).sendToTarget();
								count=0;
							}
							count++;
							if (listener != null) {
								listener.onProgress(progressStatus, download_size, total_size);
							}
							fos.write(b, 0, len);
						}
						fos.flush();
						fos.close();
						resp.getContent().close();
						// arg2 1 marks completion; updateSuccess fires only if progressStatus is
						// 100 at this point.
						handler.obtainMessage(UPDATE_VERSION_RUNNING, (int) progressStatus, 1).sendToTarget();//下载完成后再发送一遍，更新一遍
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				updateFailed("下载失败，更新失败");
			}
		}

		private void downloadFinish(long length) {
			progressStatus = 100;
			download_size=length;
			total_size=length;
			handler.obtainMessage(UPDATE_VERSION_RUNNING, 100, 1).sendToTarget();
		}

		/**
		 * 创建apk目录
		 */
		private void createAPKPath() {
			// Creates <parent of storage_tmp>/apk; startTask separately creates the parent
			// directory of the APK path.
			String updateDir = Sys.getString("storage_tmp");
			String parent = new File(updateDir).getParent();
			String apkDir = parent + "/apk";
			if (!new File(apkDir).exists()) {
				new File(apkDir).mkdirs();
			}
		}

		/**
		 * 
		 * @param path
		 *            要檢查資料檔的名稱
		 * @param size
		 *            長度
		 * @return 檔案的長度對比判斷是否下載完成 回傳true下載過且檔案完整
		 */
		public boolean hasDownloaded(String path, long size) {
			File f = new File(path);
			// Length equality is the only completeness test; the content is not checked.
			if (f.exists() && (f.length() == size)) {
				return true;
			} else {
				return false;
			}
		}

		public boolean isSDCardExist() {
			String dicPath = Sys.getString("storage_tmp");
			if (dicPath == null || dicPath.equals("")) {
				return false;
			} else {
				return true;
			}
		}

		public HttpResp httpGetForInputStream(String url) {
			// Connect timeout is 10 s and socket read timeout is 30 s; any exception returns null,
			// which startTask treats as a failed download.
			HttpClient httpClient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10 * 1000);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30 * 1000);
			HttpGet httpGet = new HttpGet(url);
			org.apache.http.HttpResponse response = null;
			try {
				response = httpClient.execute(httpGet);
				HttpEntity httpEntity = response.getEntity();
				return new HttpResp(httpEntity);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;

		}

		public long getCurrentSize() {
			return currentSize;
		}

		public void setCurrentSize(long currentSize) {
			this.currentSize = currentSize;
		}

	    /**
	     * Called on the download thread after every read, not on the handler's looper.
	     */
	    public static interface OnProgressListener{
	        void onProgress(long progress, long download_size, long total_size);
	    }

	   private class HttpResp {
	        private InputStream is;
	        private long length;

	        public HttpResp(HttpEntity httpEntity) {
	            // If getContent throws, is stays null and length stays 0.
	            try {
	                is = httpEntity.getContent();
	                length = httpEntity.getContentLength();
	            } catch (IllegalStateException e) {
	                e.printStackTrace();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }

	        }

	        public InputStream getContent() {
	            return is;
	        }

	        public long getLength() {
	            return length;
	        }
	    }
	}


	
}
