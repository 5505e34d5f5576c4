/*
 * Stand-in for the GodSDK channel-aggregator SDK (not served): the WeChat channel's share part. It hands
 * WeChat's share answer to the GodSDKShare listener under the "weixin" tag.
 */
package com.lanveria.godsdk.core;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.ShareListener;

public class WeChatShare {

    public static void onShareSuccess() {
        report(GodSDKAccount.status(70000, "share success"), 0);
    }

    public static void onShareCancel() {
        report(GodSDKAccount.status(70100, "share cancelled"), 1);
    }

    public static void onShareFailed(int mainStatus, int subStatus, String msg) {
        CallbackStatus status = GodSDKAccount.status(mainStatus, msg);
        status.setSubStatus(subStatus);
        report(status, 2);
    }

    /** outcome: 0 complete, 1 cancel, 2 error */
    private static void report(final CallbackStatus status, final int outcome) {
        final ShareListener listener = GodSDKShare.getInstance().shareListener;
        if (listener != null) {
            GodSDK.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (outcome == 0) {
                        listener.onComplete(status, "weixin", 0);
                    } else if (outcome == 1) {
                        listener.onCancel(status, "weixin", 0);
                    } else {
                        listener.onError(status, "weixin", 0);
                    }
                }
            });
        }
    }
}
