/*
 * Connects Lua script events to Android-side work through static, argument-free methods that the
 * script calls by name. Most of them call sendMessage, which reads the parameter string stored
 * under the event's key, renames a few legacy keys through CURRENT_KEYS and passes the name and
 * data to HandleThreadPool. The others call HandMachine.handle with a numeric code, write a result
 * into Dict, or act directly on GameActivity: cancelling a download, closing a popup or opening a
 * local web page. The shared state is the lazily built LocalWebviewManager and the
 * GlobalData.isInGame flag that GameStart and GameOver toggle.
 */
package com.lanveria.made;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.lanveria.constant.GlobalData;
import com.lanveria.engine.made.Dict;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.handler.HandleThreadPool;
import com.lanveria.scmj.Game;
import com.lanveria.scmj.GameActivity;
import com.lanveria.scmj.constant.ConstantValue;
import com.lanveria.scmj.page.PopupwindowManager;
import com.lanveria.scmj.page.localWeb.LocalWebviewManager;
import com.lanveria.util.GlobalUtils;

import java.util.HashMap;

/**
 * Static, argument-free entry points. Inputs and results pass through the engine's Dict
 * or HandMachine parameters rather than through arguments and return values.
 */
public class LuaEvent {
	/**
	 * Built on the first localWebview call and reused after that, so it stays bound to whichever
	 * GameActivity.mActivity existed at that moment.
	 */
	private static LocalWebviewManager localWebviewManager = null;
	/** 旧事件名 -> 现在 handler.LuaHandler 里同一功能的事件名 */
	private static final HashMap<String, String> CURRENT_KEYS = new HashMap<String, String>();
	static {
		// Only these five keys are renamed; every other key passes through sendMessage unchanged,
		// so registPlatform, switchPlatform, logoutPlatform and checkLoginPlatform are dispatched
		// under their own names.
		CURRENT_KEYS.put("loginPlatform", "MutiLogin");
		CURRENT_KEYS.put("showSpritePlatform", "MutiShowSprite");
		CURRENT_KEYS.put("hideSpritePlatform", "MutiHideSprite");
		CURRENT_KEYS.put("exitPlatform", "MutiExit");
		CURRENT_KEYS.put("payPlatform", "MutiPay");
	}

	public static void UUID() {
		String ret = java.util.UUID.randomUUID().toString();

		// Lua reads the result back from Dict section "UUID", key "ret"; each call overwrites it
		// with a fresh random 36-character hyphenated UUID.
		Dict.setString("UUID", "ret", ret);
	}

	public static void CloseStartScreen() {
		// The 15 here is the same code hideSpritePlatform passes, but sendMessage ignores the
		// code, so only the key tells the two events apart.
		sendMessage("closeStartScreen", 15);
	}

	public static void SetOSTimeout() {
		// If Lua stored no id, 1000 is used; ClearOSTimeout uses the same default, so a timeout
		// set without an id can also be cleared without one.
		int timeoutId = Dict.getInt("OSTimeout", "id", 1000);
		int timeoutMs = Dict.getInt("OSTimeout", "ms", 1);
		Game.SetTimeout(timeoutId, timeoutMs);
	}

	public static void ClearOSTimeout() {
		int timeoutId = Dict.getInt("OSTimeout", "id", 1000);
		Game.ClearTimeout(timeoutId);
	}

	public static void subString() {
		HandMachine.getHandMachine().handle(612, "");
	}

	public static void screenShock() {
		sendMessage("screenShock", 29);
	}

	public static void CleanData() {
		HandMachine.getHandMachine().handle(617, "");
	}

	public static void urlEncode() {
		HandMachine.getHandMachine().handle(615, "");
	}

	public static void loginPlatform() {
		sendMessage("loginPlatform", 8);
	}

	public static void registPlatform() {
		sendMessage("registPlatform", 10);
	}

	public static void switchPlatform() {
		sendMessage("switchPlatform", 11);
	}

	public static void logoutPlatform() {
		sendMessage("logoutPlatform", 9);
	}

	public static void payPlatform() {
		sendMessage("payPlatform", 12);
	}

	public static void initStartMusicPlatform() {
		HandMachine.getHandMachine().handle(1002, "");
	}

	public static void showSpritePlatform() {
		sendMessage("showSpritePlatform", 14);
	}

	public static void hideSpritePlatform() {
		sendMessage("hideSpritePlatform", 15);
	}

