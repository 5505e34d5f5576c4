/*
 * Stand-in for the GodSDK channel-aggregator SDK (not served): share callbacks.
 */
package com.lanveria.godsdk.callback;

public interface ShareListener {
    void onComplete(CallbackStatus status, String platform, int hashCode);

    void onCancel(CallbackStatus status, String platform, int hashCode);

    void onError(CallbackStatus status, String platform, int hashCode);
}
