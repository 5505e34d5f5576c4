/*
 * Runs four pay screens, each of which hands an order to CTEStoreSDKActivity for a result and
 * turns its answer into something for the game. order builds the intent, and payThroughCarrier
 * starts a screen and checks the request it forwards. It then runs the carrier screen, which
 * finishes at once, and delivers that result back. submitPay reads the SubmitPay call that Lua
 * received after the from mark set in startGame. The screens read the order and amount under
 * different extra keys and report differently: a Lua failure, the carrier's own result, or only a
 * toast.
 */
package com.lanveria.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.estore.ui.CTEStoreSDKActivity;
import com.lanveria.scmj.LuaSide;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The four telecom (Tianyi) pay screens, opened by Intent while the game runs; the carrier screen answers not paid. */
@RunWith(RobolectricTestRunner.class)
public class TianyiScreensTest {
    private int from;

    @Before
    public void startGame() throws Exception {
        LuaSide.started();
        from = com.lanveria.engine.made.Sys.calls.size();
    }

    private static Intent order(Class<? extends Activity> screen, String orderKey, String amountKey) {
        // Every screen gets the same order; orderKey and amountKey name the extras that each
        // screen reads.
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("appcode", "90001").putExtra(orderKey, "LV2026121512345678")
                .putExtra("chargeName", "60钻石").putExtra(amountKey, "6").putExtra("channelId", "1005");
    }

    /** Opens the screen, checks the order it hands the carrier screen, runs that screen and hands its answer back. */
    private static Activity payThroughCarrier(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity tianyi = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowActivity.IntentForResult sdk = shadowOf(tianyi).getNextStartedActivityForResult();
        assertEquals(CTEStoreSDKActivity.class.getName(), sdk.intent.getComponent().getClassName());
        assertEquals(0, sdk.requestCode);
        Bundle asked = sdk.intent.getExtras();
        // The carrier screen gets the 18-character order id cut to its last ten characters, and
        // the price unchanged.
        assertEquals("1512345678", asked.getString("requestId"));
        assertEquals("6", asked.getString("price"));
        assertTrue(asked.getBoolean("ScreenHorizontal"));
        assertFalse(tianyi.isFinishing());
        Activity store = Robolectric.buildActivity(CTEStoreSDKActivity.class, sdk.intent).setup().get();
        // The carrier screen finishes during setup with its answer, and its code and intent are
        // handed back as the pay screen's activity result.
        assertTrue(store.isFinishing());
        shadowOf(tianyi).receiveResult(sdk.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        LuaSide.settle();
        assertTrue(tianyi.isFinishing());
        return tianyi;
    }

    private JSONObject submitPay() throws Exception {
        String call = LuaSide.call(from, "event_call SubmitPay CallResult=0");
        return new JSONObject(call.substring(call.indexOf("result=") + 7));
    }

    @Test
    public void payScreenReportsNotPaidWithOrderToLua() throws Exception {
        payThroughCarrier(order(TianyiActivity.class, "requestId", "price"));
        JSONObject result = submitPay();
        assertEquals("-1", result.getString("status"));
        // The report to Lua carries the shortened order, not the full id from the intent.
        assertEquals("1512345678", result.getString("order"));
        assertEquals("6", result.getString("pamount"));
        assertEquals("117", result.getString("payment_num"));
        assertEquals("2", result.getString("error_msg"));
    }

    @Test
    public void payScreenLeftWithoutResultDataReportsFailure() throws Exception {
        Activity tianyi = Robolectric.buildActivity(TianyiActivity.class,
                order(TianyiActivity.class, "requestId", "price")).setup().get();
        ShadowActivity.IntentForResult sdk = shadowOf(tianyi).getNextStartedActivityForResult();
        // Cancelled with no result intent, the screen must still finish and report status -1.
        shadowOf(tianyi).receiveResult(sdk.intent, Activity.RESULT_CANCELED, null);
        LuaSide.settle();
        assertTrue(tianyi.isFinishing());
        assertEquals("-1", submitPay().getString("status"));
    }

    @Test
    public void telecomPayScreenHandsTheCarrierAnswerBack() throws Exception {
        Activity tianyi = payThroughCarrier(order(com.lanveria.telecomPay.TianyiActivity.class, "requestId", "price"));
        // This screen passes the carrier's NOT_PAID through both as its own result code and as the
        // resultCode extra.
        assertEquals(CTEStoreSDKActivity.NOT_PAID, shadowOf(tianyi).getResultCode());
        assertEquals(CTEStoreSDKActivity.NOT_PAID, shadowOf(tianyi).getResultIntent().getIntExtra("resultCode", 0));
    }

    @Test
    public void platformScreenShowsFailureAndReportsNoPayment() throws Exception {
        payThroughCarrier(order(com.lanveria.entity.platform.TianyiActivity.class, "orderId", "amt"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // On failure this screen only shows a toast, and Lua is never told.
        assertFalse(LuaSide.called(from, "SubmitPay"));
    }

    @Test
    public void platformScreenReportsAPaidOrderWhole() throws Exception {
        Activity tianyi = Robolectric.buildActivity(com.lanveria.entity.platform.TianyiActivity.class,
                order(com.lanveria.entity.platform.TianyiActivity.class, "orderId", "amt")).setup().get();
        ShadowActivity.IntentForResult sdk = shadowOf(tianyi).getNextStartedActivityForResult();
        // the carrier screen's answer for a paid order: code 0 and the shortened id it was given
        shadowOf(tianyi).receiveResult(sdk.intent, Activity.RESULT_OK,
                new Intent().putExtra("resultCode", 0).putExtra("requestId", "1512345678"));
        LuaSide.settle();
        // Given the shortened id back, the report still carries the full order id from the intent.
        assertEquals("LV2026121512345678", submitPay().getString("orderId"));
    }

    @Test
    public void paymentScreenShowsFailureAndReportsItToLua() throws Exception {
        payThroughCarrier(order(com.lanveria.entity.payment.telecomPay.TianyiActivity.class, "requestId", "price"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        JSONObject result = submitPay();
        // This screen reports in another shape: result -1 and payType 7.
        assertEquals(-1, result.getInt("result"));
        assertEquals(7, result.getInt("payType"));
    }
}
