/*
 * Stand-in for the Tencent QQ open SDK (com.tencent.tauth, not served here): the entry that
 * QQShared calls. No QQ client can be reached, so every share answers onError "not installed".
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
    public static final int ERROR_NOT_INSTALLED = -6;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    /**
     * The real Tencent SDK passes shares to the QQ client; both shares here always end in a
     * synchronous onError.
     */
    private void notInstalled(IUiListener listener) {
        listener.onError(new UiError(ERROR_NOT_INSTALLED, "QQ not installed (appId " + appId + ")"));
    }
}
