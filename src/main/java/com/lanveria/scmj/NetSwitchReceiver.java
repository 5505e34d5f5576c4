/*
 * Turns connectivity broadcasts into a "NetSwitch" call to Lua carrying a JSON status. The status
 * is 1 when Wi-Fi or mobile is connected, 2 when either is connecting, and 0 otherwise, including
 * when the device reports neither network type.
 */
package com.lanveria.scmj;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanveria.util.GlobalUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NetSwitchReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        ConnectivityManager conManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetInfo = conManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileNetInfo = conManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        try {
            // A device without a mobile radio (or Wi-Fi) has no NetworkInfo for it; status 0 is
            // sent only when it has neither.
            if (wifiNetInfo != null || mobileNetInfo != null) {
                NetworkInfo.State wifiState = wifiNetInfo == null ? null : wifiNetInfo.getState();
                NetworkInfo.State dataState = mobileNetInfo == null ? null : mobileNetInfo.getState();

                JSONObject json = new JSONObject();
                // Connected is tested before connecting, so Wi-Fi connected with mobile still
                // connecting reports 1. With status 1, netName holds the active network's type
                // name, such as "WIFI" or "MOBILE", and is left out when there is no active
                // network.
                if (dataState == NetworkInfo.State.CONNECTED
                        || wifiState == NetworkInfo.State.CONNECTED) {// 接通
                    NetworkInfo   net = conManager.getActiveNetworkInfo();
                    json.put("status", 1);
                    if (net != null) {
                    	json.put("netName", net.getTypeName());
                    }
                } else if (dataState == NetworkInfo.State.CONNECTING
                        || wifiState == NetworkInfo.State.CONNECTING) {// 连接
                    json.put("status", 2);
                } else {// 没接通，休眠或断开状态
                    json.put("status", 0);
                }
                // Lua is called for every state, including status 0, so it also learns of
                // disconnections.
                GlobalUtils.commonToCallLua("NetSwitch",
                        json.toString());
            } else {
            	JSONObject json = new JSONObject();
            	try {
					json.put("status", 0);
					GlobalUtils.commonToCallLua("NetSwitch",json.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
