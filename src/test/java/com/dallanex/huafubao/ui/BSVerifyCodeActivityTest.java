/*
 * Robolectric test: starting the verify-code activity with its extras makes its WebView load the
 * address from the MMURL extra.
 */
package com.dallanex.huafubao.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.lanveria.scmj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BSVerifyCodeActivityTest {
    private static WebView open(String phone) {
        // Besides MMURL, the verifyCodePhone, merid, goodsid and order_id extras are supplied, and
        // only the loaded URL is asserted.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BSVerifyCodeActivity.class)
                .putExtra("verifyCodePhone", phone).putExtra("MMURL", "http://127.0.0.1:18731/mm/verify")
                .putExtra("merid", "m1").putExtra("goodsid", "g1").putExtra("order_id", "o1");
        // setup drives create, start and resume, so the load has been issued before the WebView is
        // read.
        BSVerifyCodeActivity activity = Robolectric.buildActivity(BSVerifyCodeActivity.class, intent).setup().get();
        return (WebView) activity.findViewById(R.id.webView);
    }

    @Test
    public void loadsTheVerifyPageFromItsExtra() {
        assertEquals("http://127.0.0.1:18731/mm/verify", shadowOf(open("13912345678")).getLastLoadedUrl());
    }
}
