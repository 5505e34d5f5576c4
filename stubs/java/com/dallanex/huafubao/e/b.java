/*
 * Stand-in for the Huafubao SDK internal e.b: the order parameters of a verify-code page, read
 * from the screen's extras (a = merid, b = goodsid, d = order_id).
 */
package com.dallanex.huafubao.e;

import android.content.Context;
import android.os.Bundle;

public class b {
    public String a;
    public String b;
    public String d;

    public b(Context context) {
    }

    public void a(Bundle extras) {
        if (extras != null) {
            a = extras.getString("merid");
            b = extras.getString("goodsid");
            d = extras.getString("order_id");
        }
    }
}
