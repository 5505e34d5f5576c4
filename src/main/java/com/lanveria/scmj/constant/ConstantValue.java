/*
 * Holds process-wide mutable static settings for the game client and fills them from the package
 * manager, device services and shared preferences. initData is the entry point. It reads version
 * info, then hands off to ResDownloadManager.initDownloadInfo to set the resource flags. After
 * that it resolves the MAC, the shortcut flag, the carrier type, device and subscriber IDs, the
 * app credentials and a shortened model name. It reads GameActivity.mActivity, so that activity
 * must exist before initData runs. createShortCut checks the in-memory shortcut flag that initData
 * loads from preferences, and getMachineId picks a device identifier with fallbacks.
 */
package com.lanveria.scmj.constant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lanveria.entity.common.SimType;
import com.lanveria.entity.common.SimplePreferences;
import com.lanveria.scmj.GameActivity;
import com.lanveria.scmj.download.ResDownloadManager;
import com.lanveria.util.CommonUtils;
import com.lanveria.util.NetworkUtils;

@SuppressLint("UseSparseArrays")
public class ConstantValue {
	
	public static int isSdCard;
	public static String appid = "";// 游戏ID号
		public static String appkey = "";// 游戏应用密钥
		public static String api = "";
		public static String model_name = "Guest_";// 手机型号
		public static String imei = "";
		public static String imsi = "";// IMSI信息
		public static String package_name = "";
		public static String mac = "";
		public static int versionCode = 0;// 客户端版本号
		public static String versionName = ""; // 客户端版本名
		public static int simType = 0; // 1 移动 2联通 3 电信
		public static int tips = 0;
		public static int isCreateShortcut = 0;// 是否创建游戏桌面快捷方式
		public static String feedImagePath = ""; // 反馈图片路径
		public static String huodongUrl = ""; // 活动url
		public static String service_url = ""; // 在线客服

		public static String SHARE_APP_NAME = "";   //分享游戏名 
		public static String SHARE_CONTENT = "";  //分享内容
		
		public static  NotificationManager notifyManager = null;
		
		public static int  LANVERIA_PASS_REQUEST_CODE = 100;

		public static  int update_control = 0;
		
		public static boolean isInGame = false; // 是否进入游戏
		public static boolean isInActivity = false;
		public static boolean isInService = false;
		
		public static String uriString ="";
		public static boolean isUpdating = false;
		public static int refreshLoginActivityFlag =0;
		
		public static int SMS_LIMIT_TIME = 30; // 绑定获取验证码时间间隔
	
	/**
	 * 初始化基础数据
	 */
	public static void initData(Context context) {
		Log.i("initData", " start  initData ");
		PackageManager manager =context.getPackageManager();
		try {
			// The package name comes from GameActivity.mActivity rather than from context, so that
			// activity must be set before this runs. If the lookup fails, versionName and
			// versionCode keep their previous values ("" and 0 at first start).
			PackageInfo info = manager.getPackageInfo(
					GameActivity.mActivity.getPackageName(), 0);
			versionName = info.versionName;
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.i("", e.toString());
		}
		// ResDownloadManager.initDownloadInfo uses ConstantValue.versionName as a preference key,
		// so this call must come after versionName is set above.
		ResDownloadManager.initDownloadInfo(context);
		// 获取mac
		mac = NetworkUtils.getMac(context);
		isCreateShortcut = SimplePreferences.getInt(context, "isCreateShortcut", 0);
		// simType is set only when one of the carrier checks matches; otherwise it keeps its
		// current value, which is 0 at first start.
		if(SimType.isChinaMobile())
			simType = 1;
		else if(SimType.isChinaUnicom())
			simType = 2;
		else if(SimType.isChinaTelecom())
			simType = 3;
		
		// The device ID comes from CommonUtils, not from getMachineId below. A null result is
		// replaced by a single space, so later code gets a non-null string.
		imei = CommonUtils.getMachineId(GameActivity.mActivity);
		if (null == imei){
			imei = " ";
		}
		imsi = CommonUtils.getImsi(context);
		String id = SimplePreferences.getString(context, "appid", "");
		String key = SimplePreferences.getString(context, "appkey", "");
		// Stored credentials win only when both are non-empty. If either is empty, the current
		// in-memory values are written back to preferences for both keys, replacing the non-empty
		// one too.
		if ("".equals(id) || "".equals(key)) {
			SimplePreferences.putString(context, "appid", appid);
			SimplePreferences.putString(context, "appkey", appkey);
		} else {
			appid = id;
			appkey = key;
		}
		// 获取机型
		String model = Build.MODEL;
		// The model string is split on single spaces, so two spaces in a row yield an empty
		// segment that still counts toward the length.
		if (null != model){
			// 型号含三段及以上时只取最后两段
			String[] models = model.split(" ");
			int length = models.length;
			// For example, "A B C" becomes "B C", while "A B" has two segments and is kept whole.
			if (length >= 3) {
				model_name = models[length - 2] + " " + models[length - 1];
			} else {
				model_name = model;
			}
		}
	}
	/**
	 * 创建桌面快捷方式
	 */
	public static void createShortCut(Activity act,int icon,int appname){
		// Setting the flag and saving it before the broadcast means a later call in the same
		// process skips the shortcut even if the launcher ignored this one.
		if(ConstantValue.isCreateShortcut != 1){
			ConstantValue.isCreateShortcut = 1;
			SimplePreferences.putInt(act, "isCreateShortcut", 1);	
			Intent shortcutIntent = new Intent(); 
			// The shortcut relaunches the same activity class that requested it, as a launcher
			// MAIN entry.
			shortcutIntent.setClass(act,act.getClass());
	        shortcutIntent.setAction(Intent.ACTION_MAIN);   
	        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER); 
	        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");   
	        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(act, icon); 	            
	        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,act.getString(appname));   	            
	        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);   	           
	        // With "duplicate" false, the launcher is asked not to add a second icon with the same
	        // name.
	        intent.putExtra("duplicate", false);    	            
	        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,iconResource);    	      
	        act.sendBroadcast(intent);
		}	            		
	}

	/**
	 * This tries the telephony device ID first, then the Wi-Fi MAC, and returns "" instead of null
	 * when neither is available. A device ID the system refuses to give counts as missing.
	 */
	public static String getMachineId(Context context) {
		String deviceId = null;
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			try {
				// A SecurityException here leaves deviceId null, so the code falls through to the
				// Wi-Fi MAC.
				deviceId = tm.getDeviceId();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		if (deviceId == null) {
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			if (wifi != null) {
				WifiInfo info = wifi.getConnectionInfo();
				if (info != null) {
					deviceId = info.getMacAddress();
				}
			}
		}
		if (deviceId == null){
			deviceId = "";
		}
		return deviceId;
	}

}
