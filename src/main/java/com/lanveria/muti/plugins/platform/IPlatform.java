/*
 * Receives login, logout, payment and account-switch results from the platform SDK as
 * CallbackStatus values.
 */
package com.lanveria.muti.plugins.platform;

import com.lanveria.godsdk.callback.CallbackStatus;

/**
 * 平台账号与支付回调
 */
public interface IPlatform {

	void loginCallback(CallbackStatus status);

	void logoutCallback(CallbackStatus status);

	void payCallback(CallbackStatus status);

	void switchAccountCallback(CallbackStatus status);
}
