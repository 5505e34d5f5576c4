/*
 * Drives local web views from JSON commands carrying a rectangle, an address, a visibility code
 * and a webindex. visibility 1 shows the view stored under webindex, creating one if none exists;
 * 0 hides it; any other value closes it and drops it from the map. Every call takes the next
 * counter value as a new key and writes it to Dict under localWebview/webindex, whether or not a
 * view is created. A new view is stored under that key, and later calls must pass it back as
 * webindex. View work is posted to the UI thread.
 */
package com.lanveria.scmj.page.localWeb;

import android.app.Activity;
import android.util.Log;

import com.lanveria.engine.made.Dict;
import com.lanveria.scmj.GameActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalWebviewManager {
	
	/**
	 * Goes up on every showLocalWebview call, not only when a view is made, so it is always the
	 * next unused key.
	 */
	private Integer mCount=0;//记录本地浏览器总数
	private int webx=0;
	private int weby=0;
	private int webw=0;
	private int webh=0;
	private String weburl="";
	int visibility=0;
	int index=-1;
	
	private Map<Integer,LocalWebView> localWebViews = new HashMap<Integer,LocalWebView>();//本地浏览器集合
	
	public LocalWebviewManager(Activity context){
	}
	
	public void showLocalWebview( String webString) {
		Log.d("mahjong", "showLocalWebview");	

		try {
			JSONObject object = new JSONObject(webString);
			webx=object.getInt("webx");
			weby=object.getInt("weby");
			webw=object.getInt("webw");
			webh=object.getInt("webh");
			weburl=object.getString("weburl");
			visibility=object.getInt("visibility");
			index=object.getInt("webindex");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Log.d("mahjong", "web : "+webx+"  "+weby+"  "+webw+"  "+webh+"  "+weburl+" "+visibility+" "+index);
		// Example: first call with webindex -1 and visibility 1 finds nothing, takes key 0, writes
		// 0 to Dict and stores the new view under 0; a later call with webindex 0 and visibility 0
		// hides it and writes 1 to Dict.
		final LocalWebView localWebView=localWebViews.get(index);//根据webindex索引对应找到生成的wenview对象
		// A final copy is needed because the posted runnable can run after a later call has
		// overwritten index.
		final int closeIndex=this.index;
		int newIndex=mCount;
		mCount++;
		Dict.setInt("localWebview","webindex",newIndex);
		if (1 == visibility) {
			if (localWebView == null) {
				final LocalWebView webView = new LocalWebView(webx, weby, webw, webh,weburl);
				localWebViews.put(mCount-1, webView);
				GameActivity.mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.d("mahjong", "runOnUiThread localWebView showWebview");
						webView.showWebview();
					}
				});

			} else {
				GameActivity.mActivity.runOnUiThread(new Runnable() {
					public void run() {
						Log.d("mahjong", "runOnUiThread localWebView hideWebview true");
						localWebView.hideWebview(true);

					}
				});
			}
		} else if (visibility == 0) {
			if (localWebView != null) {
				GameActivity.mActivity.runOnUiThread(new Runnable() {
					public void run() {
						Log.d("mahjong", "runOnUiThread localWebView hideWebview false");
						localWebView.hideWebview(false);
					}
				});
			}
		} else {
			Log.d("mahjong", "localWebView closeWebview");
			if (localWebView != null) {
				GameActivity.mActivity.runOnUiThread(new Runnable() {
					public void run() {
						Log.d("mahjong", "runOnUiThread localWebView is closeWebview");	
						localWebView.closeWebview();
						// The entry is removed on the UI thread, after the view is closed.
						localWebViews.remove(closeIndex);
					}
				});
			}
		}

	}
	
	public void clearLocalWebviews(){
		// The map becomes null, so showLocalWebview must not be called after this.
		localWebViews.clear();
		localWebViews=null;
	}
}
