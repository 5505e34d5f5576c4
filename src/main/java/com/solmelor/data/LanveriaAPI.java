/*
 * Configures and opens the activity page. Setters on LanveriaAPI and LanveriaData mostly write
 * static StaticParameter fields, and LanveriaData.finish derives the page addresses. display then
 * checks connectivity, probes the address with one retry, and shows the page in a
 * PopupwindowManager popup. The expected order is getInstance, getLanveriaData and its setters,
 * finish, then display. Close notice goes to StaticParameter.close.
 */
package com.solmelor.data;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.lanveria.scmj.page.PopupwindowManager;
import com.solmelor.base.CloseCallBack;
import com.solmelor.base.LanveriaCallBack;
import com.solmelor.window.LanveriaProgressDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动中心: 参数存入 StaticParameter, display() 检查网络后在活动弹窗中打开活动页
 */
public class LanveriaAPI {
	private static LanveriaAPI instance;
	private LanveriaData lanveriaData;

	public static LanveriaAPI getInstance(Context context) {
		if (instance == null) {
			instance = new LanveriaAPI();
		}
		// Every getInstance call replaces the shared context, so display uses whichever context
		// was passed last, and it must be an Activity.
		StaticParameter._context = context;
		return instance;
	}

	/**
	 * showPage reads this instance, so getLanveriaData must run before display.
	 */
	public LanveriaData getLanveriaData(Context context) {
		if (lanveriaData == null) {
			lanveriaData = new LanveriaData();
		}
		return lanveriaData;
	}

	public void set_huodong_anim_in(int anim) {
		StaticParameter.huodong_anim_in = anim;
	}

	public void set_huodong_anim_out(int anim) {
		StaticParameter.huodong_anim_out = anim;
	}

	public void set_close_by_oneClick(boolean oneClick) {
		StaticParameter.is_close_huodong = oneClick;
	}

	public void setCloseCallBack(CloseCallBack callBack) {
		StaticParameter.close = callBack;
	}

