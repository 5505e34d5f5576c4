/*
 * Stand-in for the GodSDK channel-aggregator SDK (not served): the lifecycle hook its channel plugins listen to. No
 * channel plugin is installed, so each call is only logged (tag ActivityAgent).
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class ActivityAgent {
    private static final String TAG = "ActivityAgent";

    public static void onCreate(Activity activity) { Log.d(TAG, "onCreate"); }

    public static void onStart(Activity activity) { Log.d(TAG, "onStart"); }

    public static void onRestart(Activity activity) { Log.d(TAG, "onRestart"); }

    public static void onResume(Activity activity) { Log.d(TAG, "onResume"); }

    public static void onPause(Activity activity) { Log.d(TAG, "onPause"); }

    public static void onStop(Activity activity) { Log.d(TAG, "onStop"); }

    public static void onDestroy(Activity activity) { Log.d(TAG, "onDestroy"); }

    public static void onNewIntent(Activity activity, Intent intent) { Log.d(TAG, "onNewIntent"); }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }
}
