/*
 * Downloads zipped resource packs by numeric type, unzips them and reports progress and completion
 * to Lua. downloadRes looks up the directory, archive name and URL for a type and passes them,
 * with a completion callback, to downLoadZipForUnZip. That method starts SDTools.download and
 * unzips the archive on a background thread once the transfer succeeds. Every finished download,
 * whether it succeeds or fails, records its result and starts the type that
 * ResDownloadManager.getDownloadResType returns next, so types run one after another until it
 * returns 0. Progress passes through downloadHandle, which reads the shared downloadType field.
 */
package com.lanveria.entity.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.made.AppActivity;
import com.lanveria.scmj.constant.ConstantValue;
import com.lanveria.scmj.download.ResDownloadManager;

import java.io.File;
import java.util.TreeMap;

/**
 * this clss is used for download resuorce!
 */
public class DownLoadRes {
	
	/**
	 * download resuorce!
	 * 1 is face 
	 * 2 is sound
	 *  
	 * @param type
	 */
	public static void downloadRes(final int type){
		String filepath = ResDownloadManager.getSDPathByResType(type);
		String name = ResDownloadManager.getResNameByResType(type);
		
		
		// The URL comes from the downloadUrl map, and filepath and name come from the same type,
		// so all three describe one resource.
		final String url = ResDownloadManager.downloadUrl.get(type);
		ICallback downFileCallback = new ICallback() {

			@Override
			public void onSuccess() {
				System.out.println("download success");
				// Status 2 marks success and 1 (in onFail) marks failure; the status is stored
				// before the next type is picked.
				ResDownloadManager.downloadResult.put(type, 2);
				
				int res_type=ResDownloadManager.getDownloadResType();
				
				// A 0 from getDownloadResType ends the chain; any other value starts that type's
				// download, nested inside this callback when it completes synchronously, for
				// example when that type is skipped.
				if(res_type!=0){
					DownLoadRes.downloadRes(res_type);
				}
				
				TreeMap<String,Object> overMap=new TreeMap<String,Object>();
				overMap.put("type", type+"");
				overMap.put("tips", ConstantValue.tips);
				overMap.put("isOver", 1);
				JsonUtil overJson = new JsonUtil(overMap);
				final String overStr = overJson.toString();
				// The finish message, with isOver 1 here and -1 on failure, reaches Lua only when
				// ConstantValue.tips is 1; by then the chained download has already started.
				if(ConstantValue.tips==1){
				AppActivity.mActivity.runOnLuaThread(new Runnable() {

					
					@Override
					public void run() {
						AppActivity.nativeCallLua(ConstantValue.sdkCallback, overStr);
						
					}
				});
				}
			}
			
			public void onFail() {
				ResDownloadManager.downloadResult.put(type, 1);
				System.out.println("download fail");
				int res_type=ResDownloadManager.getDownloadResType();
				
				if(res_type!=0){
					DownLoadRes.downloadRes(res_type);
				}
				
				TreeMap<String,Object> map = new TreeMap<String,Object>();
				map.put("type", type+"");
				map.put("tips", ConstantValue.tips);
				map.put("isOver", -1);
				JsonUtil failJson = new JsonUtil(map);
				final String failStr = failJson.toString();
				if(ConstantValue.tips==1){
				AppActivity.mActivity.runOnLuaThread(new Runnable() {

					
					@Override
					public void run() {
						AppActivity.nativeCallLua(ConstantValue.sdkCallback, failStr);
						
					}
				});
				}
				 
			}
		}; 
		Log.i("downLoadZipForUnZip", "url : " + url);
		Log.i("downloadres", "filepath : " + filepath);
		downLoadZipForUnZip(AppActivity.mActivity,downFileCallback,url,filepath,name,type);
	}
	
	
	private static Handler downloadHandle=new Handler(){
		public void handleMessage(Message msg) {
			
			// arg1 carries the progress value posted by SDTools.download; unlike the finish
			// messages, progress is forwarded whatever tips holds.
			int progress=msg.arg1;
			
			TreeMap<String,Object> progressMap = new TreeMap<String,Object>();
			// The type comes from the shared downloadType field, not from the message, so it names
			// the most recently started download.
			progressMap.put("type", ResDownloadManager.downloadType);
			progressMap.put("tips", ConstantValue.tips);
			progressMap.put("progress", progress);
			JsonUtil progressJson = new JsonUtil(progressMap);
			final String progressStr = progressJson.toString();
			
			AppActivity.mActivity.runOnLuaThread(new Runnable() {

				@Override
				public void run() {
					AppActivity.nativeCallLua(ConstantValue.sdkCallback, progressStr);
					
				}
			});

			
		}
		
	};
	
	
	/**
	 * 
	 * @param downFileCallback
	 *            请求结果的回调
	 * @param url
	 *            下载解压耨的URL
	 * @param filePath
	 *            存贮目录
	 * @param name
	 *            压缩包的path ex:file/xxx.zip
	 */
	public static void downLoadZipForUnZip(final Activity activity,
			final ICallback downFileCallback, final String url,
			final String filePath,final String name,final int type) {
		ICallBackListener callBack = new ICallBackListener() {
			public void onFailed() {
				downFileCallback.onFail();
			}

			@Override
			public void onAbort(String info) {
				downFileCallback.onFail();
			}

			@Override
			public void onNetWorkError(String info) {
				downFileCallback.onFail();
			}

			@Override
			public void onJsonError(String info) {
				downFileCallback.onFail();
			}

			@Override
			public void onSucceed() {
				// The archive path matches the one given to SDTools.download below, and the
				// archive is unpacked into filePath.
				final File file = new File(filePath + File.separator + name);
				Thread thread=new Thread(new Runnable() {
					public void run() {
						// Unzipping runs off the caller's thread at minimum priority; a nonzero
						// status or a failed downloadResIsSuccess check for this type both end in
						// onFail.
						int status = GZUtil.upZipFile(file, filePath);
						if (downFileCallback != null && status == 0&&ResDownloadManager.downloadResIsSuccess(type)) {
							downFileCallback.onSuccess();
							
						} else {
							downFileCallback.onFail();
							
						}
					}
				});
				thread.setPriority(Thread.MIN_PRIORITY);
				thread.start();
				
			}

			@Override
			public void onUserDefineError(int code, String info) {
				downFileCallback.onFail();
			}
		};
		// This is set before the skip checks, so progress messages carry the type most recently
		// requested.
		ResDownloadManager.downloadType=type;
		
		// When the sound or face pack is flagged as not needed, success is reported at once with
		// no network access, which records status 2 and moves the chain on.
		if(type==ResDownloadManager.LOADSOUND&&!ResDownloadManager.downloadsound){//如果音效不需要下载，就直接返回下载成功
			downFileCallback.onSuccess();
			return;
		}
			
		if(type==ResDownloadManager.LOADFACE&&!ResDownloadManager.downloadface){//如果表情不需要下载，就直接返回下载成功
			downFileCallback.onSuccess();
			return;
		}
		
		//下载之前先删除zip包
		File file = new File(filePath + File.separator + name);
		// A stale archive is removed and deleteFileByType runs for this type before the new
		// transfer writes to the same path.
		if (file.exists()) {
			file.delete();
		}
		ResDownloadManager.deleteFileByType(type);
		SDTools.download(activity, url, filePath + File.separator + name, callBack,downloadHandle);
	}

}
