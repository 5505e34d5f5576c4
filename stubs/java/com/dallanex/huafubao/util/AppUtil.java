/*
 * Stand-in for the Huafubao (CMCC phone billing) SDK internals that BSVerifyCodeActivity calls:
 * resources by name, null-safe strings, and whether a phone number belongs to China Mobile.
 */
package com.dallanex.huafubao.util;

import android.content.Context;

public class AppUtil {
    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static String getString(String value) {
        return value == null ? "" : value;
    }

    /** True for an 11-digit China Mobile number (134-139, 147, 150-152, 157-159, 178, 182-184, 187, 188). */
    public static boolean isCMCCPhoneDlg(Context context, String phone) {
        return phone != null && phone.matches("^(13[4-9]|147|15[0-27-9]|178|18[2-478])\\d{8}$");
    }
}
