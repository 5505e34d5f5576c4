/*
 * Controls how an activity's window treats a display cutout and measures the cutout's largest safe
 * inset. Both methods act only on Android P and later; below that they do nothing or return 0.
 */
package com.lanveria.util;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * 刘海屏适配
 */
public class NotchUtils {

    /**
     * enable 时内容画进刘海区域（短边），否则避开刘海。Android P 以下无效
     */
    public static void setNotchEnable(Activity activity, boolean enable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The edited params are written back through setAttributes so that the window applies
            // the new mode.
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = enable
                    ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            activity.getWindow().setAttributes(lp);
        }
    }

    /**
     * 刘海高度（像素），横屏时为左右两侧中较大的一侧；没有刘海时为0
     */
    public static int getNotchHeight(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // getRootWindowInsets is null before the view is attached, which yields 0. Otherwise
            // the result is the largest of the four insets: for example, top 0, left 80 and right
            // 0 gives 80.
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null) {
                return Math.max(Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom()),
                        Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()));
            }
        }
        return 0;
    }
}
