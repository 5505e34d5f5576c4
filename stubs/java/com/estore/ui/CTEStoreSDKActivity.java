/*
 * Stand-in for the carrier (China Telecom) billing SDK screen com.estore.ui.CTEStoreSDKActivity.
 * No billing service is rebuilt: it shows the order it was given and answers at once as not paid
 * (resultCode 2 in the result data; only a test's own result may say otherwise).
 */
package com.estore.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class CTEStoreSDKActivity extends Activity {
    public static final int NOT_PAID = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle order = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        TextView text = new TextView(this);
        text.setText("CTEStore stand-in: " + order.getString("chargeName") + " " + order.getString("price")
                + " (" + order.getString("requestId") + ") not paid");
        setContentView(text);
        Intent data = new Intent();
        data.putExtra("resultCode", NOT_PAID);
        data.putExtra("requestId", order.getString("requestId"));
        setResult(NOT_PAID, data);
        finish();
    }
}
