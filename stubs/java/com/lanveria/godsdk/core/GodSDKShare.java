/*
 * Stand-in for the GodSDK channel-aggregator SDK (not served): sharing. It reports the share channels "qq" and
 * "weixin", as a channel build with both does, and whether WeChat is on the device (isSupportWeixin); its own share
 * answers "not installed" to the share listener.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.ShareListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;

import java.util.Arrays;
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
        return new HashSet<String>(Arrays.asList("qq", "weixin"));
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

    /** The "weixin" channel has isSupportWeixin: whether WeChat is on the device. */
    public boolean isSupportMethod(String tag, String method) {
        return "weixin".equals(tag) && "isSupportWeixin".equals(method);
    }

    public Object callSpecialMethod(String tag, String method, Map params, SpecialMethodListener listener) {
        if (isSupportMethod(tag, method)) {
            try {
                ((Activity) params.get("Activity")).getPackageManager().getPackageInfo("com.tencent.mm", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        GodSDKAccount.failSpecialMethod(tag, method, listener);
        return null;
    }
}
