/*
 * Holds one lazily created manager that caches popup windows by integer id. showPopupWindow builds
 * the window type that matches the id on first request, or reuses the cached one, and then calls
 * show on it. closePopupWindow and closeActivityCenter pass closing on to cached windows. The
 * share windows remove their own entry from the map returned by getPopups when they close, so the
 * next request for that id builds a new window. release drops the cache and the singleton, so the
 * next getInstance call starts with an empty map.
 */
package com.lanveria.scmj.page;

import android.app.Activity;

import java.util.HashMap;

import org.json.JSONObject;

public class PopupwindowManager {
	
	public static final int POPUPWINDOW_SERVICE_OR_USERRULE = 1;
	
	public static final int POPUPWINDOW_SHARE = 2;
	public static final int POPUPWINDOW_SHARE_SCREENSHOT = 3;
	public static final int POPUWINDOW_WEBVIEW = 4;
	// 活动中心的活动页(全屏/弹框), 由 com.solmelor.data.LanveriaAPI 打开
	public static final int POPUWINDOW_HUODONG = 11;
	public static final int POPUWINDOW_SUB_HUODONG = 12;

	private static PopupwindowManager instance;
	
	/**
	 * Keyed by the id constants above; a put for an id replaces any window already stored under
	 * it.
	 */
	private HashMap<Integer, PopupWindowBase> popups;
	
	private PopupwindowManager(){
		popups = new HashMap<Integer, PopupWindowBase>();
	}
	
	
	public static PopupwindowManager getInstance(){
		if(instance == null){
			instance = new PopupwindowManager();
		}
		return instance;
	}
	
	private PopupWindowBase getSharePopupwindow(Activity activity, int popUpID,JSONObject data) {
		return new SharePopuWindow(activity, popUpID, data);
	}
	
	private PopupWindowBase getShareScreenshotWindow(Activity activity, int popUpID,JSONObject data) {
		return new ShareScreenshotWindow(activity, popUpID, data);
	}
	
	/**
	 * After this, instance is null and getInstance creates a new manager with a new empty map.
	 */
	public static void release(){
		if(instance != null){
			instance.popups.clear();
			instance.popups = null;
		}
		instance = null;
		System.gc();
	}
	
	/**
	 * Returns false when no window is cached for the id.
	 */
	public boolean closePopupWindow(int id){
		PopupWindowBase mPopuView = popups.get(id);
		// Hands the window its own stored closeKey; the base close(key) returns false, while both
		// share windows dismiss and return true.
		return mPopuView!=null && mPopuView.close(mPopuView.closeKey); 
	}
	
	/** 关闭正在显示的活动页(11 或 12), 和活动页自己关闭时一样回调活动中心的关闭 */
	public void closeActivityCenter(){
		// The casts rely on ids 11 and 12 holding the activity-page types, which is what
		// showPopupWindow stores under them.
		if (popups.get(POPUWINDOW_HUODONG) != null) {
			((HuodongPopuWindow) popups.get(POPUWINDOW_HUODONG)).close();
		}
		if (popups.get(POPUWINDOW_SUB_HUODONG) != null) {
			((SubHuodongPopuWindow) popups.get(POPUWINDOW_SUB_HUODONG)).close();
		}
	}

	public PopupWindowBase getPopupWindow(int id){
		return popups.get(id);
	}
	
	public HashMap<Integer, PopupWindowBase> getPopups() {
		return popups;
	}

	public PopupWindowBase getServicePopuView(Activity a, JSONObject o) {
		return new ServiceActivity(a, o);
	}
	
	public void showPopupWindow(Activity a, int popUpID, String message, JSONObject o){
		// When a window is cached, a is ignored and only message (api and mid of o for the activity
		// pages) reaches show().
		PopupWindowBase mPopuView = popups.get(popUpID);
		// 服务窗口的类型决定布局, 类型不同时重新创建
		if (mPopuView instanceof ServiceActivity && o != null
				&& !o.optString("type").equals(((ServiceActivity) mPopuView).serviceType)) {
			// Example: a cached service window of type "a" requested with type "b" is rebuilt
			// below, and the put replaces the old map entry.
			mPopuView = null;
		}
		if (mPopuView == null) {
			switch (popUpID) {
				case POPUPWINDOW_SERVICE_OR_USERRULE:
					mPopuView = getServicePopuView(a, o);
					popups.put(popUpID, mPopuView);
					break;
				case POPUPWINDOW_SHARE:
					mPopuView = getSharePopupwindow(a, popUpID, o);
					popups.put(popUpID, mPopuView);
					break;
				// Not put in the cache, so each request builds a new screenshot window, and its
				// constructor renders and saves the image again.
				case POPUPWINDOW_SHARE_SCREENSHOT:
					mPopuView = getShareScreenshotWindow(a, popUpID, o);
					break;
				case POPUWINDOW_WEBVIEW:
					mPopuView = getServicePopuView(a, o);
					popups.put(popUpID, mPopuView);
					break;
				case POPUWINDOW_HUODONG:
					// o must be non-null here because api and mid are read from it, both now and
					// on every later show.
					mPopuView = new HuodongPopuWindow(a, o.optString("api"), o.optString("mid"));
					popups.put(popUpID, mPopuView);
					break;
				case POPUWINDOW_SUB_HUODONG:
					mPopuView = new SubHuodongPopuWindow(a, o.optString("api"), o.optString("mid"));
					popups.put(popUpID, mPopuView);
					break;
				// Unknown ids leave mPopuView null, so nothing is shown.
				default:
					break;
			}
		}
		// No null check is needed for these ids: after the switch they always have a window,
		// either cached or new.
		if (popUpID == POPUWINDOW_HUODONG || popUpID == POPUWINDOW_SUB_HUODONG) {
			mPopuView.show(o.optString("api"), o.optString("mid"));
		} else if (mPopuView != null) {
			mPopuView.show(message);
		}
	}
}
