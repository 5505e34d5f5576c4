/*
 * Stand-in for the game engine (not rebuilt here): the engine's Activity. It shows a GL view that
 * renders nothing, runs Lua work on one Lua thread, calls OnSetEnv and OnBeforeLuaLoad there once
 * onCreate has returned, and delivers Lua's events the way the engine does: the event name into
 * Dict LuaEventCall, its parameter into Dict <key>/<key>_parm, then OnLuaCall on the Lua thread.
 * The back key is the engine's (Lua's), so it never finishes the Activity.
 */
package com.lanveria.engine.made;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import java.io.File;

public class AppActivity extends Activity {
    private static AppActivity instance;
    private AppGLSurfaceView glView;

    public static AppActivity getInstance() {
        return instance;
    }

    public static boolean checkThread() {
        return "lua".equals(Thread.currentThread().getName());
    }

    /** The engine's by-name call of a static no-arg method of com.lanveria.made.<call_native_class_name>. */
    public static void callNative(String name) throws ReflectiveOperationException {
        Class.forName("com.lanveria.made." + Sys.getString("call_native_class_name")).getMethod(name).invoke(null);
    }

    public AppGLSurfaceView getGLView() {
        return glView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        String root = new File(SystemInfo.getOuterStoragePath(), "." + getPackageName()).getPath();
        Sys.setString("storage_user_images", root + "/images");
        Sys.setString("storage_user_audio", root + "/audio");
        Sys.setString("storage_tmp", getFilesDir() + "/tmp");
        Sys.setString("storage_update_zip", getFilesDir() + "/update");
        new File(root).mkdirs();
        new File(Sys.getString("storage_update_zip")).mkdirs();
        glView = new AppGLSurfaceView(this);
        setContentView(glView);
        new Handler(Looper.getMainLooper()).post(() -> runOnLuaThread(() -> {
            OnSetEnv();
            OnBeforeLuaLoad();
        }));
    }

    public void OnSetEnv() {
    }

    public void OnBeforeLuaLoad() {
    }

    public void OnLuaCall() {
    }

    /** What the engine does when Lua raises an event for Java. */
    public void postLuaEvent(String key, String parm) {
        runOnLuaThread(() -> {
            Dict.setString("LuaEventCall", "LuaEventCall", key);
            Dict.setString(key, key + "_parm", parm);
            OnLuaCall();
        });
    }

    public void runOnLuaThread(Runnable runnable) {
        glView.queueEvent(runnable);
    }

    public void clearAllExternalStorageWhenInstall() {
    }

    public void onBeforeKillProcess() {
    }

    protected boolean onHandleKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (onHandleKeyDown(keyCode, event) || keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
