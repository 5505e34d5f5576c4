/*
 * Dispatches Android Message objects by their what code to platform, payment, share, download,
 * update, push, analytics and image helpers, usually after reading a JSON string stored under the
 * Bundle key "data". Results meant for the script side are posted with runOnLuaThread and
 * delivered through HandMachine.luaCallEvent as small JSON payloads built by JsonUtil. Two pieces
 * of state persist between messages: the most recent SaveImage, which saveBitmap later feeds an
 * activity result, and a LocalWebviewManager created once and then reused. Most handlers catch
 * JSON errors by printing the stack trace and doing nothing further.
 */
package com.lanveria.scmj;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lanveria.advertise.AdvertiseObserver;
import com.lanveria.constant.ConstantValue;
import com.lanveria.controller.PayConfigController;
import com.lanveria.entity.common.DownLoadRes;
import com.lanveria.entity.common.OnThreadTask;
import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.common.ThreadTask;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.common.utils.UtilTool;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.images.DownLoadImage;
import com.lanveria.entity.images.SaveImage;
import com.lanveria.entity.images.UploadImage;
import com.lanveria.entity.share.ShareUtils;
import com.lanveria.entity.share.tools.AppCheckTools;
import com.lanveria.entity.share.tools.GLShareImgMaker;
import com.lanveria.entity.umeng.UmengUtil;
import com.lanveria.made.APNUtil;
import com.lanveria.made.AppActivity;
import com.lanveria.made.GLSurfaceView;
import com.lanveria.platformManager.PlatformManager;
import com.lanveria.scmj.download.ResDownloadManager;
import com.lanveria.scmj.localpush.LocalPushManager;
import com.lanveria.scmj.localpush.LocalPushSettings;
import com.lanveria.scmj.page.PopupwindowManager;
import com.lanveria.scmj.page.localWeb.LocalWebviewManager;
import com.lanveria.scmj.servrice.UserServrice;
import com.lanveria.scmj.update.HotUpdate;
import com.lanveria.scmj.update.UpdateManager;
import com.lanveria.util.CommonUtils;
import com.lanveria.util.ControllerUtils;
import com.lanveria.util.SetMiuiPermission;
import com.lanveria.util.SimplePreferencesUtils;
import com.solmelor.base.CloseCallBack;
import com.solmelor.data.LanveriaAPI;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Calendar;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the Game activity, used as the Android context for toasts and helpers, and as the source
 * of mGLView, getImagePath and runOnLuaThread.
 */
public class LuaHandler {
	/**
	 * The most recent image request, created by code 801 or 810; each such message replaces it, so
	 * only the latest request receives the result passed to saveBitmap.
	 */
	private SaveImage saveImage = null;
	/**
	 * Created on the first code-42 message and reused by every later one.
	 */
	private LocalWebviewManager localWebviewManager = null;
	
	private Game context;
	public LuaHandler(Game context){
		this.context=context;
	}
	
