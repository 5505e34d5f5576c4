/*
 * Stand-in for the GodSDK channel-aggregator SDK (not served): analytics. It accepts the calls and logs each one
 * (tag GodSDKAnalytics); nothing is sent anywhere.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public class GodSDKAnalytics {
    private static final String TAG = "GodSDKAnalytics";
    private static GodSDKAnalytics instance;
    private boolean debugMode;

    public static synchronized GodSDKAnalytics getInstance() {
        if (instance == null) {
            instance = new GodSDKAnalytics();
        }
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void onEvent(Activity activity, String eventId, Map<String, String> map) {
        Log.d(TAG, "onEvent " + eventId + " " + map);
    }

    public void onEvent(Activity activity, String eventId) {
        Log.d(TAG, "onEvent " + eventId);
    }

    public void reportError(Activity activity, String type, String error) {
        Log.d(TAG, "reportError " + type + " " + error);
    }

    public void onKillProcess(Activity activity) {
        Log.d(TAG, "onKillProcess");
    }

    public void onResumeSession(Activity activity) {
        Log.d(TAG, "onResumeSession");
    }

    public void onPauseSession(Activity activity) {
        Log.d(TAG, "onPauseSession");
    }
}
