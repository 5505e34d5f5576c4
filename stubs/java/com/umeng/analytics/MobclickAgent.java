/*
 * Stand-in for Umeng's analytics SDK (com.umeng.analytics.MobclickAgent, not served). It accepts
 * the calls and logs each one (tag MobclickAgent); nothing is sent anywhere.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Umeng's real agent records these sessions, events and errors and uploads them; here each call
 * only writes to logcat.
 */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) { Log.d(TAG, "onResume"); }

    public static void onPause(Context context) { Log.d(TAG, "onPause"); }

    public static void onEvent(Context context, String eventId) { Log.d(TAG, "onEvent " + eventId); }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "onEvent " + eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.d(TAG, "onEvent " + eventId + " " + map);
    }

    public static void reportError(Context context, String error) { Log.d(TAG, "reportError " + error); }

    public static void onKillProcess(Context context) { Log.d(TAG, "onKillProcess"); }
}
