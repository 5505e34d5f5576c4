package com.dallanex.huafubao.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.webkit.WebView;

import com.dallanex.huafubao.util.AppUtil;

public class BSVerifyCodeActivity extends Activity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        getWindow().setSoftInputMode(18);
        setRequestedOrientation(1);
        setContentView(AppUtil.getLayoutId(this, "hfb_bsverifycode"));
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        }
        com.dallanex.huafubao.util.d.a(this);
        com.dallanex.huafubao.e.b params = new com.dallanex.huafubao.e.b(this);
        params.a(getIntent().getExtras());
        String string = AppUtil.getString(params.a);
        String string2 = AppUtil.getString(params.b);
        String string3 = AppUtil.getString(params.d);
        String stringExtra = getIntent().getStringExtra("verifyCodePhone");
        if (AppUtil.isCMCCPhoneDlg(this, stringExtra)) {
            // The query string is built but not used; the page is loaded from the MMURL extra.
            StringBuilder stringBuilder = new StringBuilder("merid=");
            stringBuilder.append(string).append("&goodsid=").append(string2).append("&order_id=").append(string3);
            string = stringBuilder.append("&account_id=").append("root").append("&client_type=wap&mobile=")
                    .append(stringExtra).toString();
            WebView webView = (WebView) findViewById(AppUtil.getId(this, "webView"));
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setInitialScale(75);
            webView.loadUrl(getIntent().getStringExtra("MMURL"));
        }
    }
}