	/**
	 * 检查网络和活动地址(失败时从备用地址取活动地址再试一次), 期间显示加载框;
	 * 地址可用则打开活动页, 否则按关闭处理
	 */
	public void display() {
		final Activity activity = (Activity) StaticParameter._context;
		// Without connectivity, a message is toasted and the close callback fires at once, so the
		// caller learns the page will not open.
		if (!StaticParameter.checkNetWorkInfo(activity)) {
			Toast.makeText(activity, StaticParameter.check_network, Toast.LENGTH_LONG).show();
			closed();
			return;
		}
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		StaticParameter.screen_width = dm.widthPixels;
		StaticParameter.screen_height = dm.heightPixels;
		StaticParameter.isHuodongWindow = StaticParameter.isfullscreen;
		StaticParameter.isNetWorkRight = false;
		// The loading dialog gets an empty style map and stays up until one of the check outcomes
		// dismisses it on the UI thread.
		final LanveriaProgressDialog loading = new LanveriaProgressDialog(activity,
				new HashMap<String, HashMap<String, Integer>>());
		loading.show();
		// AutoNetWorkCheck2 runs only when the first check fails, which gives one retry. Every
		// outcome posts back with runOnUiThread before it touches the dialog.
		StaticParameter.AutoNetWorkCheck(new LanveriaCallBack() {
			@Override
			public void execute(boolean result) {
				if (result) {
					showPage(activity, loading);
					return;
				}
				StaticParameter.AutoNetWorkCheck2(new LanveriaCallBack() {
					@Override
					public void execute(boolean result) {
						if (result) {
							showPage(activity, loading);
						} else {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									loading.dismiss();
									closed();
								}
							});
						}
					}
				});
			}
		});
	}

	private void showPage(final Activity activity, final LanveriaProgressDialog loading) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loading.dismiss();
				try {
					JSONObject page = new JSONObject();
					// huodongAPI holds the value from setApi, which is api= followed by the
					// encoded value, and the user query is appended to it. For example, api x and
					// mid 7 give api=x&mid=7&version=...
					page.put("api", StaticParameter.huodongAPI + lanveriaData.getSerializeUrl());
					page.put("mid", lanveriaData.mid);
					// isHuodongWindow was copied from isfullscreen in display and picks the popup
					// type. The JSON is passed both as text and as an object.
					PopupwindowManager.getInstance().showPopupWindow(activity,
							StaticParameter.isHuodongWindow ? PopupwindowManager.POPUWINDOW_HUODONG
									: PopupwindowManager.POPUWINDOW_SUB_HUODONG, page.toString(), page);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 活动页关闭(或无法打开)时通知调用方 */
	public static void closed() {
		// A null callback is tolerated because setCloseCallBack is optional.
		if (StaticParameter.close != null) {
			StaticParameter.close.close();
		}
	}

	/**
	 * User fields stay on the instance and feed getSerializeUrl. App ids, keys and the server
	 * choice go straight to StaticParameter and are shared process-wide.
	 */
	public static class LanveriaData {
		private String mid = "";
		private String version = "";
		private String channeID = "";
		private String sitemid = "";
		private String usertype = "";
		private String deviceno = "";

		public void set_qq_app_id(String id) {
			StaticParameter.QQ_API_ID = id;
		}

		public void set_wx_app_id(String id) {
			StaticParameter.WX_APP_ID = id;
		}

		public void setAppid(String appid) {
			StaticParameter.appid = appid;
		}

		public void setSecret_key(String secret_key) {
			StaticParameter.secret_key = secret_key;
		}

		public void setUrl(String url) {
			StaticParameter.url = url;
		}

		public void setMid(String mid) {
			this.mid = mid;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		public void setApi(String api) {
			StaticParameter.huodongAPI = "api=" + Uri.encode(api);
		}

		public void setChanneID(String channeID) {
			this.channeID = channeID;
		}

		public void setSitemid(String sitemid) {
			this.sitemid = sitemid;
		}

		public void setUsertype(String usertype) {
			this.usertype = usertype;
		}

		public void setDeviceno(String deviceno) {
			this.deviceno = deviceno;
		}

		/** 1 测试服务器, 0 正式服务器(url) */
		public void cut_service(int type) {
			StaticParameter.service_cut = type;
		}

		public void set_current_lua_type(String type) {
			StaticParameter.current_calllua_type = type;
		}

		public void set_lua_class(String className) {
			StaticParameter.call_lua = className;
		}

		public void set_lua_method(String method) {
			StaticParameter.call_lua_method = method;
		}

		/**
		 * 参数设置完成: 按 appid 与服务器类型生成活动地址
		 */
		public void finish() {
			// cut_service must be called before finish, because service_cut is handed to
			// CutService before FirstUrl and CountUrl are read.
			StaticParameter.CutService(StaticParameter.service_cut);
			StaticParameter.huodongUrl = StaticParameter.FirstUrl;
			StaticParameter.huodongCountUrl = StaticParameter.CountUrl;
			// QQ share callbacks are flagged as needed only when set_lua_class gave a class name.
			StaticParameter.is_need_qqshare_callback = StaticParameter.call_lua != null;
		}

		/** 活动地址后面的用户参数 */
		public String getSerializeUrl() {
			// Each value goes through Uri.encode so that spaces or ampersands cannot break the
			// query; for example, mid "a b" gives &mid=a%20b. Empty defaults still emit their
			// keys, and the key is channelid while the field is channeID.
			return "&mid=" + Uri.encode(mid) + "&version=" + Uri.encode(version) + "&channelid="
					+ Uri.encode(channeID) + "&sitemid=" + Uri.encode(sitemid) + "&usertype="
					+ Uri.encode(usertype) + "&deviceno=" + Uri.encode(deviceno);
		}
	}
}
