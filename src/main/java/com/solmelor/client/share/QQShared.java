/*
 * A Runnable that sends one share request through the Tencent SDK, to QZone or to QQ according to
 * the type given at construction. run() parses the image JSON, fills a Bundle, records the target
 * in StaticParameter.QQ_SHARE_TYPE and hands qZoneShareListener to the SDK call. The listener
 * reads that same static field back, so run() must set it before the share starts. When
 * StaticParameter.is_need_qqshare_callback is set, each outcome is reported as a JSON message to a
 * class and method that are looked up by name from StaticParameter.
 */
package com.solmelor.client.share;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.solmelor.data.StaticParameter;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ空间分享
 */
public class QQShared implements Runnable {
	
	private String title;
	private String summary;
	private String type;
	private String url;
	/**
	 * Expected to be a JSON array of image strings. A parse failure is tolerated and only leaves
	 * fewer images.
	 */
	private String image_json;
	
	// 分享实现回调
	IUiListener qZoneShareListener = new IUiListener() {
		
		@Override
		public void onCancel() {
			// 调用lua
			if(StaticParameter.is_need_qqshare_callback){
				try{
					// Cancel and error build identical messages with result false, so the receiver
					// cannot tell them apart. desc holds whichever target run() stored last.
					JSONObject message = new JSONObject("{\"target\":\"share\",\"desc\":\""+StaticParameter.QQ_SHARE_TYPE+"\",\"result\":false}");
					String youmeng_id = StaticParameter.current_calllua_type;
					// The receiver is resolved by name on every callback, and a new instance is
					// created through its no-arg constructor each time. Any reflection or
					// invocation failure is caught and printed, and the log line below still runs.
					Class cls = Class.forName(StaticParameter.call_lua);
					java.lang.reflect.Method method = cls.getMethod(StaticParameter.call_lua_method,new Class[]{String.class,String.class});
					method.invoke(cls.newInstance(), new Object[]{youmeng_id,message.toString()});
				}catch(Exception e){
					e.printStackTrace();
				}		
			}
			Log.i("QQ空间分享", "用户取消分享");
		}

		@Override
		public void onComplete(Object response) {
			// 调用lua
			if(StaticParameter.is_need_qqshare_callback){
				try{
					JSONObject message = new JSONObject("{\"target\":\"share\",\"desc\":\""+StaticParameter.QQ_SHARE_TYPE+"\",\"result\":true}");
					String youmeng_id = StaticParameter.current_calllua_type;
					Class cls = Class.forName(StaticParameter.call_lua);
					java.lang.reflect.Method method = cls.getMethod(StaticParameter.call_lua_method,new Class[]{String.class,String.class});
					method.invoke(cls.newInstance(), new Object[]{youmeng_id,message.toString()});
				}catch(Exception e){
					e.printStackTrace();
				}		
			}
			Log.i("QQ空间分享成功", response.toString());
		}

		@Override
		public void onError(UiError error) {
			// 调用lua
			if(StaticParameter.is_need_qqshare_callback){
				try{
					JSONObject message = new JSONObject("{\"target\":\"share\",\"desc\":\""+StaticParameter.QQ_SHARE_TYPE+"\",\"result\":false}");
					String youmeng_id = StaticParameter.current_calllua_type;
					Class cls = Class.forName(StaticParameter.call_lua);
					java.lang.reflect.Method method = cls.getMethod(StaticParameter.call_lua_method,new Class[]{String.class,String.class});
					method.invoke(cls.newInstance(), new Object[]{youmeng_id,message.toString()});
				}catch(Exception e){
					e.printStackTrace();
				}		
			}
			Log.e("QQ空间分享失败", error.errorMessage);
		}
	};
	
	public QQShared(String type,String title,String summary,String url,String image_json){
		this.title = title;
		this.summary = summary;
		this.type = type;
		this.url = url;
		this.image_json = image_json;
	}

	@Override
	public void run() {
		// StaticParameter._context must be an Activity, or this cast throws before any parameter
		// is built.
		Tencent mTencent = Tencent.createInstance(StaticParameter.QQ_API_ID, (Activity)StaticParameter._context);
		Bundle params = new Bundle();
		params.putInt("req_type", 1);// 设置分享的内容类型
		params.putString("title",this.title);//标题
		params.putString("summary",this.summary);//摘要
		params.putString("targetUrl",this.url);// 设置内容的跳转链接
		// After the loop this holds only the last array element. For ["a.png","b.png"] it ends as
		// "b.png" while list holds both. An empty or unparseable array leaves it "".
		String image_url = "";//图片连接
		ArrayList<String> list = new ArrayList<String>();//转化为ArrayList形式
		try{
			JSONArray image_array = new JSONArray(this.image_json);
			for(int j=0; j<image_array.length(); j++){
				image_url = image_array.getString(j);
				list.add(image_array.getString(j));
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		// 分享
		if(mTencent != null){
			// Only "qzone" and "qq" start a share; any other type does nothing and logs nothing.
			if(type.equals("qzone")){//分享到空间
				// This is set before the share call because the listener reads it to fill desc.
				StaticParameter.QQ_SHARE_TYPE = "qzone";
				// QZone gets the whole image list, while the QQ branch below passes only the
				// single last URL.
				params.putStringArrayList("imageUrl",list);//设置分享的图片URL
				mTencent.shareToQzone((Activity)StaticParameter._context, params, qZoneShareListener);//QZone分享
			}else if(type.equals("qq")){//分享到QQ
				StaticParameter.QQ_SHARE_TYPE = "qq";
				params.putString("imageUrl",image_url);//分享图片的URL或者本地路径
				mTencent.shareToQQ((Activity)StaticParameter._context, params, qZoneShareListener);
			}
		}else{
			Log.e("QQ空间分享失败", "参数配置错误");
		}
	}

}
