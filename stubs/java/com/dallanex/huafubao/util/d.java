/*
 * Stand-in for the Huafubao SDK internal d: a(Activity) registers the SDK screen in front.
 */
package com.dallanex.huafubao.util;

import android.app.Activity;

public class d {
    public static Activity current;

    public static void a(Activity activity) {
        current = activity;
    }
}
