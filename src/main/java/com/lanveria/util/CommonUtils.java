/*
 * Static helpers that read device facts (carrier, IMSI, phone number, network type, CPU frequency,
 * storage and memory). They also start system intents for immersive mode, QQ groups and the
 * dialer. Reads that lack a permission or find no file return an empty string or null instead of
 * throwing.
 */
package com.lanveria.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.view.View;

import com.lanveria.scmj.constant.ConstantValue;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 设备信息与常用操作
 */
public class CommonUtils {

    /**
     * 隐藏导航栏，全屏沉浸
     */
    public static void hideBottomUI(View decorView) {
        // The LAYOUT flags lay the content out as if the bars were hidden, so it does not jump.
        // IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * 1 移动 2联通 3 电信，其他为0。The subscriber id starts with the country code 460 and a
     * two-digit network code; 00, 02 and 07 all count as China Mobile.
     */
    public static int getSimType(Context context) {
        // An empty IMSI matches no prefix and gives 0. For example, an IMSI starting with 46001
        // gives 2.
        String imsi = getImsi(context);
        if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
            return 1;
        } else if (imsi.startsWith("46001")) {
            return 2;
        } else if (imsi.startsWith("46003")) {
            return 3;
        }
        return 0;
    }

    public static String getMachineId(Context context) {
        return ConstantValue.getMachineId(context);
    }

    /**
     * IMSI，取不到时返回空字符串
     */
    public static String getImsi(Context context) {
        // tm can be null on devices without telephony, and a missing phone-state permission throws
        // SecurityException; both cases give "".
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * 本机号码，取不到时返回空字符串
     */
    public static String getPhoneNumber(Context context) {
        // Uses the same null and permission fallbacks as getImsi.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String number = tm == null ? null : tm.getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * "wifi"，移动网络时为其子类型名（如 "LTE"），无网络时为 null
     */
    public static String getNetWorkType(Context context) {
        NetworkInfo info = NetworkUtils.getActiveNetworkInfo(context);
        // A network that exists but is not yet connected also counts as no network.
        if (info == null || !info.isConnected()) {
            return null;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // For any other type, such as mobile, the subtype name is returned exactly as the system
        // reports it.
        return info.getSubtypeName();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // The label comes from the package manager, so it follows the manifest label or its
        // localized resource.
        return context.getPackageManager().getApplicationLabel(info).toString();
    }

    /**
     * 系统版本，如 "9"
     */
    public static String getVersion() {
        return Build.VERSION.RELEASE;
    }

    /** 当前 CPU 频率（kHz），读不到为 null */
    public static String getCurrentCpuFreq() {
        return readCpuFreq("scaling_cur_freq");
    }

    public static String getMaxCpuFreq() {
        return readCpuFreq("cpuinfo_max_freq");
    }

    public static String getMinCpuFreq() {
        return readCpuFreq("cpuinfo_min_freq");
    }

    private static String readCpuFreq(String name) {
        try {
            // Reads only cpu0's cpufreq file. For example, a file holding 1800000 gives "1800000",
            // which is 1.8 GHz. A missing or unreadable file gives null.
            BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/" + name));
            try {
                String line = reader.readLine();
                // An empty file gives null, and trim removes the trailing newline.
                return line == null ? null : line.trim();
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 机身存储：[0] 总大小，[1] 可用大小，单位字节
     */
    public static long[] getRomMemroy() {
        // Measures the partition that holds the data directory, meaning internal app storage.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return new long[]{stat.getTotalBytes(), stat.getAvailableBytes()};
    }

    /**
     * 总内存，单位字节
     */
    public static long getTotalMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills MemoryInfo in place; totalMem is the memory the kernel can access.
        am.getMemoryInfo(info);
        return info.totalMem;
    }

    /**
     * 用QQ加群，key 为群的 key。没有装QQ时返回 false
     */
    public static boolean addQQGroup(Activity activity, String key) {
        Intent intent = new Intent();
        // The group key is appended unencoded to a query that is already URL-encoded, so it should
        // contain only URL-safe characters.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // With no app handling that scheme, startActivity throws ActivityNotFoundException,
            // which is reported as false.
            return false;
        }
    }

    /**
     * 打开拨号界面，号码已填好
     */
    public static void callPhone(Activity activity, String phone) {
        // ACTION_DIAL only fills in the dialer, so no call permission is needed; if no dialer is
        // found, the error is only printed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
