/*
 * Shows a web page in one rectangle of the game screen. The constructor stores the rectangle and
 * address. showWebview builds a WebView inside an inner layout, pads that layout so the page
 * covers only the rectangle, wraps it in a full-screen outer layout and adds it to the activity.
 * hideWebview toggles the outer layout, and closeWebview destroys the WebView, detaches the
 * layouts and clears isExist. showWebview checks that flag after adding its views, so a close that
 * arrived before the show undoes the show at once.
 */
package com.lanveria.scmj.page.localWeb;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.lanveria.scmj.GameActivity;
import com.lanveria.scmj.R;

public class LocalWebView{
	
	private String weburl="";
	WebView webView=null;
	private RelativeLayout mInnerLayout=null;
	private RelativeLayout mOuterLayout=null;
	/**
	 * Set to 1 by the constructor and to 0 by closeWebview; showWebview reads it to tell whether a
	 * close already happened.
	 */
	private int isExist=0;
	private int webx;
	private int weby;
	private int webw;
	private int webh;
	
	public LocalWebView(int x,int y,int w,int h,String url) {
		this.webx=x;
		this.weby=y;
		this.webw=w;
		this.webh=h;
		this.weburl=url;
		isExist=1;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void showWebview() {
		Log.d("mahjong", "localWebview showWebview");	
		webView = (WebView) LayoutInflater.from(
				GameActivity.mActivity.getApplicationContext()).inflate(
				R.layout.mahjong_webview, null);
		// The same full-size params are used for the inner layout, for the inner layout inside the
		// outer one, and for the outer layout inside the activity.
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mInnerLayout = new RelativeLayout(GameActivity.mActivity.getApplicationContext());
		mInnerLayout.setLayoutParams(lParams);
		mInnerLayout.addView(webView);
		
        int availableWidth = GameActivity.mActivity.mWidth;
        int availableHeight = GameActivity.mActivity.mHeight;
        // Padding turns the full-screen layout into the target rectangle, e.g. screen 1280x720
        // with x=100, y=50, w=400, h=300 gives padding 100, 50, 780, 370, leaving a 400x300 area
        // at (100,50).
        mInnerLayout.setPadding(webx, weby, 
        		availableWidth-webx-webw, availableHeight-weby-webh);
        mInnerLayout.setBackgroundColor(Color.TRANSPARENT);
        
        // The outer layout is the view added to the activity, and the one hideWebview and
        // closeWebview act on.
        mOuterLayout = new RelativeLayout(GameActivity.mActivity.getApplicationContext());
        mOuterLayout.addView(mInnerLayout, lParams);
        mOuterLayout.setBackgroundColor(Color.TRANSPARENT);
        
        webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d("mahjong", "localWebview onPageFinished");		
			}
		});
		WebSettings ws = webView.getSettings();
		ws.setLoadWithOverviewMode(true);
		ws.setUseWideViewPort(true);
		ws.setBuiltInZoomControls(false);
		ws.setJavaScriptEnabled(true);
		ws.setDefaultTextEncodingName("utf-8");
		// A transparent page background lets the game show through wherever the page draws
		// nothing.
		webView.setBackgroundColor(0); 
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.requestFocus();
		webView.loadUrl(this.weburl);
		
		GameActivity.mActivity.addContentView(mOuterLayout, lParams);

		// closeWebview run before this point found no layout and only cleared the flag, so the
		// views just added are torn down here.
		if(isExist==0){
			Log.d("mahjong", "LocalWebView is not isExist");	
			closeWebview();
		}
		Log.d("mahjong", "localWebview showWebview done");	
	}
	
	/**
	 * The flag chooses VISIBLE or GONE; before showWebview or after closeWebview there is no
	 * layout and the call only logs.
	 */
	public void hideWebview(boolean visible) {
		Log.d("mahjong", "LocalWebView hideWebview");	
		if (mOuterLayout != null) {
			if (visible) {
				mOuterLayout.setVisibility(View.VISIBLE);
			} else {
				mOuterLayout.setVisibility(View.GONE);
			}
		}
	}

	public void closeWebview() {
		Log.d("mahjong", "LocalWebView closeWebview");	
		if (mOuterLayout != null) {
			Log.d("mahjong", "LocalWebView is closeWebview");	
			mOuterLayout.setVisibility(View.GONE);
			// The WebView is hidden, cleared and destroyed first, then the outer layout is
			// detached from the activity's view tree.
			webView.setVisibility(View.GONE);
			webView.clearCache(true);
			webView.clearHistory();
			webView.clearView();
			webView.clearFormData();
			webView.destroy();
			((ViewGroup) mOuterLayout.getParent())
					.removeView(mOuterLayout);
		}
		// The fields are reset even when nothing was shown, so later calls to hideWebview or
		// closeWebview only log.
		webView = null;
		mOuterLayout = null;
		mInnerLayout = null;
		isExist=0;
		System.gc(); 
	}



}
