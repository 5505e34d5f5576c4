/*
 * Bridges page JavaScript to native sharing: share hands a QQShared task built from its arguments
 * to the UI thread.
 */
package com.solmelor.client;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.solmelor.client.share.QQShared;

/**
 * 网页中的 JS 对象 "client"
 */
public class Client {
	private Activity activity;

	public Client(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 网页分享到QQ或QQ空间, type 为 "qq" 或 "qzone", image_json 为图片地址的JSON数组
	 */
	@JavascriptInterface
	public void share(String type, String title, String summary, String url, String image_json) {
		// JavaScript interface calls arrive off the UI thread, hence the hop.
		activity.runOnUiThread(new QQShared(type, title, summary, url, image_json));
	}
}
