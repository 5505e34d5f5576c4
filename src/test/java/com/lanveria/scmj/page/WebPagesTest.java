/*
 * Robolectric tests drive the service popups and the engine's local web view through Lua events
 * and native calls, then check WebView shadows, view visibility and the engine calls Lua receives.
 * A test that checks answers first stores Sys.calls.size(), so LuaSide.call only matches answers
 * recorded after that point. Every event is followed by idle, which runs the main looper for a set
 * time and then settles the Lua side; only after that are views looked up. The lookups walk the
 * activity's decor view tree to find views by id or by the URL they last loaded.
 */
package com.lanveria.scmj.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanveria.engine.made.AppActivity;
import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;
import com.lanveria.scmj.Game;
import com.lanveria.scmj.LuaSide;
import com.lanveria.scmj.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Web pages (SCOPE job 10): the ServiceActivity popups and the engine's local web view. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    /**
     * Page used by every service test; the link test depends on faq.html sharing its host and
     * port.
     */
    private static final String PAGE = "http://127.0.0.1:8765/service.html";
    private Game game;

    @Before
    public void start() throws Exception {
        // PopupwindowManager keeps popups between tests, so they are released first; otherwise
        // getPopupWindow and the tree walks could find an earlier test's popup.
        PopupwindowManager.release();
        // Every view lookup starts at this activity's window.
        game = LuaSide.started();
    }

    @Test
    public void userServiceLoadsPageAnswersJsAndClosesWithKey() throws Exception {
        // Answers already in Sys.calls belong to earlier steps; LuaSide.call searches only from
        // this index on.
        int from = Sys.calls.size();
        LuaSide.event("UserServrice", "{\"url\":\"" + PAGE + "\",\"type\":\"webview\"}");
        idle(1000);
        // By now idle has let the popup inflate; get(0) takes the first view with this id in tree
        // order.
        WebView web = (WebView) views(R.id.service_webview).get(0);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // Show and hide are applied to the WebView's parent container, so visibility is read
        // there.
        assertEquals(View.VISIBLE, ((View) web.getParent()).getVisibility());

        // the browser finishes the page
        shadowOf(web).getWebViewClient().onPageFinished(web, PAGE);
        // Settling lets the page-finished callback reach Lua before its answer is searched for.
        LuaSide.settle();
        LuaSide.call(from, "event_call onWebViewDidFinishLoad CallResult=0 result={\"result\":1}");
        ((WebviewJsInterFace) shadowOf(web).getJavascriptInterface("js2mobile")).callback(2, "hi");
        LuaSide.settle();
        LuaSide.call(from, "event_call onWebViewCall CallResult=0 result={\"type\":2,\"msg\":\"hi\"}");
        assertNotNull(shadowOf(web).getJavascriptInterface("client"));

        // closeService yields two answers: its own key with an empty result, then onWebViewCall
        // with cmd webviewClosed. The container is only set to GONE, so the same web reference is
        // still checked afterwards.
        LuaSide.event("closeService", "");
        idle(1000);
        LuaSide.call(from, "event_call closeService CallResult=0 result=");
        LuaSide.call(from, "event_call onWebViewCall CallResult=0 result={\"cmd\":\"webviewClosed\"}");
        assertEquals(View.GONE, ((View) web.getParent()).getVisibility());
    }

    @Test
    public void pageFollowsLinksOnItsOwnSiteAndHandsOthersToTheBrowser() throws Exception {
        LuaSide.event("UserServrice", "{\"url\":\"" + PAGE + "\",\"type\":\"webview\"}");
        idle(1000);
        WebView web = (WebView) views(R.id.service_webview).get(0);

        // A link on the page's own host and port loads in the same WebView and becomes the last
        // loaded URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:8765/faq.html");
        assertEquals("http://127.0.0.1:8765/faq.html", shadowOf(web).getLastLoadedUrl());

        // the page's bridges stay off an outside site, which opens in the system browser
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://outside.example/page.html");
        // The outside link never loads in the WebView; instead the activity starts an ACTION_VIEW
        // intent carrying that URL.
        assertEquals("http://127.0.0.1:8765/faq.html", shadowOf(web).getLastLoadedUrl());
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://outside.example/page.html", browser.getDataString());
    }

    @Test
    public void closeWebviewAnswersItsKeyAndBackButtonSendsNoNullKey() throws Exception {
        int from = Sys.calls.size();
        LuaSide.event("openWebview", "{\"url\":\"" + PAGE + "\",\"type\":\"webview\"}");
        idle(1000);
        View layout = views(R.id.service_layout).get(0);
        // openWebview uses the service_layout container; VISIBLE here is the baseline for both
        // ways of closing it.
        assertEquals(View.VISIBLE, layout.getVisibility());

        LuaSide.event("closeWebview", "");
        idle(1000);
        // closeWebview answers under its own key with an empty result.
        LuaSide.call(from, "event_call closeWebview CallResult=0 result=");
        assertEquals(View.GONE, layout.getVisibility());

        LuaSide.event("openWebview", "{\"url\":\"" + PAGE + "\",\"type\":\"webview\"}");
        idle(1000);
        // Closing through the popup's back button must hide the layout without producing an answer
        // whose key is null, which the last assertion checks.
        views(R.id.btn_back).get(0).performClick();
        idle(1000);
        assertEquals(View.GONE, layout.getVisibility());
        assertFalse(LuaSide.called(from, "event_call null"));
    }

    @Test
    public void backKeyClosesWebviewAfterServicePageWasClosed() throws Exception {
        LuaSide.event("UserServrice", "{\"url\":\"" + PAGE + "\",\"type\":\"webviewNoBackKey\"}");
        idle(1000);
        LuaSide.event("closeService", "");
        idle(1000);
        // Taken after the service page is closed, so only answers to the second popup are counted.
        int from = Sys.calls.size();
        LuaSide.event("openWebview", "{\"url\":\"" + PAGE + "\",\"type\":\"webviewNoBackKey\"}");
        idle(1000);
        // The closed service page stays in the tree, so two service_layout views exist; index 1 is
        // the one expected to belong to the webview just opened.
        View webview = views(R.id.service_layout).get(1);
        assertEquals(View.VISIBLE, webview.getVisibility());

        // A full back press, down then up, goes to the activity itself. With type webviewNoBackKey
        // it must still close the webview and answer webviewClosed.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(1000);

        assertEquals(View.GONE, webview.getVisibility());
        LuaSide.call(from, "event_call onWebViewCall CallResult=0 result={\"cmd\":\"webviewClosed\"}");
    }

    @Test
    public void cachedServicePageTakesNewType() throws Exception {
        LuaSide.event("UserServrice", "{\"url\":\"" + PAGE + "\",\"type\":\"webview\"}");
        idle(1000);
        // The popup held under key 1 after the first open; reopening with type login must replace
        // it instead of reusing it.
        PopupWindowBase first = PopupwindowManager.getInstance().getPopupWindow(1);
        LuaSide.event("closeService", "");
        idle(1000);

        LuaSide.event("UserServrice", "{\"url\":\"" + PAGE + "\",\"type\":\"login\"}");
        idle(1000);

        assertNotSame(first, PopupwindowManager.getInstance().getPopupWindow(1));
        // help_top's grandparent is expected to be the visible container of the new login-type
        // popup.
        assertEquals(View.VISIBLE, ((View) game.findViewById(R.id.help_top).getParent().getParent()).getVisibility());
    }

    @Test
    public void localWebviewShowsHidesAndClosesByIndex() throws Exception {
        String page = "http://127.0.0.1:8765/local.html";
        // webindex -1 creates a new view. The index read back from Dict afterwards addresses it in
        // the next two calls.
        Dict.setString("localWebview", "localWebview_parm", "{\"webx\":10,\"weby\":20,\"webw\":300,\"webh\":200,"
                + "\"weburl\":\"" + page + "\",\"visibility\":1,\"webindex\":-1}");
        AppActivity.callNative("localWebview");
        idle(100);
        int index = Dict.getInt("localWebview", "webindex", -1);
        WebView web = localWebView(page);
        assertNotNull(web);
        View outer = (View) web.getParent().getParent();
        // The outer frame has a transparent background (colour 0), and webx 10 becomes the left
        // padding of the WebView's parent.
        assertEquals(0, ((ColorDrawable) outer.getBackground()).getColor());
        assertEquals(10, ((View) web.getParent()).getPaddingLeft());

        Dict.setString("localWebview", "localWebview_parm", "{\"webx\":10,\"weby\":20,\"webw\":300,\"webh\":200,"
                + "\"weburl\":\"" + page + "\",\"visibility\":0,\"webindex\":" + index + "}");
        AppActivity.callNative("localWebview");
        idle(100);
        assertEquals(View.GONE, outer.getVisibility());

        Dict.setString("localWebview", "localWebview_parm", "{\"webx\":10,\"weby\":20,\"webw\":300,\"webh\":200,"
                + "\"weburl\":\"" + page + "\",\"visibility\":2,\"webindex\":" + index + "}");
        AppActivity.callNative("localWebview");
        idle(100);
        assertNull(outer.getParent());
        assertNull(localWebView(page));
    }

    /**
     * Returns the first WebView in the window whose shadow last loaded url, or null when none
     * does.
     */
    private WebView localWebView(String url) {
        for (View view : all(game.getWindow().getDecorView())) {
            if (view instanceof WebView && url.equals(shadowOf((WebView) view).getLastLoadedUrl())) {
                return (WebView) view;
            }
        }
        return null;
    }

    /**
     * Collects views with the given id in depth-first order, so get(0) and get(1) depend on the
     * order of the popups in the tree.
     */
    private List<View> views(int id) {
        List<View> found = new ArrayList<>();
        for (View view : all(game.getWindow().getDecorView())) {
            if (view.getId() == id) {
                found.add(view);
            }
        }
        return found;
    }

    /**
     * Pre-order walk that includes root. WebView is treated as a leaf even though it is a
     * ViewGroup.
     */
    private static List<View> all(View root) {
        List<View> list = new ArrayList<>();
        list.add(root);
        if (root instanceof ViewGroup && !(root instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                list.addAll(all(((ViewGroup) root).getChildAt(i)));
            }
        }
        return list;
    }

    private static void idle(long ms) throws Exception {
        // Runs main-looper tasks that fall due within ms of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // Settling afterwards lets callbacks posted by those tasks reach Lua before any assertion.
        LuaSide.settle();
    }
}
