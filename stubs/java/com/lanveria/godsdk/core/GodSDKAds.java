/*
 * Stand-in for the GodSDK channel-aggregator SDK (not served): ads. It accepts the calls; no ad is shown.
 */
package com.lanveria.godsdk.core;

import com.lanveria.godsdk.callback.AdsListener;

public class GodSDKAds {
    private static GodSDKAds instance;
    private AdsListener adsListener;
    private boolean debugMode;

    public static synchronized GodSDKAds getInstance() {
        if (instance == null) {
            instance = new GodSDKAds();
        }
        return instance;
    }

    public void setAdsListener(AdsListener listener) {
        adsListener = listener;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }
}
