/*
 * Holds the program's process-wide configuration and display texts as mutable static fields, and
 * runs the network probes that check the activity endpoints. readTestHosts and CutService rebuild
 * the derived request URLs from the host fields, appid and url, so those values must be set before
 * the rebuild. CutLanguge swaps the toast and page texts. Each Auto* check starts a worker thread
 * and requests a URL built from huodongUrl or huodongCountUrl plus huodongAPI and the serialized
 * LanveriaData; on HTTP 200 it sets isNetWorkRight or isCountRight, then calls the callback on
 * that worker thread. On failure a check either pulls a replacement prefix from SecondUrl or posts
 * to the main-thread handler, which shows a toast through _context.
 */
package com.solmelor.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.Toast;

import com.solmelor.base.LanveriaCallBack;
import com.solmelor.base.CloseCallBack;
import com.solmelor.common.HttpProxy;
import com.solmelor.common.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class StaticParameter {
	/**
	 * Read by the handler's toasts and by every Auto* check through LanveriaAPI.getInstance, so it
	 * must be assigned before any of them run.
	 */
	public static Context _context;
	/** 测试服务器, 由 manifest meta-data solmelor.test_operating_host / solmelor.test_apps_host 改写(readTestHosts) **/
	public static String test_operating_host = "192.168.204.68";
	public static String test_apps_host = "192.168.204.70";
	/**wx相关**/
	public static String WX_APP_ID = null;
	public static String WX_SHARE_TYPE;
	/**QQ相关**/
	public static String QQ_API_ID;
	public static String QQ_SHARE_TYPE;
	public static String PRO_ID;
	/**alipay**/
	public static String ALIPAY_INFO;
	/**
	 * Built once when the class loads, from test_operating_host as it stands then; neither
	 * readTestHosts nor CutService reassigns PAY_URL or StartUrl, so later host changes never
	 * reach them.
	 */
	public static String PAY_URL = "http://"+ test_operating_host +"/operating/web/index.php?";
	//user_ip
	public static String USER_IP;
	/**wb相关**/
	public static String WB_APP_ID = null;
	/** 强制走代理的游戏 */
	public static HashMap<String, Boolean> tplMapping; // 是否走代理tpl列表
	// http代理信息的配置
	public static boolean isNeedHttpProxy = false; // 上网需要代理上网的的标记.
	public static String http_proxyHost; // 代理host
	public static int http_proxyPort; // 代理port
	public static String http_applicationName; // 要访问的WEB应用名
	public static boolean isNeedWebViewProxy = false;
	public static String webview_proxyHost; // 代理host
	public static int webview_proxyPort; // 代理port
	public static String webview_applicationName; // 要访问的WEB应用名
	// http代理信息配置完畢
	public static String secret_key = "";//密钥
	public static String appid = "";//APPID
	public static String WebFuncList = "client";
	public static String url = null;//正式服务器
	public static String call_lua_method = null;//call_lua方法
	public static String call_lua = null;//call_lua方法
	public static String current_url;//当前服务器
	/**
	 * These appid-bearing URLs are concatenated at class load with the appid and hosts of that
	 * moment. They only pick up a later appid or host when testServerUrls (via readTestHosts or
	 * CutService(1)) or CutService(0) rebuilds them. Each ends in "&" so further query parameters
	 * can be appended directly.
	 */
	public static String get_related = "http://"+ test_operating_host +"/operating/web/index.php?m=activities&p=actrelated&appid="+ StaticParameter.appid + "&";//当前服务器得到相关活动中心连接
	public static String webviewurl = null;//加载的URL
	public static String related_url=null;//加载的入口相关活动的URL
	public static String related_act = "";
	public static String StartUrl = "http://"+ test_apps_host +"/apps/interface.php?m=apps&p=data" ;//当前服务器
	public static String FirstUrl = "http://"+ test_operating_host +"/operating/web/index.php?m=activities&p=index&appid="+ StaticParameter.appid + "&";//当前服务器的url
	public static String CountUrl = "http://"+ test_operating_host +"/operating/web/index.php?m=activities&p=actrelated&appid="+ StaticParameter.appid + "&";
	public static String SendPHPUrl = "http://"+ test_apps_host +"/apps/interface.php?m=data&p=initdata&appid="+ StaticParameter.appid + "&";
	/**
	 * Fallback endpoint for AutoNetWorkCheck and AutoHuodongCountCheck; its JSON reply supplies
	 * the index_url and act_push values those checks copy into huodongUrl and huodongCountUrl.
	 */
	public static String SecondUrl = "http://"+ test_apps_host +"/apps/interface.php?m=apps&p=data&appid="+ StaticParameter.appid + "&";//备用服务器的url
	/**
	 * huodongUrl and huodongCountUrl each serve as the prefix of a probe URL, followed by
	 * huodongAPI and the serialized LanveriaData. If any part is still null, Java string
	 * concatenation inserts "null", so new URL fails and the check takes its exception path.
	 */
	public static String huodongAPI = null;//活动API
	public static String huodongUrl = null;//活动URL
	public static boolean isfullscreen = true;//是否全屏
	public static String current_calllua_type = null;//点击模版回调 CallLua的类型
	public static boolean is_sdk_back_button = false;//判断是否监听返回键
	public static boolean isHuodongWindow = false;
	public static boolean isLeftHuodongWindow = false;
	public static boolean isLeftRelatedHuodongWindow=false;//判断左右两边是否有效
	public static boolean isDebug = false;
	public static boolean is_toast_show = false;
	public static boolean is_close_huodong = false;
	public static int huodong_anim_in = 3;
	public static int huodong_anim_out = 0;
	public static int language_type = 0;// 0简体中文 1泰文 2印尼文
	public static int refreshLoginActivityFlag = 0;
	/**
	 * Holds the last argument passed to CutService, stored even when the value is neither 0 nor 1.
	 */
	public static int service_cut = 0;//0正式 1测试
	public static int current_service = 1;
	public static boolean has_show_huodong = false;//0未显示活动中心 ，1已经显示
	public static CloseCallBack close = null;
	public static CloseCallBack single_close = null;
	public static boolean is_need_qqshare_callback = false;
	/** 语言 */
	public static String loading = "加载中...";
	public static String network_error_toast = "获取网络数据异常，请稍后再试！";
	public static String check_network = "网络连接出现异常，请检查网络再试！";
	public static String network_bad_toast = "您的网络状况不佳，加载时间过长...";
	public static String close_webview_toast = "再按一次退出活动中心";
	public static String refresh_webview_toast = "刷新成功";
	public static String webview_loading_timeout_text = "加载超时,请退出重试!";
	public static String webview_network_error_text = "页面访问出现异常,请退出重试!";
	public static String get_act_count_fail = "获取活动数目失败...";
	public static String hint_cut_url = "必须提供正式域名，才能切换到正式服务器哦！";

	public static int act_push_rate = 0;
	public static String act_push_id = null;
	public static String act_id;
	// 标准大小(以720P方式来制定)
	public static int standard_width = 1280;
	public static int standard_height = 720;
	// 标准字体大小
	public static float standard_textsize = 12;
	public static float default_textsize;
	// 屏幕宽高
	public static int screen_height;//高度
	public static int screen_width;//宽度
	public static int huodonglayoutbg = 0;
	public static int sub_huodonglayoutbg = 0;
	// 网络等待超时时间.
	public static long Timeout = 10000; // 10秒
	public static Long need_time;
	public static ViewGroup.LayoutParams layoutparams;
	public static HashMap<String, Drawable> bitmap_hash = new HashMap<String, Drawable>();
	public static String huodongCountUrl;
	public static int loading_dialog_bg = 0;
	public static int loading_dialog_show = 0;
	public static int loading_dialog_hint = 0;
	public static int loading_button_bg = 0;
	public static int loading_dialog_show_anim = 2;
	public static boolean isCountRight = false;
	/**
	 * Set to true by a probe that gets HTTP 200 and never set back to false in this file, so after
	 * one success later callbacks still receive true even when their own request fails.
	 */
	public static boolean isNetWorkRight = false;
	public static boolean is_show_loading_cancel = true;
	// 是否显示输入框
	public static boolean isShowInputDialog = false;
	public static boolean isShowHuodong = false;
	public static int yearPush;
	public static int monthPush;
	public static int dayPush;
	public static int countPush;
	public static int now_year;
	public static int now_month;
	public static int now_day;
	public static boolean is_act_id = false;

	/**
	 * Classifies the active link by comparing connection states; for the three listed appids it
	 * returns "UNKNOWN" without reading ConnectivityManager.
	 */
	public static String getNetWorkAccess(final Context context) {
		if (appid.equalsIgnoreCase("9802")
				|| appid.equalsIgnoreCase("9006")
				|| appid.equalsIgnoreCase("9007"))
			return "UNKNOWN";
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo gprs = connectivityManager.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State mobile = null;
		if (gprs != null) {
			mobile = gprs.getState();
		}
		NetworkInfo wifi = connectivityManager.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State wifiState = null;
		if (wifi != null) {
			wifiState = wifi.getState();
		}
		// The mobile network is tested first, so when both mobile and wifi are CONNECTED the
		// result is "WLAN", not "WIFI".
		if (mobile == NetworkInfo.State.CONNECTED)
			return "WLAN";
		else if (wifiState == NetworkInfo.State.CONNECTED)
			return "WIFI";
		else
			return "UNKNOWN";
	}

	/**
	 * Reports whether the device may have connectivity, leaning towards true: it answers false
	 * only when both links are known to be down. The same three appids always get true.
	 */
	public static boolean checkNetWorkInfo(final Context context) {
		if (appid.equalsIgnoreCase("9802")
				|| appid.equalsIgnoreCase("9006")
				|| appid.equalsIgnoreCase("9007"))
			return true;
		ConnectivityManager cMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean ret = false;
		// A missing ConnectivityManager, or a missing mobile or wifi NetworkInfo, is treated as
		// reachable. This also keeps the getState calls below from running on a null NetworkInfo.
		if (cMgr == null||cMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)==null|| cMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI)==null) {
			ret = true;
		} else {
			NetworkInfo.State mobile = cMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
					.getState();
			NetworkInfo.State wifi = cMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
					.getState();
			// False requires both states to be DISCONNECTED, DISCONNECTING or UNKNOWN. Any other
			// state on either link, such as CONNECTING or SUSPENDED, gives true.
			if ((mobile == NetworkInfo.State.DISCONNECTED
					|| mobile == NetworkInfo.State.DISCONNECTING || mobile == NetworkInfo.State.UNKNOWN)
					&& (wifi == NetworkInfo.State.DISCONNECTED
							|| wifi == NetworkInfo.State.DISCONNECTING || wifi == NetworkInfo.State.UNKNOWN)) {
				ret = false;
			} else {
				ret = true;
			}
		}
		return ret;
	}

	/** InputStream 转换成 ByteArray */
	public static byte[] convertIsToByteArray(InputStream is) {
		// Copies the stream in 1024-byte chunks until read returns -1; an empty stream gives an
		// empty array.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int length = -1;
		try {
			while ((length = is.read(buffer)) != -1) {
				bos.write(buffer, 0, length);
			}
			is.close();
			bos.flush();

		} catch (IOException e) {
			// An IOException stops the copy and the bytes read so far are still returned. On this
			// path the input stream is not closed here.
			e.printStackTrace();
		}
		return bos.toByteArray();
	}

	/**
	 * Probes the activity URL on a new thread. If it does not answer 200, or the request throws,
	 * it asks SecondUrl for a new index_url so a later probe can use it. isNetWorkRight is left
	 * unchanged on failure.
	 */
	public static void AutoNetWorkCheck(final LanveriaCallBack callback) {
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				HttpURLConnection conn2 = null;
				try {
					// Runs before the URL is built, so a null _context or a failing LanveriaAPI
					// call also ends in the catch block's SecondUrl fallback.
					LanveriaAPI.LanveriaData lanveria_data = LanveriaAPI.getInstance(_context).getLanveriaData(_context);
					String urlString = huodongUrl+huodongAPI+lanveria_data.getSerializeUrl();
					URL url = new URL(urlString);
					if (isNeedHttpProxy) {
						conn = HttpProxy.getProxyHttpUrlConnection(url, http_proxyHost, http_proxyPort);
					} else {
						conn = (HttpURLConnection) url.openConnection();
					}
					LogUtil.d("第一个活动地址::"+huodongUrl+huodongAPI+lanveria_data.getSerializeUrl());
					conn.setRequestMethod("GET");
					// Any non-200 status is treated as failure and sends the request to the
					// fallback server instead of marking the network usable.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						// 从备用地址重新获取活动地址
						URL url2 = new URL(SecondUrl);
						HttpURLConnection backupConn;
						if (isNeedHttpProxy) {
							backupConn = HttpProxy.getProxyHttpUrlConnection(url2, http_proxyHost, http_proxyPort);
						} else {
							backupConn = (HttpURLConnection) url2.openConnection();
						}
						backupConn.setRequestMethod("GET");
						if (backupConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							byte[] data = convertIsToByteArray(backupConn.getInputStream());
							// Decoded with the platform default charset and parsed as a single
							// JSON object; a parse error throws out of the try and lands in the
							// catch block below.
							String str = new String(data);
							JSONObject readObj = new JSONObject(str);
							if (readObj.has("index_url")) {
								// The trailing "&" lets the next probe append huodongAPI directly.
								// For example, index_url "X" becomes huodongUrl "X&", so the next
								// request URL is "X&" + huodongAPI + the serialized data.
								huodongUrl = readObj.getString("index_url") +"&";
							}
						}
					} else{
						isNetWorkRight = true;
					}
				} catch (Exception e) {
					// Catches every failure from the primary request, including malformed URLs,
					// I/O errors and JSON errors, and repeats the SecondUrl lookup. Errors here
					// are only printed, and conn2 is always disconnected.
					try  {
						URL url2 = new URL(SecondUrl);
						if (isNeedHttpProxy) {
							conn2 = HttpProxy.getProxyHttpUrlConnection(url2, http_proxyHost, http_proxyPort);
						} else {
							conn2 = (HttpURLConnection) url2.openConnection();
						}
						conn2.setRequestMethod("GET");
						if (conn2.getResponseCode() == HttpURLConnection.HTTP_OK) {
							byte[] data = convertIsToByteArray(conn2.getInputStream());
							String str = new String(data);
							JSONObject readObj = new JSONObject(str);
							if (readObj.has("index_url")) {
								huodongUrl = readObj.getString("index_url") +"&";
							}
						}
					} catch (Exception error) {
						error.printStackTrace();
					} finally {
						if (conn2 != null)
							conn2.disconnect();
					}
				} finally {
					if (conn != null)
						conn.disconnect();
				}
				// Runs on the worker thread after the connections are released, so a callback that
				// touches views must post to the main thread itself.
				callback.execute(isNetWorkRight);
			}
		}.start();
	}
	
	/**
	 * Second probe of the activity URL with no fallback: any non-200 status or exception posts
	 * what=1, and the handler shows network_error_toast.
	 */
	public static void AutoNetWorkCheck2(final LanveriaCallBack callback) {
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					LanveriaAPI.LanveriaData lanveria_data = LanveriaAPI.getInstance(
							_context).getLanveriaData(_context);
					String urlString = huodongUrl + huodongAPI + lanveria_data.getSerializeUrl();

					URL url = new URL(urlString);
					if (isNeedHttpProxy)
						conn = HttpProxy.getProxyHttpUrlConnection(url,
								http_proxyHost, http_proxyPort);
					else
						conn = (HttpURLConnection) url.openConnection();
					LogUtil.d("第二个活动地址:" + huodongUrl + huodongAPI
							+ lanveria_data.getSerializeUrl());
					conn.setRequestMethod("GET");
					// The message goes to the main-looper handler because Toast must be shown from
					// a thread with a Looper, and this worker thread has none.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					} else{
						isNetWorkRight = true;
					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				} finally {
					if (conn != null)
						conn.disconnect();
				}
				callback.execute(isNetWorkRight);
			}
		}.start();
	}
	/**
	 * Same flow as AutoNetWorkCheck applied to the count endpoint. Success sets isCountRight;
	 * failure reads act_push from SecondUrl into huodongCountUrl.
	 */
	public static void AutoHuodongCountCheck(final LanveriaCallBack callback) {
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				HttpURLConnection conn2 = null;
				try {
					LanveriaAPI.LanveriaData lanveria_data = LanveriaAPI.getInstance(
							_context).getLanveriaData(_context);
					String urlString = huodongCountUrl+huodongAPI+lanveria_data.getSerializeUrl();
					URL url = new URL(urlString);
					if (isNeedHttpProxy)
						conn = HttpProxy.getProxyHttpUrlConnection(url,
								http_proxyHost, http_proxyPort);
					else
						conn = (HttpURLConnection) url.openConnection();
					LogUtil.d("第一个数量地址:" + huodongCountUrl + huodongAPI
							+ lanveria_data.getSerializeUrl());
					conn.setRequestMethod("GET");
					if(conn.getResponseCode() != HttpURLConnection.HTTP_OK)
					{
						// 从备用地址重新获取活动地址
						URL url2 = new URL(SecondUrl);
						HttpURLConnection backupConn;
						if (StaticParameter.isNeedHttpProxy) {
							backupConn = HttpProxy.getProxyHttpUrlConnection(url2,
									http_proxyHost, http_proxyPort);
						} else {
							backupConn = (HttpURLConnection) url2.openConnection();
						}
						backupConn.setRequestMethod("GET");
						if (backupConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							byte[] data = convertIsToByteArray(backupConn.getInputStream());
							String str = new String(data);
							JSONObject readObj = new JSONObject(str);
							// As with index_url, a missing act_push key leaves huodongCountUrl
							// unchanged, so the next probe reuses the same prefix.
							if (readObj.has("act_push")) {
								huodongCountUrl = readObj.getString("act_push") +"&";
							}
						}
					}else {
						// Like isNetWorkRight, isCountRight is only ever set to true here, so an
						// earlier success persists into later callbacks.
						isCountRight = true;
				   } 
					
				} catch (Exception e) {
					try  {
						URL url2 = new URL(SecondUrl);
						if (StaticParameter.isNeedHttpProxy) {
							conn2 = HttpProxy.getProxyHttpUrlConnection(url2,
									http_proxyHost, http_proxyPort);
						} else {
							conn2 = (HttpURLConnection) url2.openConnection();
						}
						conn2.setRequestMethod("GET");
						if (conn2.getResponseCode() == HttpURLConnection.HTTP_OK) {
							byte[] data = convertIsToByteArray(conn2.getInputStream());
							String str = new String(data);
							JSONObject readObj = new JSONObject(str);
							if (readObj.has("act_push")) {
								huodongCountUrl = readObj.getString("act_push") +"&";
							}
						}
					} catch (Exception error) {
						error.printStackTrace();
					} finally {
						if (conn2 != null)
							conn2.disconnect();
					}
				} finally {
					if (conn != null)
						conn.disconnect();
				}
				callback.execute(isCountRight);
			}
		}.start();
	}

	/**
	 * Single-attempt count probe with no fallback; any failure posts what=2, which shows
	 * get_act_count_fail.
	 */
	public static void AutoHuodongCountCheck2(final LanveriaCallBack callback) {
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					LanveriaAPI.LanveriaData lanveria_data = LanveriaAPI.getInstance(
							_context).getLanveriaData(_context);
					String urlString = huodongCountUrl+huodongAPI+lanveria_data.getSerializeUrl();
					URL url = new URL(urlString);
					if (isNeedHttpProxy) {
						conn = HttpProxy.getProxyHttpUrlConnection(url,
								http_proxyHost, http_proxyPort);
					} else {
						conn = (HttpURLConnection) url.openConnection();
					}
					LogUtil.d("第二个数量地址:"+ huodongCountUrl+huodongAPI+lanveria_data.getSerializeUrl());
					conn.setRequestMethod("GET");
					if(conn.getResponseCode() != HttpURLConnection.HTTP_OK)
					{
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					}else {
						isCountRight = true;
				} 
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				} finally {
					if (conn != null)
						conn.disconnect();
				}
				// The callback fires on both the success and the failure path, after the failure
				// toast message has been queued.
				callback.execute(isCountRight);
			}
		}.start();
	}

	/**
	 * Bound to the main Looper when the class is initialized, so sendMessage from any worker
	 * thread delivers handleMessage on the UI thread.
	 */
	public static Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// what=1 and what=2 show fixed texts read at display time, so a CutLanguge call made
			// after posting still changes the text shown.
			if (msg.what == 1) {
				Toast.makeText(_context, network_error_toast,
						Toast.LENGTH_LONG).show();
			} else if (msg.what == 2) {
				Toast.makeText(_context, get_act_count_fail,
						Toast.LENGTH_LONG).show();
			} else if (msg.what == 3) {
				// what=3 expects msg.obj to be a String, as CutService sends; a non-String object
				// makes the cast throw. Other what values show nothing.
				Toast.makeText(_context, (String) msg.obj,
						Toast.LENGTH_LONG).show();
			}
			super.handleMessage(msg);
		}
	};
	
    /**
     * Reassigns the display texts in place: 0, 1 and 2 select the three sets below, and any other
     * value leaves the current texts as they are. It does not update language_type.
     */
    public static void CutLanguge(int type){
    	if(type==0){
    		 check_network= "网络连接出现异常，请检查网络再试！";
			 network_bad_toast = "您的网络状况不佳，加载时间过长...";
			 close_webview_toast = "再按一次退出活动中心";
			 network_error_toast= "获取网络数据异常，请稍后再试！";
			 refresh_webview_toast = "刷新成功";
			 loading = "加载中...";
			 webview_loading_timeout_text = "加载超时,请退出重试!";
			 webview_network_error_text = "页面访问出现异常,请退出重试!";
			 get_act_count_fail = "获取活动数目失败...";
    	}else if(type==1){
			 check_network= "การเชื่อมต่อเน็ตผิดปกติ กรุณาตรวจสอบและลองใหม่อีกครั้งค่ะ!";
			 network_bad_toast = "เน็ตของคุณไม่ดีค่ะ เวลาในการโหลดนานเกินไป";
			 close_webview_toast = "กดอีกครั้งเพื่อออกจากศูนย์กิจกรรมค่ะ";
			 network_error_toast= "การรับข้อมูลเน็ตล้มเหลว โปรดลองใหม่อีกครั้งค่ะ!";
			 refresh_webview_toast = "รีเฟรชสำเร็จ";
			 loading = "กำลังโหลดอยู่...";
			 webview_loading_timeout_text = "กำลังโหลดหมดเวลา. โปรดลองอีกครั้งเลิก!";
			 webview_network_error_text = "เข้าเยี่ยมชมหน้าผิดปกติกรุณาเลิกอีกครั้ง!";
			 get_act_count_fail = "การโหลดกิจกรรมล้มเหลว...";
    	}else if(type==2){
			 check_network= "Koneksi gagal, harap periksa kembali koneksi kamu!";
			 network_bad_toast = "Koneksi gagal, harap periksa kembali koneksi kamu!";
			 close_webview_toast = "Tekan lagi untuk keluar dari Pengumuman Event";
			 network_error_toast= "Gagal menarik data, silakan coba lagi!";
			 refresh_webview_toast = "Refresh berhasil";
			 loading = "Loading...";
			 webview_loading_timeout_text = "Pemuatan timed out. Silakan coba lagi berhenti!";
			 webview_network_error_text = "Halaman yang abnormal, exit coba lagi!";
			 get_act_count_fail = "Gagal menarii data event...";
    	}
    }
    
	 /**
	  * Switches the request URLs between the test hosts (type 1) and the production base url (type
	  * 0). Other values only update service_cut and has_get_related.
	  */
	 public static void CutService(int type){
		 // Stored before validation, so a failed switch to 0 because url is null still records
		 // service_cut as 0 while the URLs keep their previous targets.
		 service_cut = type;
    	 if(type==1){
    		 current_url = "http://"+ test_operating_host +"/operating/web/index.php";
    		 testServerUrls();
    	 }else if(type==0){
    		 // The production URLs are formed as url + "/?m=activities&p=index&appid=" + appid +
    		 // "&" and similar, so url must be a base without a trailing query.
    		 if(url!=null){
        		 current_url = url;
        		 get_related = url+  "/?m=activities&p=actrelated&appid="+ StaticParameter.appid + "&";
        		 FirstUrl = url+  "/?m=activities&p=index&appid="+ StaticParameter.appid + "&";
        		 CountUrl = url+  "/?m=activities&p=actrelated&appid="+ StaticParameter.appid + "&";
        		 SendPHPUrl = "http://api.example/interface.php?m=data&p=initdata&appid="+ StaticParameter.appid + "&";
        		 SecondUrl = "http://api.example/interface.php?m=apps&p=data&appid="+ StaticParameter.appid + "&";
        	 }else{
        		 // With no production url, nothing is rebuilt; hint_cut_url is posted as what=3
        		 // and shown on the main thread.
        		 Message msg = handler.obtainMessage();
        		 msg.what = 3;
        		 msg.obj = StaticParameter.hint_cut_url;
        		 handler.sendMessage(msg);
        	 }
    	 }
    	 // Runs for every type, so related activities are fetched again even when the switch did
    	 // nothing.
    	 has_get_related = false;
     }
	 
	 /**
	  * Reset to false by every CutService call.
	  */
	 public static boolean has_get_related = false;//0未成功获取 1有了相关活动

	/** 程序启动时读取 manifest 里的测试服务器设置, 测试服务器的地址随之改写 */
	public static void readTestHosts(Context context) {
		// Meant to run at startup after appid is set, because testServerUrls copies the current
		// appid into the rebuilt URLs.
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			if (meta != null) {
				// Bundle.getString returns the given default when the key is missing, so an absent
				// meta-data entry keeps the current host.
				test_operating_host = meta.getString("solmelor.test_operating_host", test_operating_host);
				test_apps_host = meta.getString("solmelor.test_apps_host", test_apps_host);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Runs even when the package lookup fails, so the URLs always reflect the current hosts
		// and appid after this call.
		testServerUrls();
	}

	/**
	 * Rebuilds the five test-server URLs from test_operating_host, test_apps_host and the current
	 * appid.
	 */
	private static void testServerUrls() {
		get_related = "http://"+ test_operating_host +"/operating/web/index.php?m=activities&p=actrelated&appid="+ StaticParameter.appid + "&";
		FirstUrl = "http://"+ test_operating_host +"/operating/web/index.php?m=activities&p=index&appid="+ StaticParameter.appid + "&";
		CountUrl = "http://"+ test_operating_host +"/operating/web/index.php?m=activities&p=actrelated&appid="+ StaticParameter.appid + "&";
		SendPHPUrl = "http://"+ test_apps_host +"/apps/interface.php?m=data&p=initdata&appid="+ StaticParameter.appid + "&";
		SecondUrl =  "http://"+ test_apps_host +"/apps/interface.php?m=apps&p=data&appid="+ StaticParameter.appid + "&";
	}
}
