/*
 * Stand-in for the GodSDK channel-aggregator SDK (not served): init and quit callbacks.
 */
package com.lanveria.godsdk.callback;

public interface SDKListener {
    void onInitSuccess(CallbackStatus status);

    void onInitFailed(CallbackStatus status);

    void onQuitSuccess(CallbackStatus status);

    void onQuitCancel(CallbackStatus status);
}
