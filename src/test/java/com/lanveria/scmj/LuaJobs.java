/*
 * Base for tests that drive Game as the host does and play Lua's side against a local HTTP server.
 * Before each test a JDK HttpServer starts on a free local port, the game is launched, and Lua's
 * VM start is reported. The seen index then marks where the test's own calls to Lua begin. The
 * answer helpers move seen forward through Sys.calls, and they run the main looper between reads,
 * so work posted to Android completes while they wait. Tests put files in served and check the
 * requests list afterwards.
 */
package com.lanveria.scmj;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.lanveria.engine.made.AppActivity;
import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Starts Game as the host does and plays Lua's side (events as the engine delivers them, answers as
 * Lua sees them), with files served from 127.0.0.1 by the JDK's HTTP server.
 */
public abstract class LuaJobs {
    protected ActivityController<Game> controller;
    protected Game game;
    /** Path to body of every file the server holds; other paths answer 404. */
    protected final Map<String, byte[]> served = new ConcurrentHashMap<>();
    /** "GET /path" or "POST /path" plus the body, one entry per request. */
    protected final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    /**
     * The index of the next Sys.calls entry not yet read. answer() and callsUntilQuiet() advance
     * it, and results() does not.
     */
    private int seen;

    @Before
    public void startGame() throws Exception {
        // Port 0 lets the system choose a free port; url() reads the actual one.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = read(exchange.getRequestBody());
            requests.add(exchange.getRequestMethod() + " " + path
                    + (body.length > 0 ? " " + new String(body, StandardCharsets.ISO_8859_1) : ""));
            byte[] out = "POST".equals(exchange.getRequestMethod())
                    ? ("{\"result\":1,\"bytes\":" + body.length + "}").getBytes(StandardCharsets.UTF_8)
                    : served.get(path);
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                if (out != null) {
                    os.write(out);
                }
            }
        });
        // The server is started before the game launches, so any request made during launch finds
        // it.
        server.start();
        // The device has room on its external storage (Robolectric reports none by default).
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        controller = LuaSide.launch(null);
        game = controller.get();
        // Waiting on the Lua thread before taking Sys.calls' size keeps the start-up calls out of
        // every test's answers.
        lua("luaVMStart", "{\"flag\":true}");
        waitLuaThread();
        seen = Sys.calls.size();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    protected String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Lua raises an event for Java, as the engine does. */
    protected void lua(String key, String parm) {
        ((AppActivity) AppActivity.getInstance()).postLuaEvent(key, parm);
    }

    /** An isGetValue event: Java answers in Dict before the Lua thread goes on. */
    protected String value(String key, String parm) throws InterruptedException {
        lua(key, parm);
        waitLuaThread();
        // The answer is read from Dict under the key followed by "_result", after the Lua thread
        // has run past the event.
        return Dict.getString(key, key + "_result");
    }

    /** The result of the next call to Lua under key, waiting for it while Android runs. */
    protected String answer(String key) throws InterruptedException {
        String prefix = "event_call " + key + " CallResult=";
        // At most 1000 rounds of 20 ms each, about 20 seconds, before failing. The failure message
        // lists every call seen.
        for (int i = 0; i < 1000; i++) {
            while (seen < Sys.calls.size()) {
                // Calls under other keys are consumed too. A later answer() for another key cannot
                // find them, so read them with callsUntilQuiet() when they matter.
                String call = Sys.calls.get(seen++);
                if (call.startsWith(prefix)) {
                    // " result=" is 8 characters, so the substring starts just after it.
                    return call.substring(call.indexOf(" result=") + 8);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        fail("no answer " + key + " in " + Sys.calls);
        return null;
    }

    /** Results of the calls to Lua under key up to the first one that contains last. */
    protected List<String> answersThrough(String key, String last) throws InterruptedException {
        List<String> answers = new ArrayList<>();
        // Always takes at least one answer. If no answer ever contains last, answer()'s timeout
        // ends the test.
        do {
            answers.add(answer(key));
        } while (!answers.get(answers.size() - 1).contains(last));
        return answers;
    }

    /** Results of the calls to Lua under key until Android and the workers have been quiet a while. */
    protected List<String> answersUntilQuiet(String key) throws InterruptedException {
        return results(callsUntilQuiet(), key);
    }

    /** Every call to Lua from now until Android and the workers have been quiet a while. */
    protected List<String> callsUntilQuiet() throws InterruptedException {
        List<String> calls = new ArrayList<>();
        int quiet = 0;
        // Any new call resets quiet to 0. The loop ends only after 40 rounds in a row, about 800
        // ms, bring no new call.
        while (quiet < 40) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            quiet++;
            while (seen < Sys.calls.size()) {
                calls.add(Sys.calls.get(seen++));
                quiet = 0;
            }
        }
        return calls;
    }

    /**
     * Filters a call list by key without moving seen.
     */
    protected static List<String> results(List<String> calls, String key) {
        List<String> results = new ArrayList<>();
        for (String call : calls) {
            if (call.startsWith("event_call " + key + " CallResult=")) {
                results.add(call.substring(call.indexOf(" result=") + 8));
            }
        }
        return results;
    }

    protected void waitLuaThread() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        // The latch opens when the Lua thread runs this task. The wait is capped at 10 seconds.
        AppActivity.getInstance().runOnLuaThread(latch::countDown);
        latch.await(10, TimeUnit.SECONDS);
        // Idling the main looper afterwards runs anything the Lua thread posted to it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        // Reads until end of stream in 8 KB chunks, so a request body of any size is kept whole.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
