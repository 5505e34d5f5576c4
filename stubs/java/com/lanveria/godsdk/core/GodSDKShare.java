/*
 * Stand-in for the GodSDK channel-aggregator SDK (not served): sharing. No share channel is installed: every share
 * answers "not installed" to the share listener.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.ShareListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GodSDKShare {
    private static GodSDKShare instance;
    ShareListener shareListener;
    private boolean debugMode;

    public static synchronized GodSDKShare getInstance() {
        if (instance == null) {
            instance = new GodSDKShare();
        }
        return instance;
    }

    public void setShareListener(ShareListener listener) {
        shareListener = listener;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public Set<String> getSupportingShareChannels() {
        return new HashSet<String>();
    }

    public void share(Activity activity, final String params, final String tag) {
        final ShareListener listener = shareListener;
        if (listener != null) {
            final CallbackStatus status = GodSDKAccount.status(10100, "not installed: " + tag);
            GodSDK.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onError(status, tag, params.hashCode());
                }
            });
        }
    }

    public boolean isSupportMethod(String tag, String method) {
        return false;
    }

    public Object callSpecialMethod(String tag, String method, Map params, SpecialMethodListener listener) {
        GodSDKAccount.failSpecialMethod(tag, method, listener);
        return null;
    }
}
