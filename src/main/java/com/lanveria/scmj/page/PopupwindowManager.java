package com.lanveria.scmj.page;

import android.app.Activity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Process-wide registry of popups, keyed by the constants below. A cached window is reused on
 * later shows instead of being rebuilt.
 */
public class PopupwindowManager {
	
	public static final int PPPUWINDOW_SERVICE_OR_USERRULE = 1;
	
	public static final int POPUPWINDOW_SHARE = 2;
	public static final int POPUPWINDOW_SHARE_SCREENSHOT = 3;
	public static final int POPUWINDOW_WEBVIEW = 4;

	private static PopupwindowManager instance;
	
	/**
	 * This is the live map handed out by getPopups(). Share windows remove their own entry from it
	 * in close().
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
	
	private PopupWindowBase getSharePopupwindow(Activity activity, int popUpID,JSONObject data2) {
		return new SharePopuWindow(activity, popUpID, data2);
	}
	
	private PopupWindowBase getShareScreenshotWindow(Activity activity, int popUpID,JSONObject data2) {
		return new ShareScreenshotWindow(activity, popUpID, data2);
	}
	
	/**
	 * After this, the next getInstance() builds a fresh, empty manager. Code still holding the old
	 * instance sees popups as null.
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
	 * Returns false when no window is cached for the id. The share windows only define close()
	 * without arguments, so this call reaches the base version.
	 */
	public boolean closePopupWindow(int id){
		PopupWindowBase mPopuView = popups.get(id);
		return mPopuView!=null && mPopuView.close(mPopuView.closeKey); 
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
		// When a window is cached, a and o are ignored and only message reaches show().
		PopupWindowBase mPopuView = popups.get(popUpID);
		if (mPopuView == null) {
			switch (popUpID) {
				case PPPUWINDOW_SERVICE_OR_USERRULE:
					mPopuView = getServicePopuView(a, o);
					popups.put(popUpID, mPopuView);
					break;
				case POPUPWINDOW_SHARE:
					mPopuView = getSharePopupwindow(a, popUpID, o);
					popups.put(popUpID, mPopuView);
					break;
				// Not stored in the map, so each request builds a new window and re-renders
				// share.png.
				case POPUPWINDOW_SHARE_SCREENSHOT:
					mPopuView = getShareScreenshotWindow(a, popUpID, o);
					break;
				// Uses the same factory as SERVICE_OR_USERRULE but a separate key, so the two ids
				// hold independent instances.
				case POPUWINDOW_WEBVIEW:
					mPopuView = getServicePopuView(a, o);
					popups.put(popUpID, mPopuView);
					break;
				// Unknown ids show nothing.
				default:
					break;
			}
		}
		if (mPopuView != null) {
			mPopuView.show(message);
		}
	}
}
