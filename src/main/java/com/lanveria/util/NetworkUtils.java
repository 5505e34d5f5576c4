/*
 * Reads network facts: the Wi-Fi MAC text, the first non-loopback IPv4 address across all
 * interfaces, and whether the active connection is up and whether it is Wi-Fi. isNetworkAvailable
 * and getMProxyType both rely on getActiveNetworkInfo, which yields null when either the
 * connectivity service or an active network is missing.
 */
package com.lanveria.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * 网络工具
 */
public class NetworkUtils {
    /** getMProxyType 的返回值：无网络 */
    public static final int PROXY_NONE = 0;
    /** 移动网络 */
    public static final int PROXY_MOBILE = 1;
    /** wifi */
    public static final int PROXY_WIFI = 2;

    public static String getMac(Context context) {
        // The Wi-Fi service comes from the application context. A missing service, connection info
        // or MAC all yield an empty string rather than null.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null && info.getMacAddress() != null) {
                return info.getMacAddress();
            }
        }
        return "";
    }

    /**
     * 本机第一个非回环 IPv4 地址，没有时返回空字符串
     */
    public static String getPhoneNetIp() {
        try {
            // Interfaces and their addresses are walked in enumeration order and the first IPv4
            // match wins, so IPv6 and loopback addresses are skipped. A SocketException falls
            // through to the empty string.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * PROXY_WIFI、PROXY_MOBILE 或 PROXY_NONE
     */
    public static int getMProxyType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return PROXY_NONE;
        }
        // Any connected type other than TYPE_WIFI maps to PROXY_MOBILE, not only cellular ones.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? PROXY_WIFI : PROXY_MOBILE;
    }

    static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
