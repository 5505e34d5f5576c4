/*
 * Stand-in for the GodSDK channel-aggregator SDK (not served): the WeChat channel's account part. It keeps
 * what the sign-in reported and hands login results to the GodSDKAccount listener under the "weixin" tag.
 */
package com.lanveria.godsdk.core;

import com.lanveria.godsdk.callback.AccountListener;
import com.lanveria.godsdk.callback.CallbackStatus;

public class WeChatAccount {
    private static WeChatAccount instance;
    private String accessToken;
    private String strLoginInfo;

    public static synchronized WeChatAccount getInstance() {
        if (instance == null) {
            instance = new WeChatAccount();
        }
        return instance;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setStrLoginInfo(String strLoginInfo) {
        this.strLoginInfo = strLoginInfo;
    }

    public void onLoginSuccess(String loginInfo) {
        report(GodSDKAccount.status(10000, loginInfo), true);
    }

    public void onLoginFailed(int mainStatus, int subStatus, String msg) {
        CallbackStatus status = GodSDKAccount.status(mainStatus, msg);
        status.setSubStatus(subStatus);
        report(status, false);
    }

    private void report(final CallbackStatus status, final boolean success) {
        final AccountListener listener = GodSDKAccount.getInstance().accountListener;
        if (listener != null) {
            GodSDK.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        listener.onLoginSuccess(status, "weixin");
                    } else {
                        listener.onLoginFailed(status, "weixin");
                    }
                }
            });
        }
    }
}
