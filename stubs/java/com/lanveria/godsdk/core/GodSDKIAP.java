/*
 * Stand-in for the GodSDK channel-aggregator SDK (not served): in-app pay. No pay channel is installed: the supported
 * pay modes are none and every pay answers unpaid to the pay listener.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.IAPListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GodSDKIAP {
    private static GodSDKIAP instance;
    IAPListener iapListener;
    private boolean debugMode;

    public static synchronized GodSDKIAP getInstance() {
        if (instance == null) {
            instance = new GodSDKIAP();
        }
        return instance;
    }

    public void setIAPListener(IAPListener listener) {
        iapListener = listener;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public Set<String> getSupportingPmodes() {
        return new HashSet<String>();
    }

    public void requestPay(Activity activity, String params, final String pmode) {
        final IAPListener listener = iapListener;
        if (listener != null) {
            final CallbackStatus status = GodSDKAccount.status(10100, "unpaid: no pay channel for pmode " + pmode);
            GodSDK.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onPayFailed(status, pmode);
                }
            });
        }
    }

    public Object callSpecialMethod(String pmode, String method, Map params, SpecialMethodListener listener) {
        GodSDKAccount.failSpecialMethod(pmode, method, listener);
        return null;
    }
}
