/*
 * Stand-in for the GodSDK channel-aggregator SDK (not served): push callbacks, the same two events its push broadcasts
 * carry (registration id, raw data).
 */
package com.lanveria.godsdk.callback;

public interface PushListener {
    void onReceiveRegistrationId(String registrationId);

    void onReceiveRawData(String rawData);
}
