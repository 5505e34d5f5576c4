/*
 * Stand-in for the GodSDK channel-aggregator SDK (not served): push. It accepts the calls; no push service runs here,
 * so ids and messages arrive only as the push broadcasts the app's receiver handles.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.util.Log;

import com.lanveria.godsdk.callback.PushListener;

public class GodSDKPush {
    private static GodSDKPush instance;
    private PushListener pushListener;
    private boolean debugMode;

    public static synchronized GodSDKPush getInstance() {
        if (instance == null) {
            instance = new GodSDKPush();
        }
        return instance;
    }

    public void setPushListener(PushListener listener) {
        pushListener = listener;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void turnOnPush(Activity activity) {
        Log.d("GodSDKPush", "turnOnPush");
    }
}
