/*
 * Gives the tests a way to start Game from fresh static state, post Lua events, and wait until
 * work spread over the main looper, the Lua thread and the HandleThreadPool executor has drained.
 * launch resets the reflected statics before building the activity. started and event build on
 * launch and settle. call and called read Sys.calls from a caller-supplied index, so a test takes
 * Sys.calls.size() before acting and passes that in.
 */
package com.lanveria.scmj;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.lanveria.constant.GlobalData;
import com.lanveria.customerservice.ImageGallery;
import com.lanveria.engine.made.AppActivity;
import com.lanveria.engine.made.Sys;
import com.lanveria.handler.HandleThreadPool;
import com.lanveria.handler.LuaHandler;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The Lua side for the tests: starts Game as Android does, delivers Lua events as the engine
 * does, and waits for the main looper, the Lua thread and the event pool to settle. The app keeps
 * process-wide singletons (handler, pool, LuaHandler, gallery) that hold the first activity; each launch
 * clears them, as a new process would.
 */
public final class LuaSide {
    private LuaSide() {
    }

    /**
     * The statics must be null before setup() runs, so that the new activity creates its own
     * instances. A null intent builds Game with no launch intent.
     */
    public static ActivityController<Game> launch(Intent intent) throws Exception {
        setStatic(GameActivity.class, "mHandler", null);
        setStatic(HandleThreadPool.class, "instance", null);
        setStatic(LuaHandler.class, "instance", null);
        setStatic(ImageGallery.class, "mImageGallery", null);
        // FileProvider keeps the folders of the device it first saw; each test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is static, hence get(null). Clearing it makes the roots get built again from this
        // test's folders.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Reset so that each launch starts without the flag; started() then posts luaVMStart
        // itself.
        GlobalData.luaVMStarted = false;
        ActivityController<Game> controller = intent == null
                ? Robolectric.buildActivity(Game.class) : Robolectric.buildActivity(Game.class, intent);
        // setup() drives the activity through to resumed, and settle() then drains the work those
        // callbacks queued.
        controller.setup();
        settle();
        return controller;
    }

    /** Launches Game and lets Lua say it has started, so calls reach Lua at once. */
    public static Game started() throws Exception {
        Game game = launch(null).get();
        event("luaVMStart", "{\"flag\":true}");
        return game;
    }

    /** A Lua event, delivered as the engine does, then settled. */
    public static void event(String key, String parm) throws Exception {
        ((AppActivity) AppActivity.getInstance()).postLuaEvent(key, parm);
        settle();
    }

    /**
     * Runs ten rounds, because work can pass from one place to another, for example main to Lua to
     * pool and back. Each round queues a countdown on the Lua thread and waits up to 10 s for it.
     * It then polls the pool up to 500 times at 10 ms, about 5 s, until it is idle, and finally
     * advances the main looper by 10 ms.
     */
    public static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            CountDownLatch lua = new CountDownLatch(1);
            AppActivity.getInstance().runOnLuaThread(lua::countDown);
            lua.await(10, TimeUnit.SECONDS);
            for (int j = 0; j < 500 && !poolIdle(); j++) {
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** The first Lua call from index from on that contains part. */
    public static String call(int from, String part) throws Exception {
        // Scans from index from, settling between tries, for up to 100 tries. Math.min clamps from
        // to the list size, so an index past the end scans an empty list. fail throws, so the
        // return after it is never reached.
        for (int i = 0; i < 100; i++) {
            for (String call : Sys.calls.subList(Math.min(from, Sys.calls.size()), Sys.calls.size())) {
                if (call.contains(part)) {
                    return call;
                }
            }
            settle();
        }
        fail("no Lua call with " + part + " in " + Sys.calls.subList(Math.min(from, Sys.calls.size()), Sys.calls.size()));
        return null;
    }

    /**
     * A single check with no settling; it uses the same clamping as call.
     */
    public static boolean called(int from, String part) {
        for (String call : Sys.calls.subList(Math.min(from, Sys.calls.size()), Sys.calls.size())) {
            if (call.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null instance means no pool has been made yet, which counts as idle. Idle needs both no
     * running task and an empty queue.
     */
    private static boolean poolIdle() throws Exception {
        Field instance = HandleThreadPool.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object pool = instance.get(null);
        if (pool == null) {
            return true;
        }
        Field service = HandleThreadPool.class.getDeclaredField("executorService");
        service.setAccessible(true);
        ThreadPoolExecutor executor = (ThreadPoolExecutor) service.get(pool);
        return executor.getActiveCount() == 0 && executor.getQueue().isEmpty();
    }

    /**
     * The null receiver works because the field is static.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