	/**
	 * Routes a message by its what code; handlers that need input read the "data" value from the
	 * Bundle, and unknown codes fall to the empty default. The cases are not in numeric order, so
	 * look a code up by value rather than by position.
	 */
	public void handleMessage(Message msg){
		switch (msg.what) {
		case 8:{
			handleLogin(msg);
			break;
		}
		case 9:{
			handleLogout(msg);
			break;
		}
		case 14:{
			PlatformManager.getIntance().showSpriteManager();
			break;
		}
		case 15:{
			PlatformManager.getIntance().hideSpriteManager();
			break;
		}
		case 17:{
			PlatformManager.getIntance().exitManager();
			break;
		}
		case 18:{
			handleStartActivity(msg);
			break;
		}
		case 19: {
			handleUserService(msg);
			break;
		}
		case 20:{
			System.out.println("HANDLER_DOWNLOAD_RES");
			// The JSON parsing and the storage and network checks happen in resDownload.
			Bundle downloadBundle = msg.getData();
			String downloadData = (String) downloadBundle.get("data");
			resDownload(downloadData);
			break;
		}
		case 21: {
			handleUpdate(msg);
			break;
		}
		case 22: {
       		Bundle picBundle = msg.getData();
			// toString is called on the value, so this code needs "data" present in the Bundle;
			// the same holds for codes 8, 25 and 810.
			String picData = picBundle.get("data").toString();
			DownLoadImage downLoadImage = new DownLoadImage();
			downLoadImage.batchDownLoadPic(picData);
			break;
		}
		case 23: {
			Bundle bundle = msg.getData();
			// The data string is passed to the analytics SDK as the event id.
			MobclickAgent.onEvent(context, (String) bundle.get("data"));
			break;
		}
		case 24: {
			Bundle bundle = msg.getData();
			// The data string is reported to the analytics SDK as error text.
			MobclickAgent.reportError(context, (String)bundle.get("data"));
			break;
		}
		case 25:
		{
			Bundle msgbundle = msg.getData();
			String allSound = msgbundle.get("data").toString();
			preloadAllSoundRes(allSound);
			break;
		}
		case 26:{
			handleUmengUpdate(msg);
			break;
		}
		case 28: {
			Bundle updataData = msg.getData();
			// A new HotUpdate is created for each message and handed the raw data string.
			new HotUpdate().updatePackage((String) updataData.get("data"));
			break;
		}
		case 31:
			Bundle bundle = msg.getData();
			UtilTool.callPhone(context, (String) bundle.get("data"));
			break;
		case 32: 
			Bundle shareBundle = msg.getData();
			String shareInfo = (String) shareBundle.get("data");
			saveShareImg(shareInfo);
			break;
		case 33:
		case 34:
		case 35:
		case 36:
			// Four codes share one handler, and msg.what itself is forwarded to ShareUtils.Share,
			// so the choice among them is made there.
			handleShare(msg);
			break;
		case 37: {
			AppCheckTools appCheckTools = new AppCheckTools(context);
			appCheckTools.returnToLuaInstalledState();
			break;
		}
		case 39:{
			Bundle bundleCertificate = msg.getData();
			String certificateData = (String)bundleCertificate.get("data");
			saveCertificate(certificateData);
			break;
		}
		case 40:{
			Bundle initBundle = msg.getData();
			String initInfo = (String) initBundle.get("data");
			
			initConfig(initInfo);
			break;
		}
		case 41:{
			Bundle pushBundle = msg.getData();
			String pushInfo = (String) pushBundle.get("data");
			handleLocalPush(pushInfo);
			break;
		}
		case 42:{
			Bundle windowBundle = msg.getData();
			String windowData = (String) windowBundle.get("data");
			if (localWebviewManager == null) {
				localWebviewManager = new LocalWebviewManager(context);
			}
			localWebviewManager.showLocalWebview(windowData);
			break;
		}
		case 43:{
			PopupwindowManager.getInstance().closeActivityCenter();
			break;
		}
		case 125:{
			Bundle feedBundle = msg.getData();
			String dataStr = (String) feedBundle.get("data");
			uploadFeedImage(dataStr);
			break;
		}
		case 44: {
			Log.d("mahjong", "AppActivity HANDLER_SHOW_CROSS_PROMOTION");
			Bundle floatViewBundle = msg.getData();
			String showFloatViewStr = (String) floatViewBundle.get("data");
			if (showFloatViewStr != null) {
				try {
					JSONObject json = new JSONObject(showFloatViewStr);
					String isShow = json.getString("isShow");
					// isShow arrives as a string; "1" sets the float-view flag and shows the bar,
					// and any other number clears the flag and hides it.
					if (Integer.parseInt(isShow) == 1) {
						AdvertiseObserver.getInstance().setShowFloatView(true);
						AdvertiseObserver.getInstance().showFloatBar();
					} else {
						AdvertiseObserver.getInstance().setShowFloatView(false);
						AdvertiseObserver.getInstance().hideFloatBar();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			break;
		}
		case 53: {
			Log.d("mahjong", "AppActivity HANDLER_EXIT_CROSS_PROMOTION");
			Bundle bundlShowExit = msg.getData();
			String showExitViewStr = (String) bundlShowExit.get("data");
			if (showExitViewStr != null) {
				try {
					JSONObject json = new JSONObject(showExitViewStr);
					String isShow = json.getString("isShow");
					// Only the exit-view flag is recorded here; nothing is shown or hidden.
					if (Integer.parseInt(isShow) == 1) {
						AdvertiseObserver.getInstance().setShowExitView(true);
					} else {
						AdvertiseObserver.getInstance().setShowExitView(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
		case 45: {
			Bundle bundleGetPayInfo = msg.getData();
			String getPayInfo = (String) bundleGetPayInfo.get("data");
			// The pay-config request uses the static AppActivity.mActivity rather than this
			// handler's context.
			PayConfigController.getInstance().sendHttpRequest(AppActivity.mActivity, getPayInfo);
			break;
		}
		case 46: {
			Bundle bundleGetChargeInfo = msg.getData();
			String getChargeInfo = (String) bundleGetChargeInfo.get("data");
			PayConfigController.getInstance().pay(getChargeInfo);
			break;
		}
		case 47: {
			PlatformManager.getIntance().behindInitManager();
			break;
		}
		case 48: {
			Bundle bundlShowExit = msg.getData();
			String initSomething = (String) bundlShowExit.get("data");
			initActivityWebView(initSomething);
			break;
		}
		case 49: {
			Bundle msgBundle = msg.getData();
			String paySaveData = (String) msgBundle.get("data");
			savePayLastType(paySaveData);
			break;
		}
		case 50:
			System.out.println("HANDLER_SET_MIUI_SETTING_WND_SHOWED");
			SetMiuiPermission.setTodayShowed(context);
			break;
		case 51: {
			System.out.println("HANDLER_GOTO_MIUI_SETTING_WND");
			SetMiuiPermission.jumpToPermissionSettings(context);
			break;
		}
		case 52: {
			System.out.println("HANDLER_SET_MOBILE_BASE_CHECK");
			Bundle typeBundle = msg.getData();
			String strJsonData = (String) typeBundle.get("data");
			try {
				JSONObject jsonObject = new JSONObject(strJsonData);
				// getInt throws if isChecking is missing or not numeric, and the catch then leaves
				// the current check type unchanged.
				int iCheck = jsonObject.getInt("isChecking");
				CommonUtils.setCurrentCheckType(iCheck);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		case 412:{
			// HandMachine is notified with this code and an empty payload before the platform
			// manager is destroyed.
			HandMachine.getHandMachine().handle(msg.what, "");
			PlatformManager.getIntance().destoryManager();
			break;
		}
		case 801:
			handleSelectFeedBackImg(msg);
			break;
		case 810:{//修改信息时选择头像
			// Replaces any earlier pending image request, so the next saveBitmap call reaches this
			// one.
			saveImage = new SaveImage(context,"UpLoadImage");
			Bundle headIconBundle = msg.getData();
			String headIconData = headIconBundle.get("data").toString();
			saveImage.requestTakeHeadIcon(headIconData);
			break;
		}
		case 811:{
			Bundle resultBundle = msg.getData();
			// The data value is forwarded as an Object, without the String cast used elsewhere.
			HandMachine.getHandMachine().handle(msg.what,resultBundle.get("data"));
			break;
		}
		default:
			break;
		}
		
	}

	
	/**
	 * 保存支付方式的最后一次选项
	 */
	private void savePayLastType(String paySaveData) {
		// The payment type is stored with mid as the preference key, so a later save for the same
		// mid overwrites it; a missing ptype or mid throws JSONException and nothing is stored.
		try {
			JSONObject json_lastPayType;
			json_lastPayType = new JSONObject(paySaveData);
			String ptype = json_lastPayType.getString("ptype");
			String mid = json_lastPayType.getString("mid");
			SimplePreferencesUtils.putString(context, mid, ptype);
			System.out.println("最后一次支付方式保存成功!");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 活动页进行初始化
	 */
	private void initActivityWebView(String initSomething) {
		try {
			// A null or empty string leaves the LanveriaData untouched.
			if(initSomething != null && !"".equals(initSomething)){
			JSONObject json_init = new JSONObject(initSomething);
			String mid = json_init.getString("mid");
			String version = json_init.getString("version");
			String api = json_init.getString("api");
			// hex string such as "0x..." converted to decimal
			api = api.split("0x")[1];
			// For "0x1A" the split leaves "1A", and valueOf with radix 16 gives 26, so api becomes
			// "26".
			api = "" + Integer.valueOf(api, 16);

			String appid = json_init.getString("appid");
			String sitemid = json_init.getString("sitemid");
			String userType = json_init.getString("userType");
			String deviceno = json_init.getString("imei");
			int isTest = Integer.parseInt(json_init.getString("socket"));
			int currentService;
			// socket "0" selects service 0, and any other number selects 1; "2", for example, also
			// gives 1.
			if (isTest == 0) {
				currentService = 0;
			} else {
				currentService = 1;
			}
			LanveriaAPI lanveriaAPI = LanveriaAPI.getInstance(AppActivity.mActivity);
			LanveriaAPI.LanveriaData lanveria_data = lanveriaAPI.getLanveriaData(AppActivity.mActivity);
			lanveria_data.setMid(mid);
			lanveria_data.setVersion(version);
			lanveria_data.setApi(api);
			lanveria_data.setAppid(appid);
			lanveria_data.setSitemid(sitemid);
			lanveria_data.setUsertype(userType);
			lanveria_data.setDeviceno(deviceno);
			lanveria_data.cut_service(currentService);
			// Besides the parsed fields, the data gets fixed Lua call settings and the login
			// parameter map from ConstantValue.
			lanveria_data.set_current_lua_type(ConstantValue.LUACALLEVENT_ACTIVITY);
			lanveria_data.set_lua_class(ConstantValue.HANDMACHINE);
			lanveria_data.set_lua_method(ConstantValue.LUAMETHOD);
			lanveria_data.setHashMap(ConstantValue.loginNeedsMap);
			try {
				// finish runs only after every field has been set, and its exceptions are caught
				// here.
				lanveria_data.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}


	private void handleLocalPush(String data) {
		System.out.println(data);
		try {
			JSONObject jsonObject = new JSONObject(data);
			// optInt yields 0 when "once" is absent, so only an explicit 1 schedules a one-off
			// notification; any other value takes the login-bookkeeping path.
			int isOnce = jsonObject.optInt("once");
			if (isOnce == 1) {
				handleLocalPushOnce(data);
			} else {
				System.out.println("handleLocalPush");
				int isRegister = jsonObject.optInt("isRegister");
				LocalPushSettings settings = LocalPushSettings.getInstance(context);
				// The registration time is written only when isRegister is 1 and the stored login
				// count is still 0, while the last-login time is refreshed on every call; both are
				// the current time in epoch milliseconds.
				if(isRegister == 1 && settings.getLoginTimes() == 0){
					settings.setNewUserRegTime(Calendar.getInstance().getTime().getTime());
				}
				settings.setLastLoginTime(Calendar.getInstance().getTime().getTime());
				LocalPushManager manager = new LocalPushManager(context);
				manager.push();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void handleLocalPushOnce(String data){
		System.out.println("handleLocalPushOnce");
		try {
			JSONObject jsonObject = new JSONObject(data);
			// Missing keys fall back to 0 and empty strings, so an absent delayTime means 0.
			int delayTime = jsonObject.optInt("delayTime");
			String title = jsonObject.optString("title");
			String content = jsonObject.optString("content");
			System.out.println("startTimerTaskOnce args:" + delayTime + " title: " + title + " content: " + content);
			LocalPushManager manager = new LocalPushManager(context);
			manager.startTimerTaskOnce(delayTime, title, content);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void handleShare(Message msg){
		Bundle bundle = msg.getData();
		String data = (String) bundle.get("data");
		try {
			JSONObject json = new JSONObject(data);
			// imagePath becomes an empty string when absent; any exception, including one thrown
			// by Share, ends in the failure toast.
			String imagePath = json.optString("imagePath");
			ShareUtils.Share(context, msg.what, imagePath);
			
		} catch (Exception e) {
			e.printStackTrace();
			UtilTool.showToast("参数错误，分享失败");
		}
	}

	private void handleUmengUpdate(Message msg){
		Bundle updataData = msg.getData();
		String updata_data = (String) updataData.get("data");
		JSONObject json;
		try {
			json = new JSONObject(updata_data);
			int isActUpdata = json.getInt("isActUpdata");
			int isDeltaUpdate = json.getInt("isDeltaUpdate");
			int isForceUpdate = json.getInt("isForceUpdate");
			int isCheckForProcess = json.getInt("isCheckForProcess");
			// Note the argument order: isDeltaUpdate is passed before isActUpdata.
			// isCheckForProcess of 1 becomes true and any other value false; all four keys are
			// required, and a missing one skips the update.
			UmengUtil.update(isDeltaUpdate, isActUpdata, isForceUpdate, 1 == isCheckForProcess ? true : false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void handleSelectFeedBackImg(Message msg) {
		// Each feedback-image request creates a new SaveImage tagged "SelectImage", replacing any
		// earlier pending one.
		saveImage = new SaveImage(context,"SelectImage");
		
		Bundle bundle = msg.getData();
		String imageData = (String) bundle.get("data");
		saveImage.requestTakeFeedbackImg(imageData);
	}

	private void handleUserService(Message msg) {
		Bundle bundle = msg.getData();
		String servrice_data = (String) bundle.get("data");
		JSONObject servricejson;
		try {
			servricejson = new JSONObject(servrice_data);
			// The static service URL is assigned first, so it keeps the new value even when a
			// later key is missing and the method stops before starting the activity.
			com.lanveria.scmj.constant.ConstantValue.service_url = servricejson.getString("url");
			int flag = servricejson.getInt("flag");
			String jsonvalue = servricejson.getJSONObject("api").toString();
			// The api object is re-serialized and prefixed; for example, {"api":{"a":1}} gives
			// "api={"a":1}".
			String sdata = "api" + "=" + jsonvalue;
			UserServrice.getInstance().startActivity(context, sdata, flag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	private void handleStartActivity(Message msg){
		try {
			LanveriaAPI api = LanveriaAPI.getInstance(context);
			// The sprite manager stays hidden while the activity page is displayed; the close
			// callback shows it again and then sends an activityClose event on the Lua thread.
			PlatformManager.getIntance().hideSpriteManager();
			
			CloseCallBack callback = new CloseCallBack() {
				@Override
				public void close() {
					PlatformManager.getIntance().showSpriteManager();
					AppActivity.mActivity.runOnLuaThread(new Runnable(){
						@Override
		                public void run() {
							HandMachine.getHandMachine().luaCallEvent("activityClose", "");
		                }
					});
				}
			};
			api.getCloseCallBack(callback);
			api.display();
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while setting up or displaying the page is only logged.
			ControllerUtils.LOG_D("LuaHandle", "启动活动失败，失败原因"+e.getMessage());
		}
	}
	
	private void handleUpdate(Message msg){
		Bundle updataData = msg.getData();
		String update_data = (String) updataData.get("data");
		if(update_data!=null){
			try {
				JSONObject jsonObject = new JSONObject(update_data);
				String update_url = jsonObject.getString("url_update");
				String tmpPath = AppActivity.sys_get_string("storage_temp");
				if(tmpPath != null && !tmpPath.equals("")){
					// The APK folder is a sibling "apk" directory of the temp storage path: for
					// "/data/game/temp" the parent is "/data/game", giving "/data/game/apk/". With
					// no temp path, nothing is downloaded.
					String apkPath = new File(tmpPath).getParent() + "/apk";
					UpdateManager.UpdateDownloader downloader = new UpdateManager.UpdateDownloader(context);
					downloader.downloadFile(apkPath + "/", update_url, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void handleLogin(Message msg) {
		Bundle bundle = msg.getData();
		String loginParam = bundle.get("data").toString();
		PlatformManager.getIntance().loginManager(loginParam);
	}
	private void handleLogout(Message msg) {
	}
	
	private void initConfig(String data){
		try {
			JSONObject initInfo = new JSONObject(data);
			// optInt stores 0 when smsLimitTime is missing.
			com.lanveria.scmj.constant.ConstantValue.SMS_LIMIT_TIME = initInfo.optInt("smsLimitTime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void preloadAllSoundRes(final String allSound){
		Log.d("preLoad",allSound);
		// onThreadRun does the preloading and onAfterUIRun sends the completion event; the
		// back-press hook does nothing.
		ThreadTask.start(context, "",false,new OnThreadTask() {
			
			@Override
			public void onUIBackPressed() {
				
			}
			
			@Override
			public void onThreadRun() {
				try {
					JSONObject jsonResult;
					jsonResult = new JSONObject(allSound);
					String bgMusic = jsonResult.getString("bgMusic");
					// The background music path is "audio" plus the platform separator and the
					// given name, for example "audio/bg.mp3".
					String bgmpath = "audio"+File.separator + bgMusic;
					AppActivity.mBackgroundMusicPlayer.preloadBackgroundMusic(bgmpath);
					JSONArray array = jsonResult.getJSONArray("soundRes");
					for (int i = 0; i < array.length(); i++) {
						String sp = array.getString(i);
						// Each effect name is written to the shared string "android_audio_file"
						// and the full path is read back from "android_audio_full_file", so within
						// each iteration the set must come before the get.
						AppActivity.sys_set_string("android_audio_file", sp);
						String soundPath = AppActivity.sys_get_string("android_audio_full_file");
						AppActivity.mSoundPlayer.preloadEffect(soundPath);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onAfterUIRun() {
				context.runOnLuaThread(new Runnable(){
					@Override
					public void run() {
						TreeMap<String,Object>map = new TreeMap<String,Object>();
						// The event always carries status 1; a JSON error caught in onThreadRun
						// does not change it.
						map.put("status", 1);
						JsonUtil json = new JsonUtil(map);
						String status = json.toString();
						HandMachine.getHandMachine().luaCallEvent("LoadSoundRes", status);
					}
				});
			}
		});
	};
	
	public void uploadFeedImage(String uploadStr){
		try {
			JSONObject jsonResult;
			jsonResult = new JSONObject(uploadStr);
			// Url and Api are required; the Api object is passed on as JSON text, together with
			// the decoded screenshot and the feed image path.
			String Url = jsonResult.getString("Url");
			JSONObject api = jsonResult.getJSONObject("Api");
			String Api =api.toString();
			String path = context.getImagePath();
			System.out.println(path+"/myScreenshot.png");
			Bitmap photo = BitmapFactory.decodeFile(path+"myScreenshot.png");
			UploadImage.uploadPhoto(context, photo, com.lanveria.scmj.constant.ConstantValue.feedImagePath, Api, Url, "UpLoadFeed");
			
		} catch (JSONException e) {
				e.printStackTrace();
		}
		
		
	}
	
	private void resDownload(String downloadData){
    	// Both static maps are cleared first, so types from an earlier request do not linger; if
    	// parsing fails midway, entries added before the failure stay in place.
    	ResDownloadManager.downloadResult.clear();
    	ResDownloadManager.downloadUrl.clear();
		System.out.println("resDownload");
		// wifi defaults to 1, so if parsing fails before the key is read, the stricter network
		// rule still applies.
		int wifi = 1;
		try {
			JSONObject jsonResult;
			jsonResult = new JSONObject(downloadData);
			wifi = jsonResult.getInt("wifi");
			int is_repeat = jsonResult.getInt("is_repeat");
			com.lanveria.scmj.constant.ConstantValue.tips = jsonResult.getInt("tips");
			JSONArray array = jsonResult.getJSONArray("result");
			for (int i = 0; i < array.length(); i++) {
				//对动态资源进行分别判断
				JSONObject js = array.getJSONObject(i);
				int open = js.getInt("isopen");
				int type = js.getInt("type");
				String url = js.getString("url");
				System.out.println("open => "+open);
				// Entries whose isopen is not 1 are skipped and never reach either map.
				if (open == 1) {
					//已开启
					if (is_repeat == 0) {//不重复
						if (ResDownloadManager.downloadResIsSuccess(type)) {//已下载--成功
							//toast下载提示
							if(type == 2){
								Toast.makeText(context, "声音已经下载", Toast.LENGTH_SHORT).show();
							}else {
								Toast.makeText(context, "表情已经下载", Toast.LENGTH_SHORT).show();
							}
						}
	            	}
					// The stored value is 0 when is_repeat is 1; otherwise it is 2 if the type
					// already succeeded and 0 if not. For example, is_repeat 0 with a finished
					// type 3 stores 2.
					ResDownloadManager.downloadResult.put(type, is_repeat == 1 ? 
							0 : ResDownloadManager.downloadResIsSuccess(type) ?
									2 : 0);
					ResDownloadManager.downloadUrl.put(type, url);
				}
			}
			
			System.out.println("download res");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//判断是否有sd卡
		if(!SDTools.isExternalStorageWriteable()){
			// Without writable external storage a toast is shown and no download starts.
			Toast.makeText(context, "您的手机没有sd卡,无法下载资源!", Toast.LENGTH_LONG).show();
		}else{
			// wifi other than 1 downloads right away, while wifi 1 downloads only when APNUtil
			// reports proxy type 2; in both branches a type of 0 from getDownloadResType starts
			// nothing.
			if (wifi != 1) { 
				//没限制
				int type = ResDownloadManager.getDownloadResType();
				if (type != 0) {
					DownLoadRes.downloadRes(type);
				}
			} else {
				if (APNUtil.getMProxyType(context) == 2) {
					int type = ResDownloadManager.getDownloadResType();
					if (type != 0) {
						DownLoadRes.downloadRes(type);
					}
				}
			}
		}
	}
	
	public void saveShareImg(final String data){
		// Nothing happens without a GL view; otherwise the work continues in the screenshot
		// listener.
		if(context.mGLView != null){
			final String dataStr = data;
			context.mGLView.screenShot(new GLSurfaceView.ScreenShotListener() {
	            @Override
	            public void onScreenShotFinish(Bitmap img) {
	            	System.out.println("截图成功");
	            	try {
	            		JSONObject jsonObject = new JSONObject(dataStr);
	            		final String title = jsonObject.optString("title");
	            		final String content = jsonObject.optString("content");
	            		String username = jsonObject.optString("username");
	            		//开始拼图片
	            		GLShareImgMaker imgMaker = new GLShareImgMaker(context,img,AppActivity.sys_get_string("storage_images"),
	            				title, content, username, R.drawable.icon);
	            		final String file = imgMaker.getShareImagePath();
	            		// getShareImagePath gives a path on success, "-1" for the low-memory case
	            		// shown by the toast, and null otherwise, which is only logged. On success
	            		// the script receives {"filename": path} through showShareWin on the Lua
	            		// thread.
	            		if(file != null && !file.equals("-1")){
	            			System.out.println("拼图成功");
	            			final TreeMap<String, String> map = new TreeMap<String, String>();
							map.put("filename", file);
							JsonUtil jsonUtil = new JsonUtil(map);
							final String param = jsonUtil.toString();
							context.runOnLuaThread(new Runnable() {
								
								@Override
								public void run() {
									HandMachine.getHandMachine().luaCallEvent("showShareWin", param);
								}
							});
	            		}else if("-1".equals(file)){
	            			System.out.println("没有内存");
	            			Toast.makeText(context, "手机内存 不足,分享失败！", Toast.LENGTH_LONG).show();
	            		}else{
	            			System.out.println("截图失败");
	            		}
	            	} catch (JSONException e) {
						e.printStackTrace();
					}
	            }
	        });
		}
	}
/**
 * Follows the same screenshot and image-composition flow as saveShareImg, but reports through
 * saveCertificateImg, and a null bitmap shows a failure toast.
 */
private void saveCertificate(final String data){
		
		context.mGLView.screenShot(new GLSurfaceView.ScreenShotListener() {
            @Override
            public void onScreenShotFinish(Bitmap img) {
            	if(img != null){
            		try {
                		JSONObject jsonObject = new JSONObject(data);
                		final String title = jsonObject.optString("title");
                		final String content = jsonObject.optString("content");
                		String username = jsonObject.optString("username");
                		//开始拼图片
                		GLShareImgMaker imgMaker = new GLShareImgMaker(context,img,AppActivity.sys_get_string("storage_images"),
                				title, content, username, R.drawable.icon);
                		String file = imgMaker.getShareImagePath();
                		if(file != null){
                			System.out.println("拼图成功");
                			//通知Lua执行函数
                			TreeMap<String, String> map = new TreeMap<String, String>();
                			map.put("filename", file);
                			JsonUtil jsonUtil = new JsonUtil(map);
                			final String param = jsonUtil.toString();
                			System.out.println(param);
                			context.runOnLuaThread(new Runnable() {
                				
                				@Override
                				public void run() {
                					HandMachine.getHandMachine().luaCallEvent("saveCertificateImg", param);
                				}
                			});
                		}else{
                			System.out.println("截图失败");
                		}
            		} catch (JSONException e) {
            			e.printStackTrace();
            		}
            	}else{
            		UtilTool.showToast("截图失败");
            	}
            }
        });
	}
	/**
	 * Forwards an activity result to the latest SaveImage; before any 801 or 810 message it does
	 * nothing.
	 */
	public void saveBitmap(int requestCode, Intent data){
		if (saveImage != null) {
			saveImage.onSaveBitmap(requestCode, data);
		}
	}
}