	public static void exitPlatform() {
		sendMessage("exitPlatform", 17);
	}

	public static void checkLoginPlatform() {
		sendMessage("checkLoginPlatform", 16);
	}

	public static void getInitValue() {
		HandMachine.getHandMachine().handle(614, "");
	}

	public static void Exit() {
		// Cancels a pending update download before exiting so the DownloadManager entry does not
		// keep running after the game quits.
		if (ConstantValue.isUpdating) {
			RemoveUpdate();
		}
		// Passes the new name directly, so the parameter is read from "MutiExit", whereas
		// exitPlatform reaches the same event but reads its data from "exitPlatform".
		sendMessage("MutiExit", 9);
	}

	public static void setBgMusic() {
		HandMachine.getHandMachine().handle(610, "");
	}

	public static void setBgSound() {
		HandMachine.getHandMachine().handle(611, "");
	}

	public static void ReportFaultInfo() {
		HandMachine.getHandMachine().handle(613, "");
	}

	public static void UmengStatistics() {
		sendMessage("UmengStatistics", 23);
	}

	public static void UmengError() {
		sendMessage("UmengError", 24);
	}

	public static void UpLoadImage() {
		sendMessage("UpLoadImage", 810);
	}

	public static void SelectImage() {
		sendMessage("SelectImage", 801);
	}

	public static void UpLoadFeed() {
		sendMessage("UpLoadFeed", 125);
	}

	public static void DownLoadImage() {
		sendMessage("DownLoadImage", 811);
	}

	public static void DownLoadImages() {
		sendMessage("DownLoadImages", 22);
	}

	public static void DownloadRes() {
		sendMessage("DownloadRes", 20);
	}

	public static void StartActivty() {
		sendMessage("StartActivty", 18);
	}

	public static void UserServrice() {
		sendMessage("UserServrice", 19);
	}

	public static void HttpPost() {
		// A new AppHttpPost is created on every call, so no request state carries over between
		// posts.
		AppHttpPost appHttpPost = new AppHttpPost();
		appHttpPost.Execute();
	}

	public static void GetNetType() {
		HandMachine.getHandMachine().handle(812, "");
	}

	public static void GetPhoneNetIp() {
		HandMachine.getHandMachine().handle(813, "");
	}

	public static void GetPhoneMachineId() {
		HandMachine.getHandMachine().handle(814, "");
	}

	public static void LoadSoundRes() {
		sendMessage("LoadSoundRes", 25);
	}

	public static void ImageIsExsit() {
		HandMachine.getHandMachine().handle(900, "");
	}

	public static void ExchangeTime() {
		HandMachine.getHandMachine().handle(901, "");
	}

	public static void umengUpdate() {
		sendMessage("umengUpdate", 26);
	}

	public static void cutStringByByte() {
		HandMachine.getHandMachine().handle(616, "");
	}

	public static void RemoveUpdate() {
		long downloadId;
		SharedPreferences sharedPreferences = GameActivity.mActivity
				.getSharedPreferences("downloadInfo", Context.MODE_PRIVATE);
		// The download id comes from the preferences file "downloadInfo", key "downloadInfo"; 0 is
		// the default and means no id was recorded. The id is not cleared afterwards, so a later
		// call will try to remove the same id again.
		downloadId = sharedPreferences.getLong("downloadInfo", 0);
		System.out.println("下载编号:");
		System.out.println(downloadId);
		if (downloadId != 0) {
			DownloadManager downloadManager = (DownloadManager) GameActivity.mActivity
					.getSystemService(Context.DOWNLOAD_SERVICE);
			downloadManager.remove(downloadId);
		}

	}

	public static void GameStart() {
		System.out.println("现在游戏即将开始了，设置游戏为进行状态");
		// This is a plain boolean with no count: two GameStart calls followed by one GameOver
		// leave it false.
		GlobalData.isInGame = true;
	}

	public static void GameOver() {
		System.out.println("现在游戏结束了，设置游戏为结束状态");
		GlobalData.isInGame = false;
	}

	public static void Update() {
		// An alias, so Update and updateVersion both read the parameter under "updateVersion" and
		// dispatch that event.
		updateVersion();
	}

	public static void updateForSilent() {
		// The key is capitalised differently from the method name, so Lua must store the parameter
		// under "UpdateForSilent" exactly.
		sendMessage("UpdateForSilent", 27);
	}

