/*
 * Detects MIUI through a system property, opens the app's permission editor, and records the day a
 * settings prompt was shown. The record stores today as a yyyyMMdd string under KEY_SHOWED_DAY in
 * SimplePreferences.
 */
package com.lanveria.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.lanveria.entity.common.SimplePreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * MIUI 权限设置
 */
public class SetMiuiPermission {
    private static final String KEY_SHOWED_DAY = "miuiSettingWndShowedDay";

    /**
     * 系统属性 ro.miui.ui.version.name 不为空即为 MIUI
     */
    public static boolean isMIUI() {
        try {
            // SystemProperties is not public API, so it is reached through reflection. Any
            // failure, including a missing class or method, counts as not MIUI.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            String name = (String) clazz.getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
            return !TextUtils.isEmpty(name);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 打开 MIUI 的应用权限编辑页，不是 MIUI 时打开系统的应用详情页
     */
    public static void jumpToPermissionSettings(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Where no activity handles this action, the ActivityNotFoundException switches to the
            // standard application details screen. That fallback is not guarded.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
            details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(details);
        }
    }

    /**
     * 记下今天已经显示过设置提示窗
     */
    public static void setTodayShowed(Context context) {
        // Locale.US keeps the digits ASCII on any device locale, and the date follows the default
        // time zone.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        SimplePreferences.putString(context, KEY_SHOWED_DAY, today);
    }
}
