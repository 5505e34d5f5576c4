/*
 * Stand-in for the GodSDK channel-aggregator SDK (not served): account callbacks (key = login tag).
 */
package com.lanveria.godsdk.callback;

public interface AccountListener {
    void onLoginSuccess(CallbackStatus status, String key);

    void onLoginFailed(CallbackStatus status, String key);

    void onLogoutSuccess(CallbackStatus status, String key);

    void onLogoutFailed(CallbackStatus status, String key);

    void onSwitchAccountSuccess(CallbackStatus status, String key);

    void onSwitchAccountFailed(CallbackStatus status, String key);

    void onSDKLogout(CallbackStatus status, String key);

    void onSDKLogoutSuccess(CallbackStatus status, String key);

    void onSDKLogoutFailed(CallbackStatus status, String key);

    void onSDKSwitchAccount(CallbackStatus status, String key);

    void onSDKSwitchAccountSuccess(CallbackStatus status, String key);

    void onSDKSwitchAccountFailed(CallbackStatus status, String key);
}
