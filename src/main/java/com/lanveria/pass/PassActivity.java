/*
 * Hosts the pass sign-in web page full screen and bridges it to the app through a JavaScript
 * object named AndroidDataProxy. onCreate reads the app credentials from manifest meta-data,
 * applies the launch flags from the intent, loads the page, and calls _dataInit in the page once
 * the first load finishes. The page then pulls init data and signatures through the JS methods and
 * pushes results back. Those results land in the PassUser singleton and the lanveria_pass_sdk
 * preferences. close and guest end the activity with a result code that tells the caller how
 * sign-in ended.
 */
package com.lanveria.pass;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lanveria.pass.util.DimenUtil;
import com.lanveria.scmj.R;
import com.lanveria.util.CommonUtils;
import com.lanveria.util.MD5Utils;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class PassActivity extends Activity {
	private WebView mWebView;
	private ProgressBar mProgressBar;

	/**
	 * These are filled by parseMetaData before any page load. getInitData and getSig read them
	 * later from the page's calls.
	 */
	private long appkey;
	private String appname;
	private String applogo;
	private String APP_SECRET;

	/**
	 * Holds isLogin (0 or 1) plus bid, email, phone and type. parseUserInfo and onCreate write
	 * them; getInitData and close read them.
	 */
	private SharedPreferences spf;
	private boolean isChangePassAccount;
	private boolean isSignNewAccount;
	private boolean isClearLoginStatu;

	/**
	 * Boolean intent extras read in onCreate; each defaults to false when absent.
	 */
	public static final String CLEAR_LOGIN_STATU = "clear_login_statu";
	public static final String CHANGE_ACCOUNT = "change_pass_account";
	public static final String SIGN_ACCOUNT = "sign_new_account";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DimenUtil.init(PassActivity.this);
		spf = this.getSharedPreferences("lanveria_pass_sdk",
				Activity.MODE_PRIVATE);
		parseMetaData(PassActivity.this);
		isChangePassAccount = getIntent().getBooleanExtra(CHANGE_ACCOUNT, false);
		isSignNewAccount = getIntent().getBooleanExtra(SIGN_ACCOUNT, false);
		isClearLoginStatu = getIntent().getBooleanExtra(
				CLEAR_LOGIN_STATU, false);
		// Clears both the in-memory and the stored login flag but keeps the stored bid, email,
		// phone and type. With isLogin at 0, getInitData sends an empty userinfo and close
		// restores nothing.
		if (isClearLoginStatu) {
			PassUser passUser = PassUser.getInstance();
			passUser.setLogined(false);
			Editor editor = spf.edit();
			editor.putInt("isLogin", 0);
			editor.commit();
		}
		mWebView = new WebView(this);
		mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDatabaseEnabled(true);
		String dir = "/data/data/" + getApplication().getPackageName()
				+ "/app_database/";

		webSettings.setDatabasePath(dir);
		webSettings.setDomStorageEnabled(true);// 缓存
		// The bridge name must match the one used by the page and by the _dataInit call in
		// onPageFinished.
		mWebView.addJavascriptInterface(new JS(), "AndroidDataProxy");
		mWebView.setWebViewClient(new WebViewClient() {
			// Ensures the page init runs only after the first finished load, not again on later
			// in-site navigations.
			private boolean loadFinished;

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 页面带着签名接口, 只在通行证站点内跳转, 其他链接交给系统浏览器
				if (Uri.parse(getString(R.string.lanveria_pass_url)).getHost().equals(Uri.parse(url).getHost())) {
					return false;
				}
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (loadFinished) {
					return;
				}
				// This callback arrives on the main thread after onCreate has returned, so
				// mProgressBar, which is created further down in onCreate, is already set here.
				mWebView.loadUrl("javascript:AndroidDataProxy._dataInit();");
				mProgressBar.setVisibility(View.GONE);
				loadFinished = true;
			}
		});
		// Current time in tenths of a second is appended to the base URL, so each launch requests
		// a distinct address. For example, 1234567890123 ms gives 12345678901.
		long time = System.currentTimeMillis() / 100;
		if (isSignNewAccount) {
			// The fragment opens the page at its registration route instead of its default view.
			mWebView.loadUrl(getString(R.string.lanveria_pass_url) + time + "#!/selRegType");
		} else {
			mWebView.loadUrl(getString(R.string.lanveria_pass_url) + time);
		}
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// Alerts are only logged and confirmed at once, so no dialog appears and the page
				// script continues.
				Log.d("CDH", "WebChromeClient message:" + message);
				result.confirm();
				return true;
			}
		});
		mProgressBar = new ProgressBar(this);
		FrameLayout.LayoutParams pbLp = new FrameLayout.LayoutParams(DimenUtil.dip2px(60),
				DimenUtil.dip2px(60));
		pbLp.gravity = Gravity.CENTER;
		mProgressBar.setLayoutParams(pbLp);
		FrameLayout rootView = new FrameLayout(this);
		rootView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		rootView.addView(mWebView);
		rootView.addView(mProgressBar);
		setContentView(rootView);
	}

	/**
	 * Only NameNotFoundException is caught here. The IllegalArgumentException for a missing value
	 * and a NumberFormatException from a non-numeric appkey both propagate out of onCreate.
	 */
	private void parseMetaData(Context ctx) {
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			Object appkeyObj = ai.metaData.get("lanveriaPass_appkey");
			Object appnameObj = null;
			try {
				// Re-decodes the name's default-charset bytes as UTF-8 before it is sent to the
				// page in appinfo.
				appnameObj = new String(ai.metaData
						.get("lanveriaPass_lanveria_appname").toString().getBytes(),
						"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			Object applogoObj = ai.metaData.get("lanveriaPass_applogo");
			Object secretObj = ai.metaData.get("lanveriaPass_appsecret");
			if (appkeyObj == null || appnameObj == null || applogoObj == null
					|| secretObj == null) {
				throw new IllegalArgumentException(
						"appkey, secret, appname and applogo must set in manifest.xml");
			}
			appkey = Long.valueOf(appkeyObj.toString());
			appname = appnameObj.toString();
			applogo = applogoObj.toString();
			APP_SECRET = secretObj.toString();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The page calls these methods through AndroidDataProxy on a WebView background thread, not
	 * the main thread. Each call exchanges JSON text.
	 */
	class JS {
		@JavascriptInterface
		public String getInitData() {
			try {
				// When switching accounts, the stored user is hidden by reporting isLogin 0 even
				// when the preferences hold 1.
				int isLogin = isChangePassAccount ? 0 : spf.getInt("isLogin", 0);
				JSONObject userinfo = new JSONObject();
				if (isLogin == 1) {
					userinfo.put("bid", spf.getLong("bid", 0));
					userinfo.put("email", spf.getString("email", ""));
					userinfo.put("phone", spf.getString("phone", ""));
					userinfo.put("type", spf.getString("type", ""));
				}
				JSONObject appinfo = new JSONObject();
				appinfo.put("appkey", appkey);
				appinfo.put("appname", appname);
				appinfo.put("applogo", applogo);
				String phone = CommonUtils.getPhoneNumber(PassActivity.this);
				// Result shape is {isLogin, phone, userinfo, appinfo}. phone is present only when
				// the device number is non-empty, and userinfo is {} unless isLogin is 1.
				JSONObject data = new JSONObject();
				data.put("isLogin", isLogin);
				if (!TextUtils.isEmpty(phone)) {
					data.put("phone", phone);
				}
				data.put("userinfo", userinfo);
				data.put("appinfo", appinfo);
				String initData = data.toString();
				Log.d("CDH", "temp:" + initData);
				return initData;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// On any failure the page receives an empty string rather than a JSON object.
			return "";
		}

		@JavascriptInterface
		private String getSig(String params) {
			// Hashes params, appends APP_SECRET to that digest and hashes again, so only the final
			// digest is returned.
			return MD5Utils.createMD5(MD5Utils.createMD5(params) + APP_SECRET);
		}

		@JavascriptInterface
		public String getData(String params) {
			Log.d("CDH", "getData:" + params);
			try {
				JSONObject retData = new JSONObject();
				// Expects {"act":..., "params":...}, and a missing act reads as "" and falls to
				// the not-found branch. For example, {"act":"getSig","params":"a=1"} returns
				// {"data":<digest of a=1>,"ret":1}.
				JSONObject data = new JSONObject(params);
				String act = data.optString("act");
				int ret = 1;
				if (act.equals("getSig")) {
					String targetParams = data.optString("params");
					retData.put("data", getSig(targetParams));
				} else if (act.equals("checkApps")) {
					retData.put("data", "");
				} else {
					ret = 0;
					retData.put("data", "act not found!");
				}
				retData.put("ret", ret);
				String result = retData.toString();
				Log.d("CDH", "getData sig:" + result);
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached when params is not valid JSON or building the reply throws.
			return "{ \"ret\" : 0 , \"data\" :  \"System Error!\" }";
		}

		@JavascriptInterface
		public String setData(String params) {
			Log.d("CDH", "setData:" + params);
			try {
				JSONObject retData = new JSONObject();
				// data stays "" for every recognised act; only the unknown-act branch replaces it.
				retData.put("data", "");
				JSONObject data = new JSONObject(params);
				String act = data.optString("act");
				int ret = 1;
				if (act.equals("close")) {
					close();
				} else if (act.equals("clearCache")) {
					// WebView methods must run on the main thread, so the cache clear is posted
					// there from the bridge thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mWebView.clearCache(true);
						}
					});
				} else if (act.equals("guest")) {
					guest();
				} else if (act.equals("userinfo")) {
					String userinfo = data.optString("params");
					Log.d("CDH", "getUserInfo:" + userinfo);
					// The page sends the user object as a JSON string inside params. An empty
					// string leaves the preferences unchanged.
					parseUserInfo(userinfo);
				} else {
					ret = 0;
					retData.put("data", "act not found!");
				}
				retData.put("ret", ret);
				return retData.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "{ \"ret\" : 0 , \"data\" :  \"System Error!\" }";
		}
	}

	/**
	 * Persists the user only when parse reports a login. parse also overwrites the shared
	 * PassUser, so the in-memory user changes even when nothing is stored.
	 */
	private void parseUserInfo(String data) {
		PassUser passUser = PassUser.parse(data);
		if (passUser.isLogined()) {
			Editor editor = spf.edit();
			editor.putInt("isLogin", 1);
			editor.putLong("bid", passUser.getBid());
			editor.putString("email", passUser.getEmail());
			editor.putString("phone", passUser.getPhone());
			editor.putString("type", passUser.getType());
			editor.commit();
		}
	}

	/**
	 * If the singleton is not signed in and this launch is not an account change, the stored user
	 * is loaded from preferences into it. The activity then returns RESULT_OK when signed in and
	 * RESULT_CANCELED otherwise.
	 */
	private void close() {
		PassUser passUser = PassUser.getInstance();
		if(!passUser.isLogined() && !isChangePassAccount) {
			int isLogin = spf.getInt("isLogin", 0);
			if (isLogin == 1) {
				passUser.setBid(spf.getLong("bid", 0));
				passUser.setEmail(spf.getString("email", ""));
				passUser.setPhone(spf.getString("phone", ""));
				passUser.setType(spf.getString("type", ""));
				passUser.setLogined(true);
			}
		}
		if (passUser.isLogined()) {
			setResult(Activity.RESULT_OK);
		} else {
			setResult(Activity.RESULT_CANCELED);
		}
		finish();
	}

	private void guest() {
		PassUser passUser = PassUser.getInstance();
		passUser.setLogined(false);
		// Result code 1 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can
		// tell a guest choice apart from a sign-in or a cancel.
		setResult(1);
		finish();
	}
}