	public static void updateVersion() {
		sendMessage("updateVersion", 21);
	}

	public static void hotUpdate() {
		sendMessage("hotUpdate", 28);
	}

	public static void pay() {
		sendMessage("pay", 30);
	}

	public static void callPhone() {
		sendMessage("callPhone", 31);
	}

	public static void screenShot() {
		sendMessage("screenShot", 32);
	}

	public static void QQShare() {

		sendMessage("QQShare", 33);
	}

	public static void QZoneShare() {
		sendMessage("QZoneShare", 34);
	}

	public static void wechatShare() {
		sendMessage("wechatShare", 35);
	}

	public static void friendCircleShare() {
		sendMessage("friendCircleShare", 36);
	}

	public static void checkWechatInstalled() {
		sendMessage("checkWechatInstalled", 37);
	}

	public static void isResDownloaded() {
		System.out.println("isResDownloaded");
		HandMachine.getHandMachine().handle(902, "");
	}

	public static void saveCertificateImg() {
		sendMessage("saveCertificateImg", 39);
	}

	public static void initConfig() {
		sendMessage("initConfig", 40);

	}

	public static void setLocalPush() {
		sendMessage("setLocalPush", 41);
	}

	public static void closeActivityCenter() {
		// Popup windows may only be touched on the UI thread, so the close is posted there; this
		// method returns before the popup is actually closed.
		GameActivity.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PopupwindowManager.getInstance().closeActivityCenter();
			}
		});
	}

	public static void CommonEvent() {
		GlobalUtils.commonEvent();
	}

	/**
	 * 请求支付配置
	 */
	public static void requestPayConfig() {
		sendMessage("requestPayConfig", 45);
	}

	public static void createOrder() {
		sendMessage("createOrder", 46);
	}

	public static void localWebview() {
		Log.d("mahjong", "luaEvent localWebview");
		if (localWebviewManager == null) {
			localWebviewManager = new LocalWebviewManager(GameActivity.mActivity);
		}
		// The page data is read under the key "localWebview" and reaches showLocalWebview
		// unchanged after passing through the Bundle.
		String data = HandMachine.getHandMachine().getParm("localWebview");

		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("data", data);
		msg.what = 42;
		msg.setData(bundle);
		// The page is shown directly on the calling thread instead of being handed to the thread pool
		// like the sendMessage events.
		localWebviewManager.showLocalWebview((String) msg.getData().get("data"));
	}

	public static void showMemory() {
		Log.d("mahjong", "luaEvent showMemory");
		GameActivity.mActivity.getRunningAppProcessInfo("showMemory", true);
	}

	public static void initPlatform() {
		sendMessage("initPlatform", 47);
	}

	public static void initWebView() {
		sendMessage("initWebView", 48);
	}

	public static void showCrossPromotion() {
		Log.d("mahjong", "luaEvent showCrossPromotion");
		sendMessage("showCrossPromotion", 44);
	}

	public static void setMiuiSettingWndShowed() {
		sendMessage("setMiuiSettingWndShowed",
				50);
	}

	public static void gotoMiuiSmsSettingPage() {
		sendMessage("gotoMiuiSmsSettingPage",
				51);
	}

	public static void saveLastPay() {
		sendMessage("saveLastPay", 49);
	}

	public static void setMobileBaseCheck() {
		sendMessage("setMobileBaseCheck", 52);
	}

	public static void showExitConfigPromission() {
		sendMessage("showExitConfigPromission",
				53);
	}

	/**
	 * Reads the parameter string stored under key and hands it, under the current name of that
	 * event, to the thread pool that serves Lua events (handler.LuaHandler). messageCode is the
	 * old handler's code and is no longer used: the old codes collide with AppHandler's.
	 */
	public static void sendMessage(String key, int messageCode) {
		// The data is read under the name Lua used, not the renamed one; for example payPlatform
		// reads the parameter "payPlatform" and is then dispatched as "MutiPay".
		String data = HandMachine.getHandMachine().getParm(key);
		// containsKey is checked first so that unmapped keys fall back to themselves instead of
		// becoming null.
		String currentKey = CURRENT_KEYS.containsKey(key) ? CURRENT_KEYS.get(key) : key;
		// The event is handed to the pool and this method returns without waiting, so any result
		// shows up only when the pool's handler writes it back.
		HandleThreadPool.getInstance(GameActivity.mActivity).handleLuaEvent(currentKey, data);
	}
}
