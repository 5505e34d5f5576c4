/*
 * Shows a full-screen, portrait-only page for entering a verification code: it sets up the window,
 * reads payment values from the launching intent's extras, checks the phone number passed as
 * verifyCodePhone, and only when that check passes loads the page named by the MMURL extra into a
 * JavaScript-enabled WebView.
 */
package com.dallanex.huafubao.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.dallanex.huafubao.util.AppUtil;

public class BSVerifyCodeActivity extends Activity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features cannot be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(AppUtil.getLayoutId(this, "hfb_bsverifycode"));
        // Applies only above Gingerbread; permitAll lifts StrictMode checks for the main thread.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        }
        com.dallanex.huafubao.util.d.a(this);
        com.dallanex.huafubao.e.b params = new com.dallanex.huafubao.e.b(this);
        params.a(getIntent().getExtras());
        String merId = AppUtil.getString(params.a);
        String goodsId = AppUtil.getString(params.b);
        String orderId = AppUtil.getString(params.d);
        String phone = getIntent().getStringExtra("verifyCodePhone");
        // When the check fails nothing is loaded, so the layout's WebView stays empty.
        if (AppUtil.isCMCCPhoneDlg(this, phone)) {
            // The query string is built but not used; the page is loaded from the MMURL extra.
            StringBuilder stringBuilder = new StringBuilder("merid=");
            stringBuilder.append(merId).append("&goodsid=").append(goodsId).append("&order_id=").append(orderId);
            String query = stringBuilder.append("&account_id=").append("root").append("&client_type=wap&mobile=")
                    .append(phone).toString();
            WebView webView = findViewById(AppUtil.getId(this, "webView"));
            webView.getSettings().setJavaScriptEnabled(true);
            // Shows the page at 75 percent of its size when first displayed.
            webView.setInitialScale(75);
            webView.loadUrl(getIntent().getStringExtra("MMURL"));
        }
    }
}
