/*
 * Stand-in for the GodSDK channel-aggregator SDK (not served): activity centre. It accepts the calls.
 */
package com.lanveria.godsdk.core;

import com.lanveria.godsdk.callback.ActivityCenterListener;

public class GodSDKActivityCenter {
    private static GodSDKActivityCenter instance;
    private ActivityCenterListener activityCenterListener;
    private boolean debugMode;

    public static synchronized GodSDKActivityCenter getInstance() {
        if (instance == null) {
            instance = new GodSDKActivityCenter();
        }
        return instance;
    }

    public void setActivityCenterListener(ActivityCenterListener listener) {
        activityCenterListener = listener;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }
}
