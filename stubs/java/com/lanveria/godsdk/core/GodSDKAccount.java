/*
 * Stand-in for the GodSDK channel-aggregator SDK (not served): accounts. Sign-in is not rebuilt: every login answers
 * "not signed in" (10100) to the account listener, nobody is ever logged in, no channel has a float
 * view or special method (a special method answers failed).
 */
package com.lanveria.godsdk.core;

import android.app.Activity;

import com.lanveria.godsdk.callback.AccountListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SpecialMethodListener;

import java.util.HashMap;
import java.util.Map;

public class GodSDKAccount {
    private static GodSDKAccount instance;
    AccountListener accountListener;
    private boolean debugMode;

    public static synchronized GodSDKAccount getInstance() {
        if (instance == null) {
            instance = new GodSDKAccount();
        }
        return instance;
    }

    public void setAccountListener(AccountListener listener) {
        accountListener = listener;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    static CallbackStatus status(int mainStatus, String msg) {
        CallbackStatus status = CallbackStatus.obtain();
        status.setMainStatus(mainStatus);
        status.setMsg(msg);
        return status;
    }

    public void requestLogin(Activity activity, final String tag) {
        final AccountListener listener = accountListener;
        if (listener != null) {
            final CallbackStatus status = status(10100, "not signed in: " + tag);
            GodSDK.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onLoginFailed(status, tag);
                }
            });
        }
    }

    public void requestLogout(Activity activity) {
        requestLogout(activity, null);
    }

    public void requestLogout(Activity activity, final String tag) {
        final AccountListener listener = accountListener;
        if (listener != null) {
            final CallbackStatus status = status(10000, "logged out: " + tag);
            GodSDK.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onLogoutSuccess(status, tag);
                }
            });
        }
    }

    public void requestSwitchAccount(Activity activity) {
        requestSwitchAccount(activity, null);
    }

    public void requestSwitchAccount(Activity activity, final String tag) {
        final AccountListener listener = accountListener;
        if (listener != null) {
            final CallbackStatus status = status(10100, "not signed in: " + tag);
            GodSDK.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onSwitchAccountFailed(status, tag);
                }
            });
        }
    }

    public boolean isLogined(Activity activity, String tag) {
        return false;
    }

    public boolean isSupportLogout(String tag) {
        return false;
    }

    public boolean isFloatViewRequired(String tag) {
        return false;
    }

    public void showFloatView(Activity activity, String tag) {
    }

    public void hideFloatView(Activity activity, String tag) {
    }

    public Map<String, Object> getLoginExtraInfos(Activity activity, String tag) {
        return null;
    }

    public String getAccessToken(Activity activity, String tag) {
        return null;
    }

    public String getUserId(Activity activity, String tag) {
        return null;
    }

    public boolean isSupportMethod(String tag, String method) {
        return false;
    }

    public Object callSpecialMethod(String tag, String method, Map params, SpecialMethodListener listener) {
        failSpecialMethod(tag, method, listener);
        return null;
    }

    static void failSpecialMethod(String tag, String method, final SpecialMethodListener listener) {
        if (listener != null) {
            final CallbackStatus status = status(10100, "no method " + method + " for " + tag);
            GodSDK.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onCallFailed(status, new HashMap<String, Object>());
                }
            });
        }
    }
}
