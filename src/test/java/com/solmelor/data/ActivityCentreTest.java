/*
 * Runs the activity-centre Lua events against an HttpServer on a free loopback port, which logs
 * every request URI and answers from `pages` by path, or 404 when a path is not found. serve()
 * then rewrites the test-host metadata and reloads it, so the app's addresses lead to that server.
 * Each test notes the size of Sys.calls before an action and checks only the Lua calls recorded
 * after that index. idle() both advances the main looper and waits for the Lua side to settle, so
 * view changes and Lua answers are complete before the asserts. The static popup and fullscreen
 * state is reset before each test because it outlives a test.
 */
package com.solmelor.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanveria.engine.made.AppActivity;
import com.lanveria.engine.made.Sys;
import com.lanveria.scmj.Game;
import com.lanveria.scmj.LuaSide;
import com.lanveria.scmj.R;
import com.lanveria.scmj.page.PopupwindowManager;
import com.lanveria.scmj.page.WebviewJsInterFace;
import com.solmelor.client.Client;
import com.solmelor.window.LanveriaProgressDialog;
import com.solmelor.window.LanveriaProgressDialogTV;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Activity centre (SCOPE job 11): initWebView then StartActivty, against a local server on the
 * test host the manifest setting names; the solmelor loading dialogs; QQShared's Lua callback.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityCentreTest {
    /**
     * These values reappear in the expected page address: api=7, mid=1001, version=3, sitemid=s1,
     * usertype=2 and deviceno=860 (from imei).
     */
    private static final String INIT = "{\"mid\":\"1001\",\"version\":\"3\",\"api\":\"7\",\"appid\":\"1\","
            + "\"sitemid\":\"s1\",\"userType\":\"2\",\"imei\":\"860\",\"socket\":\"1\"}";
    private final Map<String, String> pages = new HashMap<>();
    /**
     * The server's handler threads add to this list while the test thread reads it, hence a
     * concurrent list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private Game game;

    @Before
    public void start() throws Exception {
        // The popup manager is static, so a page left open by an earlier test would otherwise
        // still be present.
        PopupwindowManager.release();
        // Fullscreen is the default and leads to the huodong page; the TV test turns it off to get
        // the popup page instead.
        StaticParameter.isfullscreen = true;
        game = LuaSide.started();
    }

    @After
    public void stop() {
        // server stays null when a test never served, or when it stopped the server itself and
        // cleared the field, so it is never stopped twice.
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void startActivityShowsPageFromServerAndBackAnswersKey() throws Exception {
        serve();
        pages.put("/operating/web/index.php", "<html>activities</html>");
        LuaSide.event("initWebView", INIT);
        // from marks where this test's Lua calls begin, so that the checks below ignore calls made
        // during start and initWebView.
        int from = Sys.calls.size();

        LuaSide.event("StartActivty", "");
        WebView web = waitForPage(R.id.huodong_webview);

        // The server must have received this exact query, with appid written literally as
        // YOUR_APP_ID.
        assertEquals("/operating/web/index.php?m=activities&p=index&appid=YOUR_APP_ID&api=7&mid=1001"
                + "&version=3&channelid=1&sitemid=s1&usertype=2&deviceno=860", requests.get(0));
        // The WebView is given the same address on the server's port, but with a doubled & before
        // api, while the server logged the single-& form.
        assertEquals("http://127.0.0.1:" + server.getAddress().getPort() + requests.get(0).replace("YOUR_APP_ID&api", "YOUR_APP_ID&&api"),
                shadowOf(web).getLastLoadedUrl());
        // StartActivty is not answered while the page is open; its answer comes only when the page
        // closes.
        assertFalse(LuaSide.called(from, "event_call StartActivty"));

        // Going back must tell Lua activityClose and then answer StartActivty with CallResult=0
        // and an empty result, and it must hide the page layout.
        game.findViewById(R.id.back).performClick();
        idle(500);
        LuaSide.call(from, "event_call activityClose");
        LuaSide.call(from, "event_call StartActivty CallResult=0 result=");
        assertEquals(View.GONE, game.findViewById(R.id.huodong_layout).getVisibility());
    }

    @Test
    public void closeActivityCenterByNameClosesTheShownPage() throws Exception {
        showPage(R.id.huodong_webview);
        int from = Sys.calls.size();

        // The engine's by-name entry point, resolved by reflection against the class that
        // call_native_class_name names, must close the page the same way the back button does.
        AppActivity.callNative("closeActivityCenter");
        idle(500);

        LuaSide.call(from, "event_call activityClose");
        LuaSide.call(from, "event_call StartActivty CallResult=0 result=");
        assertEquals(View.GONE, game.findViewById(R.id.huodong_layout).getVisibility());
    }

    @Test
    public void launchPointsTheTestServersAtTheManifestSetting() {
        // No serve() call here, so the addresses still carry the port 8765 that the manifest
        // setting gives at launch.
        assertTrue(StaticParameter.FirstUrl, StaticParameter.FirstUrl.startsWith("http://127.0.0.1:8765/"));
        assertTrue(StaticParameter.SecondUrl, StaticParameter.SecondUrl.startsWith("http://127.0.0.1:8765/"));
    }

    @Test
    public void startActivityTakesIndexUrlFromBackupServer() throws Exception {
        serve();
        // The backup interface answers with an index_url on the same server, and the page must
        // load that URL with the app's own parameters appended after a doubled &.
        pages.put("/apps/interface.php", "{\"index_url\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/act/index.php?m=a\"}");
        pages.put("/act/index.php", "<html>moved</html>");
        LuaSide.event("initWebView", INIT);

        LuaSide.event("StartActivty", "");
        WebView web = waitForPage(R.id.huodong_webview);

        assertTrue(shadowOf(web).getLastLoadedUrl(),
                shadowOf(web).getLastLoadedUrl().startsWith("http://127.0.0.1:" + server.getAddress().getPort()
                        + "/act/index.php?m=a&&api=7&mid=1001"));
    }

    @Test
    public void startActivityWithoutServerClosesOnceWithToast() throws Exception {
        // Starting and then stopping the server leaves the hosts pointing at a port where nothing
        // listens, so every request is refused.
        serve();
        server.stop(0);
        server = null;
        LuaSide.event("initWebView", INIT);
        int from = Sys.calls.size();

        LuaSide.event("StartActivty", "");
        // Exactly one StartActivty answer is expected; the extra 2000 ms give any second answer,
        // for example from a retry, time to show up before the count.
        LuaSide.call(from, "event_call StartActivty CallResult=0 result=");
        idle(2000);

        int answers = 0;
        for (String call : Sys.calls.subList(from, Sys.calls.size())) {
            answers += call.startsWith("event_call StartActivty") ? 1 : 0;
        }
        assertEquals(1, answers);
        assertNull(PopupwindowManager.getInstance().getPopupWindow(PopupwindowManager.POPUWINDOW_HUODONG));
        assertEquals(StaticParameter.network_error_toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadingDialogFromJsonLayoutCancelsActivityPage() throws Exception {
        showPage(R.id.huodong_webview);
        int from = Sys.calls.size();

        // With an empty layout map the dialog builds its own view: two ImageViews with drawables,
        // then a Button at index 2, whose click must close the dialog, answer StartActivty and
        // hide the activity page.
        LanveriaProgressDialog dialog = new LanveriaProgressDialog(game, new HashMap<String, HashMap<String, Integer>>());
        dialog.show();
        idle(500);
        RelativeLayout layout = (RelativeLayout) content(dialog);
        assertTrue(((ImageView) layout.getChildAt(0)).getDrawable() != null);
        assertTrue(((ImageView) layout.getChildAt(1)).getDrawable() != null);
        ((Button) layout.getChildAt(2)).performClick();
        idle(500);

        assertFalse(dialog.isShowing());
        LuaSide.call(from, "event_call StartActivty CallResult=0 result=");
        assertEquals(View.GONE, game.findViewById(R.id.huodong_layout).getVisibility());
    }

    @Test
    public void tvLoadingDialogBackClosesPopupPage() throws Exception {
        // With fullscreen off, StartActivty opens the popup variant, whose page is fanxing_webview
        // inside huodong_popu_layout.
        StaticParameter.isfullscreen = false;
        WebView web = showPage(R.id.fanxing_webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("&&api=7&mid=1001"));
        int from = Sys.calls.size();

        LanveriaProgressDialogTV dialog = new LanveriaProgressDialogTV(game, new HashMap<String, HashMap<String, Integer>>());
        dialog.show();
        idle(500);
        assertTrue(content(dialog) instanceof RelativeLayout);
        // onKeyDown is called directly with a back-key press, so no real key dispatch is involved.
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(500);

        assertFalse(dialog.isShowing());
        LuaSide.call(from, "event_call StartActivty CallResult=0 result=");
        assertEquals(View.GONE, game.findViewById(R.id.huodong_popu_layout).getVisibility());
    }

    @Test
    public void qqShareFromPageReachesLuaThroughCallback() throws Exception {
        LuaSide.event("initWebView", INIT);
        // No server is started: the service page only needs to be created so that its JavaScript
        // interfaces are registered; the 8765 address is never fetched.
        LuaSide.event("UserServrice", "{\"url\":\"http://127.0.0.1:8765/service.html\",\"type\":\"webview\"}");
        idle(1000);
        WebView web = (WebView) game.findViewById(R.id.service_webview);
        int from = Sys.calls.size();

        ((Client) shadowOf(web).getJavascriptInterface("client"))
                .share("qq", "title", "summary", "http://127.0.0.1:8765/share", "[\"http://127.0.0.1:8765/a.png\"]");
        idle(100);

        LuaSide.call(from, "event_call ActivityGoFunction CallResult=0 result={\"target\":\"share\",\"desc\":\"qq\",\"result\":false}");
        assertTrue(shadowOf(web).getJavascriptInterface("js2mobile") instanceof WebviewJsInterFace);
    }

    private void serve() throws Exception {
        // Port 0 lets the system pick a free port; tests read the real one back with
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            // The lookup uses only the path, so the query string never changes which body is
            // served, while the log keeps the full URI for the asserts on the query.
            String body = pages.get(exchange.getRequestURI().getPath());
            byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
            // The declared length is the byte count of the UTF-8 body, not its character count; a
            // missing page gets 404 with the body "not found".
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // the manifest setting that points the activity-centre test hosts at this machine, on this port, as read at start
        Bundle meta = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData;
        meta.putString("solmelor.test_operating_host", "127.0.0.1:" + server.getAddress().getPort());
        meta.putString("solmelor.test_apps_host", "127.0.0.1:" + server.getAddress().getPort());
        // The hosts are read once at start, so they have to be read again for the new port to take
        // effect.
        StaticParameter.readTestHosts(game);
    }

    /** initWebView then StartActivty against the local server, until the page with id shows. */
    private WebView showPage(int id) throws Exception {
        serve();
        pages.put("/operating/web/index.php", "<html>activities</html>");
        LuaSide.event("initWebView", INIT);
        LuaSide.event("StartActivty", "");
        return waitForPage(id);
    }

    private WebView waitForPage(int id) throws Exception {
        // At most 100 rounds of 100 ms of looper time. A page counts as shown only when the view
        // exists, has been given a URL and its parent layout is VISIBLE, because creating the view
        // alone is not enough.
        for (int i = 0; i < 100; i++) {
            idle(100);
            WebView web = (WebView) game.findViewById(id);
            if (web != null && shadowOf(web).getLastLoadedUrl() != null && ((View) web.getParent()).getVisibility() == View.VISIBLE) {
                return web;
            }
        }
        // The requests are included so a failure shows whether the server was reached at all.
        throw new AssertionError("no activity page; requests " + requests);
    }

    private static View content(Dialog dialog) {
        // The first child of the android.R.id.content frame is the view the dialog set as its
        // content.
        ViewGroup frame = (ViewGroup) dialog.getWindow().getDecorView().findViewById(android.R.id.content);
        return frame.getChildAt(0);
    }

    private static void idle(long ms) throws Exception {
        // idleFor moves the main looper's clock forward by ms and runs every task due by then;
        // settle() then lets Lua-side work queued by those tasks finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        LuaSide.settle();
    }
}
