/*
 * Builds PassActivity through Robolectric and drives its WebView from outside. The helpers find
 * the WebView as the first child of the content root's first child and fetch the object registered
 * as the AndroidDataProxy JavaScript interface. The tests then play the page's part, calling
 * getInitData, getData and setData with act messages. They check the loaded URLs, the URL filter,
 * the JS alert handling and the result the activity finishes with.
 */
package com.lanveria.pass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PassActivityTest {
    private static PassActivity open(Intent intent) {
        return Robolectric.buildActivity(PassActivity.class, intent).setup().get();
    }

    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), PassActivity.class);
    }

    private static WebView webView(Activity activity) {
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        // Relies on the layout's shape: a container under the content root that holds the WebView
        // at index 0 and, as the first test shows, a second view at index 1.
        return (WebView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
    }

    private static PassActivity.JS page(Activity activity) {
        return (PassActivity.JS) shadowOf(webView(activity)).getJavascriptInterface("AndroidDataProxy");
    }

    @Test
    public void loadsThePassportPageAndAnswersItsBridge() throws Exception {
        PassActivity pass = open(intent().putExtra(PassActivity.CLEAR_LOGIN_STATU, true));
        WebView web = webView(pass);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:18731/h5/?t="));

        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // Once the page finishes, the activity calls back into the page's _dataInit and hides the
        // sibling view at index 1.
        assertEquals("javascript:AndroidDataProxy._dataInit();", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, ((ViewGroup) web.getParent()).getChildAt(1).getVisibility());

        JSONObject init = new JSONObject(page(pass).getInitData());
        // CLEAR_LOGIN_STATU was set, so the init data reports not logged in.
        assertEquals(0, init.getInt("isLogin"));
        assertEquals(100001L, init.getJSONObject("appinfo").getLong("appkey"));
        assertEquals("四川麻将", init.getJSONObject("appinfo").getString("appname"));

        JSONObject sig = new JSONObject(page(pass).getData("{\"act\":\"getSig\",\"params\":\"bid=7\"}"));
        // getSig answers with ret 1 and a signature of the params; an unknown act answers with ret
        // 0.
        assertEquals(1, sig.getInt("ret"));
        // md5(md5(params) + appsecret)
        assertEquals("1f7a1b76ac83cf5dcc305821e390aed6", sig.getString("data"));
        assertEquals(0, new JSONObject(page(pass).getData("{\"act\":\"nope\"}")).getInt("ret"));

        // SIGN_ACCOUNT opens the same page at its register route instead.
        String registerUrl = shadowOf(webView(open(intent().putExtra(PassActivity.SIGN_ACCOUNT, true)))).getLastLoadedUrl();
        assertTrue(registerUrl, registerUrl.endsWith("#!/selRegType"));
    }

    @Test
    public void staysOnThePassportSiteAndAnswersAlerts() {
        PassActivity pass = open(intent());
        WebView web = webView(pass);
        String url = shadowOf(web).getLastLoadedUrl();

        // false keeps navigation inside the WebView for the passport page; true hands the URL to
        // another activity, and the WebView's last loaded URL stays unchanged.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:18731/h5/#!/login"));
        // an outside site never gets the signing bridge: it opens in the system browser
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://outside.example/"));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("http://outside.example/", shadowOf(pass).getNextStartedActivity().getDataString());

        boolean[] answered = {false};
        // The alert counts as answered only if the handler confirms the JsResult it is given.
        shadowOf(web).getWebChromeClient().onJsAlert(web, url, "hi", new JsResult(result -> answered[0] = true));
        assertTrue(answered[0]);
    }

    @Test
    public void returnsCancelledSignedInOrGuest() throws Exception {
        PassActivity pass = open(intent().putExtra(PassActivity.CLEAR_LOGIN_STATU, true));
        page(pass).setData("{\"act\":\"close\"}");
        assertTrue(pass.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pass).getResultCode());

        pass = open(intent());
        // params is itself a JSON string inside the message, hence the escaped quotes; after
        // userinfo, close returns RESULT_OK.
        page(pass).setData("{\"act\":\"userinfo\",\"params\":\"{\\\"bid\\\":42,\\\"phone\\\":\\\"13800000000\\\",\\\"type\\\":\\\"phone\\\"}\"}");
        page(pass).setData("{\"act\":\"close\"}");
        assertEquals(Activity.RESULT_OK, shadowOf(pass).getResultCode());
        // The user info outlives the activity: a fresh PassActivity's init data carries bid 42.
        assertEquals(42, new JSONObject(page(open(intent())).getInitData()).getJSONObject("userinfo").getLong("bid"));

        pass = open(intent());
        page(pass).setData("{\"act\":\"guest\"}");
        assertTrue(pass.isFinishing());
        // Guest finishes with result code 1, which is distinct from RESULT_OK (-1) and
        // RESULT_CANCELED (0).
        assertEquals(1, shadowOf(pass).getResultCode());
    }
}
