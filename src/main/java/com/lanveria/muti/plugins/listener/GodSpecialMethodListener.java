/*
 * Receives the results of special-method calls and discards them. Both callbacks are empty, so
 * neither the status nor the extras map is read.
 */
package com.lanveria.muti.plugins.listener;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SpecialMethodListener;

import java.util.Map;

public class GodSpecialMethodListener implements SpecialMethodListener {
	public static final String TAG = "com.lanveria.muti.plugins.listener.GodSpecialMethodListener";

	@Override
	public void onCallFailed(CallbackStatus status, Map extras) {
	}

	@Override
	public void onCallSuccess(CallbackStatus status, Map extras) {
	}

}
