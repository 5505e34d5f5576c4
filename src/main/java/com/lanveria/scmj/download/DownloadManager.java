/*
 * Runs every download the game asks for through one lazily created singleton, which init must
 * prepare with an Activity context. Zip resources are fetched and unzipped one type at a time.
 * downloadRes starts a type, and each finish callback asks getDownloadResType for the next type
 * still at result 0 with a URL, so a single call drains the whole queue. Images are queued and
 * each gets one retry, and packages are downloaded by name behind a loading guard. Every outcome
 * goes to Lua as JSON through GlobalUtils.commonToCallLua.
 */
package com.lanveria.scmj.download;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lanveria.constant.GlobalData;
import com.lanveria.engine.made.SystemInfo;
import com.lanveria.scmj.GameActivity;
import com.lanveria.util.GZUtil;
import com.lanveria.util.GlobalUtils;
import com.lanveria.util.HttpUtil;
import com.lanveria.util.LogUtils;
import com.lanveria.util.MarketPackageUtil;
import com.lanveria.util.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class DownloadManager {
	private static final String TAG = DownloadManager.class.getName();
	private static final String DOWNLOAD_RES = "SimplePreferences";
	private static final String PNG_SUFFIX = ".png";
	private static DownloadManager Instance;
	private Context context;
	/**
	 * Set when a zip download starts; the progress handler uses it to label which type the
	 * progress belongs to.
	 */
	private DownloadType curDownloadType;
	private String mainKey;
	/**
	 * Lua key from the latest downloadRes call. It is static so the static progress handler and
	 * the chained next download can reach it.
	 */
	private static String downloadRes;
	/**
	 * Filled by init with one downloader per type. A type number outside 1..6 becomes a null key
	 * and finds nothing, so the lookup helpers fall back to their defaults.
	 */
	private HashMap<DownloadType, BaseDownload> downloadMap = new HashMap<DownloadType, BaseDownload>();

	/**
	 * Copy-on-write, so the loop in downloadImage iterates over a snapshot while callbacks remove
	 * finished entries.
	 */
	private CopyOnWriteArrayList<ImageDwonload> imagesVector = null;
	/**
	 * Keeps the first PackageDownload registered for each name; later ones with the same name are
	 * not stored.
	 */
	private HashMap<String, PackageDownload> packageDownloadHashMap = null;
	private List<PackageDownload> installPackageList = null;

	private DownloadManager() {
		super();
	}

	/**
	 * Starts at most one new image per call. The first entry not already loading is marked as
	 * loading and, if attempts remain, downloaded into the images folder; then the loop stops.
	 * Success and final failure both report to Lua, which removes the entry, and success goes on
	 * to the next queued image. A failure with attempts left clears the flag and calls again, so
	 * the same entry can be picked up.
	 */
	private synchronized void downloadImage() {
		for (final ImageDwonload bean : imagesVector) {
			if (bean.isLoad()) {
				continue;
			}
			bean.setLoad(true);
			final String imageName = bean.getResName();
			final String url = bean.getUrl();
			ICallback callback = new ICallback() {

				@Override
				public void onSuccess() {
					if (bean != null) {
						bean.setSavesucess(true);
						sendImageName(bean.isSavesucess(), imageName);
						// Marks the image as saved in the shared map, keyed by name plus .png; the
						// value is 0 while the image is queued.
						GlobalData.imageDownloadMap.put(imageName + PNG_SUFFIX, 1);
						downloadImage();
					}
				}

				@Override
				public void onFail() {
					if (bean != null) {
						// times counts the remaining attempts and drops by one as each attempt
						// starts. From 2, a first failure leaves 1 and retries; a second failure
						// leaves 0 and reports failure.
						if (bean.getTimes() > 0) {
							bean.setLoad(false);
							downloadImage();
						} else {
							bean.setSavesucess(false);
							sendImageName(bean.isSavesucess(), imageName);
						}	
					}
				}
			};

			if (bean.getTimes() > 0) {
				HttpUtil.downloadPng((Activity) context, url, getInstance()
						.getImagesPath() + File.separator + imageName, callback);
				bean.setTimes(bean.getTimes() - 1);
			}
			break;
		}
	}

	/**
	 * Downloads a zip to dirPath/fileName and unzips it into dirPath. The caller's callback hears
	 * success only when both steps work, and an unzip result of 0 counts as success.
	 */
	private void downloadZipForUnZip(Activity activity,
									 final ICallback downFileCallback, String downloadUrl,
									 final String dirPath, final String fileName, final int type) {

		ICallback callback = new ICallback() {
			@Override
			public void onSuccess() {
				int unZipResult = GZUtil.upZipFile(new File(dirPath + File.separator + fileName), dirPath + File.separator);
				if(downFileCallback != null){
					if (unZipResult == 0) {
						downFileCallback.onSuccess();
					} else {
						downFileCallback.onFail();
					}
				}
			}

			@Override
			public void onFail() {
				if(downFileCallback != null){
					downFileCallback.onFail();
				}
			}
		};

		// Recorded before the download starts so that progress messages carry this type.
		getInstance().setCurDownloadType(DownloadType.valueOf(type));
		File file = new File(dirPath + File.separator + fileName);
		// Any earlier copy is removed so the download writes a fresh file.
		if (file.exists()) {
			file.delete();
		}
		LogUtils.i("downloadRes", "开始下载文件, cur thread:" + Thread.currentThread().getName());
		// downloadHandle is passed as the progress handler and reads msg.arg1 as the progress
		// value.
		HttpUtil.download(activity, downloadUrl, dirPath + File.separator + fileName, callback, downloadHandle);
	}

	/**
	 * The second null check inside the lock stops two threads from each creating an instance.
	 */
	public static DownloadManager getInstance() {
		if (Instance == null) {
			synchronized (DownloadManager.class) {
				if (Instance == null) {
					Instance = new DownloadManager();
				}
			}
		}
		return Instance;
	}

	/**
	 * Removes the first queued image with this name, then tells Lua under mainKey. The JSON
	 * carries ImageName only on success, so a failure sends an empty object. A null name returns
	 * before anything is sent.
	 */
	private void sendImageName(boolean isSuccess, String fileName) {

		JSONObject jsonObject = new JSONObject();
		if (fileName == null) {
			return;
		}
		try {
			for (int i = 0; i < imagesVector.size(); i++) {
				if (fileName.equals(imagesVector.get(i).getResName())) {
					imagesVector.remove(i);
					break;
				}
			}
			if (isSuccess == true) {
				jsonObject.put("ImageName", fileName);
			}
			GlobalUtils.commonToCallLua(mainKey, jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void addInstallPackage(PackageDownload packageDownload) {

		installPackageList.add(packageDownload);
	}

	/**
	 * Resetting every result to 0 makes each type that has a URL eligible again for
	 * getDownloadResType.
	 */
	public void clearDownloadResult() {
		for (Map.Entry<DownloadType, BaseDownload> entry : downloadMap.entrySet()) {
			entry.getValue().setDownloadResult(0);
		}
	}

	/**
	 * With every URL empty, getDownloadResType returns 0 and no chained download starts.
	 */
	public void clearDownloadUrl() {
		for (Map.Entry<DownloadType, BaseDownload> entry : downloadMap.entrySet()) {
			entry.getValue().setUrl("");
		}
	}

	public void deleteFileByType(int type) {
		BaseDownload baseDownload = downloadMap.get(DownloadType.valueOf(type));
		if (baseDownload != null) {
			baseDownload.deleteFile();
		}
	}

	/**
	 * Reads ImageName and ImageUrl from the JSON and queues the image. The URL must be longer than
	 * 5 characters, the name at least 5, and the name must resolve inside the images folder;
	 * otherwise failure is reported at once. A name already queued is not added twice, but
	 * downloadImage still runs. A missing key ends in sendImageName with a null name, which sends
	 * nothing.
	 */
	public void downloadImageOne(String key, String json) {
		this.mainKey = key;
		String resName = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			resName = jsonObject.getString("ImageName");
			String url = jsonObject.getString("ImageUrl");
			if (url.length() <= 5 || resName.length() < 5) {
				sendImageName(false, resName);
				return;
			}
			if (!isInsideImagesPath(resName)) {
				sendImageName(false, resName);
				return;
			}
			ImageDwonload imageDwonload = new ImageDwonload();
			imageDwonload.setLoad(false);
			imageDwonload.setSavesucess(false);
			imageDwonload.setResName(resName);
			imageDwonload.setUrl(url);
			// Two attempts in all: the first one and one retry.
			imageDwonload.setTimes(2);
			boolean flag = true;
			for (ImageDwonload bean : imagesVector) {
				if (resName.equals(bean.getResName())) {
					flag = false;
					break;
				}
			}
			if (flag) {
				imagesVector.add(imageDwonload);
			}
			// Marks the image as pending with 0; the success callback sets it to 1.
			GlobalData.imageDownloadMap.put(resName + PNG_SUFFIX, 0);
			LogUtils.d("downloadRes", "DownloadImageOne add one : " + imagesVector.size());
			downloadImage();
		} catch (Exception e) {
			sendImageName(false, null);
		}
	}

	/**
	 * Skips the call while a package with the same name is loading, and treats an existing file as
	 * an immediate success. Lua hears result 1 or 0 with the name under key, and the package's own
	 * result becomes 2 or 1.
	 */
	public void downloadPackage(final String key, PackageDownload downloadPackage) {
		if (!packageDownloadHashMap.containsKey(downloadPackage.getResName())) {
			packageDownloadHashMap.put(downloadPackage.getResName(), downloadPackage);
		}

		// The stored object is used, not the argument, so state from an earlier call with this
		// name carries over.
		final PackageDownload packageDownload = packageDownloadHashMap.get(downloadPackage.getResName());
		if (packageDownload.isLoading()) {
			return;
		}
		packageDownload.setLoading(true);

		ICallback callback = new ICallback() {
			@Override
			public void onSuccess() {
				System.out.println("download success, package name:" + packageDownload.getResName());
				packageDownload.setLoading(false);
				packageDownload.setDownloadResult(2);
				JSONObject resultJson = new JSONObject();
				try {
					resultJson.put("result", 1);
					resultJson.put("name", packageDownload.getResName());
					GlobalUtils.commonToCallLua(key, resultJson.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFail() {
				System.out.println("download fail, package name:" + packageDownload.getResName());
				ToastUtils.showToastFromSubThread((Activity) context, "下载失败");
				packageDownload.setLoading(false);
				packageDownload.setDownloadResult(1);
				JSONObject resultJson = new JSONObject();
				try {
					resultJson.put("result", 0);
					resultJson.put("name", packageDownload.getResName());
					GlobalUtils.commonToCallLua(key, resultJson.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		if (packageDownload.isExist()) {
			callback.onSuccess();
		} else {
			HttpUtil.download((Activity) context, packageDownload.getUrl(), packageDownload.getSDPathDir() + File.separator + packageDownload.getFullName(), callback, null);
		}
	}

	/**
	 * Downloads and unzips one type's zip into its folder, with its result set to 3 while it runs.
	 * Success or failure sets the result to 2 or 1 and then starts the next pending type, so the
	 * queue runs in sequence. Success also saves GlobalData.resVer. Lua hears the outcome only
	 * when GlobalData.tips is 1, with isOver 1 on success and -1 on failure.
	 */
	public void downloadRes(final String key, final int type) {
		downloadRes = key;
		LogUtils.d("downloadRes", "downloadRes type : " + type);
		String path = getInstance().getSDPathByResType(type);
		File file = new File(path);
		if (!file.exists()) {
			// mkdir creates only the last folder level, so the parent folder must already exist.
			file.mkdir();
		}
		String filename = getInstance().getResNameByResType(type);
		String url = getInstance().getUrl(type);

		getInstance().setDownloadResult(type, 3);
		ICallback callback = new ICallback() {

			@Override
			public void onSuccess() {
				LogUtils.d("downloadRes", "download res success");
				getInstance().setDownloadResult(type, 2);
				int next = getInstance().getDownloadResType();
				// 0 means no type is left with result 0 and a URL.
				if (next != 0) {
					downloadRes(downloadRes, next);
				}
				GlobalUtils.saveResVerFile(GlobalData.resVer);
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("type", String.valueOf(type));
					jsonObject.put("tips", String.valueOf(GlobalData.tips));
					jsonObject.put("isOver", String.valueOf(1));
					if (GlobalData.tips == 1) {
						GlobalUtils.commonToCallLua(key, jsonObject.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail() {
				getInstance().setDownloadResult(type, 1);
				LogUtils.d("downloadRes", "download res fail");
				ToastUtils.showToastFromSubThread(GameActivity.mActivity, "下载资源失败，请检查存储空间");
				int next = getInstance().getDownloadResType();
				if (next != 0) {
					downloadRes(downloadRes, next);
				}
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("type", String.valueOf(type));
					jsonObject.put("tips", String.valueOf(GlobalData.tips));
					jsonObject.put("isOver", String.valueOf(-1));
					if (GlobalData.tips == 1) {
						GlobalUtils.commonToCallLua(key, jsonObject.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		LogUtils.d("downloadRes", "url:" + url + ", dir path:" + path + ", name:" + filename);
		downloadZipForUnZip((Activity) context, callback, url, path, filename, type);
	}

	public DownloadType getCurDownloadType() {
		return curDownloadType;
	}

	public BaseDownload getDownloadByType(int type) {
		return downloadMap.get(DownloadType.valueOf(type));
	}

	/**
	 * Returns the value of the first type whose result is still 0 and whose URL is not empty, in
	 * HashMap iteration order rather than by number; returns 0 if there is none. Types at 1, 2 or
	 * 3 are skipped until clearDownloadResult resets them.
	 */
	public int getDownloadResType() {
		int resType = 0;
		for (Map.Entry<DownloadType, BaseDownload> entry : downloadMap.entrySet()) {
			DownloadType key = entry.getKey();
			BaseDownload baseDownload = entry.getValue();
			int downloadResult = baseDownload.getDownloadResult();
			if (downloadResult == 0 && !baseDownload.getUrl().equals("")) {
				resType = key.getValue();
				break;
			}
		}
		return resType;
	}

	/**
	 * Also returns 0 for an unknown type, the same as for a type not yet tried.
	 */
	public int getDownloadResult(int type) {
		BaseDownload baseDownload = downloadMap.get(DownloadType
				.valueOf(type));
		if (baseDownload != null) {
			return baseDownload.getDownloadResult();
		}
		return 0;
	}

	// 图片存放路径
	public String getImagesPath() {
		// This is the same folder that FaceDownload, FriendAnimDownload and ImageDwonload use as
		// their storage directory.
		return SystemInfo.getOuterStoragePath() + File.separator + "."
				+ GlobalData.packageName + File.separator + "images";
	}

	public PackageDownload getPackageDownload(String name) {

		return packageDownloadHashMap.get(name);
	}

	/**
	 * Both paths are made canonical so that .. parts are resolved before comparing. The trailing
	 * separator stops '../images2/a' from matching: base /x/images gives /x/images2/a, which does
	 * not start with /x/images/.
	 */
	private boolean isInsideImagesPath(String name) throws IOException {
		File base = new File(getImagesPath()).getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		return target.getPath().startsWith(base.getPath() + File.separator);
	}

	/**
	 * With no downloader registered, falls back to res plus the number; for example, type 7 gives
	 * res7.
	 */
	public String getResNameByResType(int type) {
		BaseDownload baseDownload = downloadMap.get(DownloadType
				.valueOf(type));
		if (baseDownload != null) {
			return baseDownload.getResName();
		}
		return "res" + type;
	}

	public String getSDPathByResType(int type) {
		BaseDownload baseDownload = downloadMap.get(DownloadType
				.valueOf(type));
		if (baseDownload != null) {
			return baseDownload.getSDPathDir();
		}
		return "";
	}

	public String getSDPathDir(DownloadType type) {
		BaseDownload baseDownload = downloadMap.get(type);
		if (baseDownload != null) {
			return baseDownload.getSDPathDir();
		}
		return "";
	}

	public String getUrl(int type) {
		BaseDownload baseDownload = downloadMap.get(DownloadType
				.valueOf(type));
		if (baseDownload != null) {
			return baseDownload.getUrl();
		}
		return "";
	}
	
	/**
	 * Must run before any other call, because it fills downloadMap and creates the image queue,
	 * package map and install list. Each downloader is stored under the type it reports, so if two
	 * report the same type only the later one stays.
	 */
	public void init(Context context) {
		this.context = context;

		BaseDownload faceDownload = new FaceDownload();
		BaseDownload soundDownload = new SoundDownload();
		BaseDownload friendAnimDownload = new FriendAnimDownload();
		BaseDownload mp4Download = new Mp4Download();
		imagesVector = new CopyOnWriteArrayList<>();
		packageDownloadHashMap = new HashMap<>();
		installPackageList = new ArrayList<>();

		downloadMap.put(faceDownload.getType(), faceDownload);
		downloadMap.put(soundDownload.getType(), soundDownload);
		downloadMap.put(friendAnimDownload.getType(),
				friendAnimDownload);
		downloadMap.put(mp4Download.getType(), mp4Download);
	}

	public boolean isExist(int type, String resVer, int num) {
		BaseDownload baseDownload = downloadMap.get(DownloadType
				.valueOf(type));
		if (baseDownload != null) {
			return baseDownload.isExist(resVer, num);
		}
		return false;
	}

	public boolean needDownload(int type) {
		BaseDownload baseDownload = downloadMap.get(DownloadType
				.valueOf(type));
		if (baseDownload != null) {
			return baseDownload.isNeedDownload();
		}
		return false;
	}

	/**
	 * For each package queued by addInstallPackage, tells Lua under installPackage with result 1
	 * if it is now installed or 4 if not, then drops it. An entry whose report throws stays until
	 * the next resume.
	 */
	public void onResume() {

		List<Integer> toBeDeletes = new ArrayList<>();
		for (int i = 0; i < installPackageList.size(); i++) {
			PackageDownload downloadPackage = installPackageList.get(i);
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("name", downloadPackage.getResName());
				if (MarketPackageUtil.isExistPackage(context, downloadPackage.getResName())) {

					jsonObject.put("result", 1);
					GlobalUtils.commonToCallLua("installPackage", jsonObject.toString());

				} else {
					jsonObject.put("result", 4);
					GlobalUtils.commonToCallLua("installPackage", jsonObject.toString());
				}
				toBeDeletes.add(i);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// remove by index, from the highest one so earlier indices stay valid
		for (int i = toBeDeletes.size() - 1; i >= 0; i--) {
			// The int cast picks remove(int index); passing the Integer would call remove(Object)
			// and search by value instead.
			installPackageList.remove((int) toBeDeletes.get(i));
		}
	}

	public void setCurDownloadType(DownloadType curDownloadType) {
		this.curDownloadType = curDownloadType;
	}

	public void setDownloadResult(int type, int downloadResult) {
		BaseDownload baseDownload = downloadMap.get(DownloadType
				.valueOf(type));
		if (baseDownload != null) {
			baseDownload.setDownloadResult(downloadResult);
		}
	}

	public void setDownloadUrl(int type, String url) {
		BaseDownload baseDownload = downloadMap.get(DownloadType
				.valueOf(type));
		if (baseDownload != null) {
			baseDownload.setUrl(url);
		}
	}
	
	// 负责更新下载进度到黑板层
	private static Handler downloadHandle = new Handler() {

		// Built during class initialisation, which also creates the singleton here. The
		// no-argument Handler constructor ties the handler to the Looper of the thread that first
		// loads this class.
		DownloadManager downloadManagerInstance = getInstance();

		@Override
		public void handleMessage(Message msg) {
			// Progress goes to Lua under the key from the last downloadRes call, tagged with the
			// current download type.
			int progress = msg.arg1;
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("type", String.valueOf(downloadManagerInstance
						.getCurDownloadType().getValue()));
				jsonObject.put("tips", String.valueOf(GlobalData.tips));
				jsonObject.put("progress", String.valueOf(progress));
				GlobalUtils
						.commonToCallLua(downloadRes, jsonObject.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
}
