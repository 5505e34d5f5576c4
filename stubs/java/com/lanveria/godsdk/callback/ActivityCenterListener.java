/*
 * Stand-in for the GodSDK channel-aggregator SDK (not served): activity-centre callback.
 */
package com.lanveria.godsdk.callback;

public interface ActivityCenterListener {
    void onCallBack(CallbackStatus status, String msg);
}
