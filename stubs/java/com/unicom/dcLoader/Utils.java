/*
 * Stand-in for China Unicom's pay SDK (com.unicom.dcLoader.Utils, not served). Billing is not
 * rebuilt: every pay answers "not paid" (flag 2) to its listener on the main thread.
 */
package com.unicom.dcLoader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Utils {
    private static final String TAG = "UnicomUtils";
    private static Utils instance;

    public enum VacMode {
        single
    }

    public interface UnipayPayResultListener {
        void PayResult(String paycode, int flag, int flag2, String error);
    }

    public static synchronized Utils getInstances() {
        if (instance == null) {
            instance = new Utils();
        }
        return instance;
    }

    public void setBaseInfo(Context context, boolean isSupportVac, boolean isSupportOtherPay, String url) {
        Log.d(TAG, "setBaseInfo " + url);
    }

    public void pay(Context context, String vacCode, String otherCode, String productName, String amount,
            String orderId, String uid, VacMode mode, UnipayPayResultListener listener) {
        notPaid(vacCode, listener);
    }

    public void payOnline(Context context, String pcode, String type, String orderId,
            UnipayPayResultListener listener) {
        notPaid(pcode, listener);
    }

    private void notPaid(final String paycode, final UnipayPayResultListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.PayResult(paycode, 2, 0, "not paid: " + paycode);
            }
        });
    }

    public void onPause(Context context) {
        Log.d(TAG, "onPause");
    }

    public void onResume(Context context) {
        Log.d(TAG, "onResume");
    }
}
