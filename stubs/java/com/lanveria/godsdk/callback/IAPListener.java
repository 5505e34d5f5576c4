/*
 * Stand-in for the GodSDK channel-aggregator SDK (not served): pay callbacks (pmode = pay mode).
 */
package com.lanveria.godsdk.callback;

public interface IAPListener {
    void onPaySuccess(CallbackStatus status, String pmode);

    void onPayFailed(CallbackStatus status, String pmode);
}
