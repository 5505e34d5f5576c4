/*
 * Stand-in for the GodSDK channel-aggregator SDK (not served): its entry point. No channel plugin is installed
 * here, so init always succeeds for the app's own channel, the channel symbol comes from the
 * manifest meta-data CHANNEL (default "main"), and no channel asks for its own quit.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SDKListener;

import java.util.HashMap;
import java.util.Map;

public class GodSDK {
    private static GodSDK instance;
    private final Debugger debugger = new Debugger();
    private SDKListener sdkListener;
    private boolean initSuccess;
    private boolean debugMode;

    public interface IGodSDKIterator<T> {
        boolean hasNext();

        T next();
    }

    public static class Debugger {
        public void d(String msg) { Log.d("GodSDK", msg); }

        public void i(String msg) { Log.i("GodSDK", msg); }

        public void e(String msg) { Log.e("GodSDK", msg); }
    }

    public static synchronized GodSDK getInstance() {
        if (instance == null) {
            instance = new GodSDK();
        }
        return instance;
    }

    public static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public String getChannelSymbol(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.getString("CHANNEL") != null) {
                return info.metaData.getString("CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "main";
    }

    public Debugger getDebugger() {
        return debugger;
    }

    /** Walks the channel plugin ids (none is installed here) and reports init of the app's channel. */
    public void initSDK(Activity activity, IGodSDKIterator<Integer> ids) {
        while (ids.hasNext()) {
            debugger.d("no channel plugin " + ids.next());
        }
        initSuccess = true;
        String channel = getChannelSymbol(activity).split("-")[0];
        final CallbackStatus status = CallbackStatus.obtain();
        status.setMainStatus(10000);
        status.setMsg("init success");
        Map<String, Object> extras = new HashMap<String, Object>();
        extras.put("loginTag", channel);
        extras.put("channel", channel);
        status.setExtras(extras);
        final SDKListener listener = sdkListener;
        if (listener != null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onInitSuccess(status);
                }
            });
        }
    }

    public boolean isInitSuccess() {
        return initSuccess;
    }

    public boolean isQuitRequired() {
        return false;
    }

    public void quit(Activity activity) {
        final SDKListener listener = sdkListener;
        final CallbackStatus status = CallbackStatus.obtain();
        status.setMsg("quit");
        if (listener != null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onQuitSuccess(status);
                }
            });
        }
    }

    public void release(Activity activity) {
        initSuccess = false;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setSDKListener(SDKListener listener) {
        sdkListener = listener;
    }
}
