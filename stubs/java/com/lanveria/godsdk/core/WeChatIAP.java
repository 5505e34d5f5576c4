/*
 * Stand-in for the GodSDK channel-aggregator SDK (not served): the WeChat channel's pay part. It hands WeChat's
 * pay answer to the GodSDKIAP listener under the "weixin" pay mode.
 */
package com.lanveria.godsdk.core;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.IAPListener;

public class WeChatIAP {

    public static void onSendMsgSuccess() {
        report(GodSDKAccount.status(30000, "pay success"), true);
    }

    public static void onSendMsgFailed(int mainStatus, String msg) {
        report(GodSDKAccount.status(mainStatus, msg), false);
    }

    private static void report(final CallbackStatus status, final boolean success) {
        final IAPListener listener = GodSDKIAP.getInstance().iapListener;
        if (listener != null) {
            GodSDK.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        listener.onPaySuccess(status, "weixin");
                    } else {
                        listener.onPayFailed(status, "weixin");
                    }
                }
            });
        }
    }
}
