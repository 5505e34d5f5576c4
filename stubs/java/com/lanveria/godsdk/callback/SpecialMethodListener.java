/*
 * Stand-in for the GodSDK channel-aggregator SDK (not served): result of a channel's special method called by name.
 */
package com.lanveria.godsdk.callback;

import java.util.Map;

public interface SpecialMethodListener {
    void onCallSuccess(CallbackStatus status, Map extras);

    void onCallFailed(CallbackStatus status, Map extras);
}
