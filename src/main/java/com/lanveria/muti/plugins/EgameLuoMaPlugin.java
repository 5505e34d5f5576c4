/*
 * Pays for each purchase by sending one text message and reporting whether the send succeeded.
 * init parses the limit and pcode properties into maps keyed by amount. onCreate obtains the
 * SmsManager and builds the receiver, so it has to run before any pay call. pay picks the code and
 * destination by PAMOUNT, sends channel + code + order, then registers the receiver for the sent
 * broadcast. The listener given to pay is kept in a field, so the receiver reports to whichever
 * pay call came last.
 */
package com.lanveria.muti.plugins;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;

import com.lanveria.muti.impl.BaseManager;
import com.lanveria.muti.impl.BasePlugin;
import com.lanveria.muti.inteface.IResultListener;

import java.util.HashMap;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class EgameLuoMaPlugin extends BasePlugin {

    private static final String TAG = EgameLuoMaPlugin.class.getName();
    private SmsManager smsManager = null;
    private String m_channel;
    private String isPayTest = "1";

    public EgameLuoMaPlugin(BaseManager manager, int pluginId, int loginId,
                            int payId) {
        super(manager, pluginId, loginId, payId);
        pcodeMap = new HashMap<String, String>();
        feeIdMap = new HashMap<String, String>();
        setSimType(3);
    }

    @Override
    public void onCreate(Bundle data) {
        smsManager = SmsManager.getDefault();
        broadReceive();
    }

    private BroadcastReceiver smsReceiver;

    private void broadReceive() {
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // pay registers it for each SMS; it answers that SMS once, then unregisters.
                context.unregisterReceiver(this);
                if (listener != null) {
                    // The result starts as a failure with the generic send-failed message. Only
                    // RESULT_OK turns it into success, and RESULT_ERROR_NO_SERVICE only changes
                    // the message, so every other code reports the default failure.
                    IResultListener.Result result = new IResultListener.Result(
                            "MutiPay",
                            getPayId(), false, "短信发送失败");
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            result.setSuccess(true);
                            result.setMessage("短信发送成功");
                            break;

                        case SmsManager.RESULT_ERROR_NO_SERVICE:
                            result.setMessage("支付失败，无服务");
                            break;
                        default:
                            break;
                    }
                    listener.onResult(result);
                }
            }
        };
    }

    @Override
    public void login(JSONObject data, IResultListener listener)
            throws JSONException {
        Log.d(TAG, "login");
    }

    @Override
    public void logout(JSONObject data, IResultListener listener)
            throws JSONException {
        Log.d(TAG, "logout");

    }

    private IResultListener listener = null;

    @Override
    public void pay(JSONObject data, IResultListener listener)
            throws JSONException {
        Log.d(TAG, "pay");
        try {
            // getString throws when ORDER or PAMOUNT is absent; the outer catch only prints the
            // exception, so the listener gets no result in that case.
            String orderId = data.getString("ORDER");
            String pamount = data.getString("PAMOUNT");
            // The request fields goodId and sendAdress override the configured code and
            // destination. Without them, both maps are looked up by the amount string, so PAMOUNT
            // "100" reads the entries init stored under "100".
            String pcode = data.optString("goodId", pcodeMap.get(pamount));
            String phone = data.optString("sendAdress", feeIdMap.get(pamount));
            String content = m_channel + pcode + orderId;
            Log.d(TAG, "准备发送短信，当前支付信息：" + content);
            String SENT_SMS_ACTION = "SENT_SMS_ACTION";
            Intent sentIntent = new Intent(SENT_SMS_ACTION);
            PendingIntent sentPI = PendingIntent.getBroadcast(mActivity, 0,
                    sentIntent, PendingIntent.FLAG_IMMUTABLE);
            // Stored before sending because the receiver reads this field when it reports.
            this.listener = listener;
            try {
                smsManager.sendTextMessage(phone, null, content, sentPI, null);
                mActivity.registerReceiver(smsReceiver, new IntentFilter(
                        SENT_SMS_ACTION));
            } catch (Exception e) {
                listener.onResult(new IResultListener.Result("MutiPay",
                        getPayId(), false, "短信发送失败"));
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs the comma lists by position: limit "A,B" with pcode "p|x,q|y" maps A to p in pcodeMap
     * and to x in feeIdMap. Every pcode entry needs a '|', and there must be at least as many
     * entries as limits, or the loop throws. An empty property adds nothing.
     */
    private void initPcodeData(String limitStr, String pcodeStr) {
        if (!limitStr.equals("") && !pcodeStr.equals("")) {
            String[] temLimitArr = limitStr.split(",");
            String[] temPcodeArr = pcodeStr.split(",");
            String[] tem = null;
            for (int i = 0; i < temLimitArr.length; i++) {
                tem = temPcodeArr[i].split("\\|");
                pcodeMap.put(temLimitArr[i], tem[0]);
                feeIdMap.put(temLimitArr[i], tem[1]);
            }
        }
    }

    @Override
    public boolean init(Context app, Properties prop, boolean isDebug) {
        m_channel = prop.getProperty("channel");
        String limit = prop.getProperty("limit", "");
        String pcode = prop.getProperty("pcode", "");
        initPcodeData(limit, pcode);
        isPayTest = prop.getProperty("debug");
        return true;
    }

    @Override
    public boolean ownPay() {
        return true;
    }
}
