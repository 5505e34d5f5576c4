/*
 * Stand-in for the GodSDK channel-aggregator SDK (not served): ads callback.
 */
package com.lanveria.godsdk.callback;

public interface AdsListener {
    void onCallBack(CallbackStatus status, String msg);
}
