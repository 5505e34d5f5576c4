/*
 * Exercises the feedback and complaint screens against an in-process HTTP server on a fixed
 * loopback port. The server records POST bodies in posted and GET query strings in fetched. It
 * answers posts with ret 1 and fetches with the canned REPLIES. Each step that starts network work
 * is followed by settle, so responses reach the main looper before the assertions.
 */
package com.lanveria.customer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanveria.customer.service.comments.LanveriaKefuCommentsActivity;
import com.lanveria.customer.service.complain.LanveriaKefuComlainActivity;
import com.lanveria.scmj.R;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The customer-service screens against a local comments server. */
@RunWith(RobolectricTestRunner.class)
public class KefuScreensTest {
    /**
     * The first record has a reply and flag 1, and the second has an empty reply with status and
     * flag 0. The tests expect them rendered as replied and new, and as still being handled.
     */
    private static final String REPLIES = "[{\"id\":\"9\",\"question_id\":3,\"time\":\"2026-12-01 10:00\",\"value\":\"充值没到账\","
            + "\"reply\":\"已补发\",\"status\":1,\"flag\":1},{\"id\":\"10\",\"question_id\":4,\"time\":\"2026-12-02 11:00\","
            + "\"value\":\"卡顿\",\"reply\":\"\",\"status\":0,\"flag\":0}]";
    /**
     * Copy-on-write lists, because server handler threads add to them while the test thread reads.
     */
    private final List<String> posted = new CopyOnWriteArrayList<>();
    private final List<String> fetched = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // the comments URL setting names this port; another test run may hold it for a moment
        for (int i = 0; server == null; i++) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18731), 0);
            } catch (BindException e) {
                if (i == 120) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
        // One context serves both methods, and any non-POST counts as a list fetch.
        server.createContext("/kefu/comments", exchange -> {
            String answer;
            if ("POST".equals(exchange.getRequestMethod())) {
                posted.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                answer = "{\"ret\":1}";
            } else {
                fetched.add(exchange.getRequestURI().getQuery());
                answer = REPLIES;
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // The length comes from the encoded bytes, because the Chinese text takes several
            // UTF-8 bytes per character.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting, which frees the port for the next test's
        // bind loop.
        server.stop(0);
    }

    /** Lets the request threads answer and their results reach the main looper. */
    private static void settle() throws Exception {
        // Thirty 50 ms sleeps, each followed by draining the main looper, give about 1.5 seconds
        // for responses to land.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void switchTab(Activity activity, int tab) throws Exception {
        ((LinearLayout) activity.findViewById(R.id.lanveria_kefu_id_tabs)).getChildAt(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirms that the tab click moved the pager before waiting for the fetch the new page
        // triggers.
        assertEquals(tab, ((ViewPager) activity.findViewById(R.id.lanveria_kefu_id_viewpager)).getCurrentItem());
        settle();
    }

    @Test
    public void commentsScreenRefusesAnIncompleteFormSubmitsAndListsReplies() throws Exception {
        Activity activity = Robolectric.buildActivity(LanveriaKefuCommentsActivity.class).setup().get();
        settle();
        LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.lanveria_kefu_id_tabs);
        assertEquals("我要反馈", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("反馈记录", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());

        EditText phone = (EditText) activity.findViewById(R.id.lanveria_kefu_id_phone_value);
        EditText content = (EditText) activity.findViewById(R.id.lanveria_kefu_id_content_value);
        Button submit = (Button) activity.findViewById(R.id.lanveria_kefu_id_comment_submit);
        phone.setText("13812345678");
        // Submit starts disabled with only the phone filled. performClick still reaches the
        // handler, which must toast and post nothing.
        assertFalse(submit.isEnabled());
        submit.performClick();
        settle();
        assertEquals("请填写正确的手机号和内容", ShadowToast.getTextOfLatestToast());
        assertTrue(posted.isEmpty());

        content.setText("充值没到账");
        assertTrue(submit.isEnabled());
        submit.performClick();
        settle();
        assertEquals(1, posted.size());
        JSONObject comment = new JSONObject(posted.get(0));
        assertEquals("13812345678", comment.getString("phone"));
        assertEquals("充值没到账", comment.getString("content"));
        // The feedback screen posts report_type 0. The server's ret 1 leads to the success toast,
        // and afterwards content is cleared and submit is disabled again.
        assertEquals(0, comment.getInt("report_type"));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", content.getText().toString());
        assertFalse(submit.isEnabled());

        // The count is taken before switching, so the assertion shows that the records tab made a
        // fetch of its own.
        int fetches = fetched.size();
        switchTab(activity, 1);
        assertTrue(tabs.getChildAt(1).isSelected());
        assertTrue(fetched.size() > fetches);
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.lanveria_kefu_id_inform_listview);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // A null convertView makes the adapter build a fresh row, which is expected to be a
        // TextView.
        TextView group = (TextView) list.getExpandableListAdapter().getGroupView(0, false, null, list);
        // The group text combines kind, time, status and a new marker, from the first record,
        // whose reply and flag are set.
        assertEquals("反馈 2026-12-01 10:00 已回复 (新)", group.getText().toString());
        TextView pending = (TextView) list.getExpandableListAdapter().getChildView(1, 0, true, null, list);
        // The second record's child shows the waiting text because its reply is empty.
        assertEquals("问：卡顿\n答：客服正在处理，请耐心等待", pending.getText().toString());
    }

    @Test
    public void complainScreenListsReplies() throws Exception {
        Activity activity = Robolectric.buildActivity(LanveriaKefuComlainActivity.class).setup().get();
        settle();
        LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.lanveria_kefu_id_tabs);
        assertEquals("我要投诉", ((TextView) tabs.getChildAt(0)).getText().toString());
        switchTab(activity, 1);
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.lanveria_kefu_id_inform_listview);
        // The same server data, but the group label uses the complaint wording, and the second
        // record reads as in progress.
        TextView group = (TextView) list.getExpandableListAdapter().getGroupView(1, false, null, list);
        assertEquals("投诉 2026-12-02 11:00 处理中", group.getText().toString());
    }
}
