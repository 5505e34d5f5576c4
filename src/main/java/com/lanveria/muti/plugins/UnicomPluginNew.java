/*
 * Pays through the Unicom dcLoader SDK rather than by sending SMS itself. init splits the limit,
 * pcode and diamondPcode properties into maps keyed by amount. pay picks a code by PAMOUNT and
 * productType, hands it with the order id to Utils.payOnline, and turns the SDK's callback flag
 * into a result for the listener. onPause and onResume forward the activity to the same SDK
 * singleton.
 */
package com.lanveria.muti.plugins;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.lanveria.muti.impl.BaseManager;
import com.lanveria.muti.impl.BasePlugin;
import com.lanveria.muti.inteface.IResultListener;
import com.unicom.dcLoader.Utils;

import java.util.HashMap;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class UnicomPluginNew extends BasePlugin {
    public UnicomPluginNew(BaseManager manager, int pluginId, int loginId, int payId) {
        super(manager, pluginId, loginId, payId);
        setSimType(2);
    }


    /**
     * Created only when diamondPcode is configured; both stay null otherwise.
     */
    private HashMap<String, String> diamondPcodeMap = null;
    private HashMap<String, String> diamondFeedIdMap = null;
    /**
     * Passed unchanged to every payOnline call.
     */
    private static final String MONTH_TYPE = "1";

    @Override
    public void onApplicationCreate(Application app, String platformTag) {
        super.onApplicationCreate(app, platformTag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void login(JSONObject data, IResultListener listener)
            throws JSONException {

    }

    @Override
    public void logout(JSONObject data, IResultListener listener)
            throws JSONException {

    }

    @Override
    public void pay(JSONObject data, final IResultListener listener) throws JSONException {

        final String pamount = data.getString("PAMOUNT");
        /**获取Pcode*/
        String pCode;

        /**获取区分产品类型标示，0为默认，1为钻石套餐
         * 如果产品类型为钻石套餐，则使用配置中的钻石计费代码
         * 反之使用默认的计费代码*/
        String productType = data.optString("productType", "0");
        if (productType.equals("0")) {
            // pcode_other_3 in the request overrides both maps. A productType other than "0" reads
            // diamondPcodeMap, which exists only when diamondPcode was configured.
            pCode = data.optString("pcode_other_3", pcodeMap.get(pamount));
        } else {
            pCode = data.optString("pcode_other_3", diamondPcodeMap.get(pamount));
        }
        // getString throws JSONException for a missing ORDER or PAMOUNT, which propagates to the
        // caller before payOnline is reached.
        final String orderId = data.getString("ORDER");

        Utils.getInstances().payOnline(mActivity, pCode, MONTH_TYPE, orderId, new Utils.UnipayPayResultListener() {

            @Override
            public void PayResult(String Code, int flag, int flag1, String error) {
                // A fresh result is built for each callback. Flag 1 is success, 2 is failure and 3
                // is cancel; any other flag leaves the default failure. Code, flag1 and error are
                // not used.
                IResultListener.Result result = new IResultListener.Result("MutiPay",
                        getPayId(), false, "支付失败");
                switch (flag) {
                    case 1:
                        result.setSuccess(true);
                        result.setMessage("支付请求发送成功");
                        break;

                    case 2:
                        result.setMessage("支付失败");
                        break;

                    case 3:
                        result.setCancel(true);
                        result.setMessage("支付取消");
                        break;
                }
                listener.onResult(result);
            }
        });


    }

    @Override
    public HashMap<String, String> getFeeIdMap() {
        // Holds the part of each pcode entry before '|', keyed by amount.
        return feeIdMap;
    }

    /**
     * 初始化计费数据，这是一个Map集合存储，对应
     * {price:pcode}的映射关系
     */
    private void initPcodeData(String limitStr, String pcodeStr) {
        if (!limitStr.equals("") && !pcodeStr.equals("")) {
            pcodeMap = new HashMap<String, String>();
            feeIdMap = new HashMap<String, String>();
            String[] temLimitArr = limitStr.split(",");
            String[] temPcodeArr = pcodeStr.split(",");
            String[] tem = null;
            String last_3 = null;
            for (int i = 0; i < temLimitArr.length; i++) {
                tem = temPcodeArr[i].split("\\|");
                // An entry like "X|0000012" puts "X" in feeIdMap and its last three characters,
                // "012", in pcodeMap. Entries shorter than three characters make substring throw.
                // An entry without '|' puts the whole entry in feeIdMap.
                last_3 = temPcodeArr[i].substring(temPcodeArr[i].length() - 3);

                feeIdMap.put(temLimitArr[i], tem[0]);
                pcodeMap.put(temLimitArr[i], last_3);
            }
        }
    }

    /**
     * 初始化钻石套餐计费代码
     */
    private void initDiamondPcodeData(String limitStr, String diamondPcodeStr) {
        // Uses the same limit list as the default codes, so diamondPcode needs an entry for each
        // limit, split the same way as pcode. An empty limit still yields one key, the empty
        // string.
        if (!diamondPcodeStr.equals("")) {
            diamondFeedIdMap = new HashMap<String, String>();
            diamondPcodeMap = new HashMap<String, String>();
            String[] temLimitArr = limitStr.split(",");
            String[] temPcodeArr = diamondPcodeStr.split(",");
            String[] tem = null;
            String last_3 = null;
            for (int i = 0; i < temLimitArr.length; i++) {
                tem = temPcodeArr[i].split("\\|");
                last_3 = temPcodeArr[i].substring(temPcodeArr[i].length() - 3);

                diamondFeedIdMap.put(temLimitArr[i], tem[0]);
                diamondPcodeMap.put(temLimitArr[i], last_3);
            }
        }
    }


    @Override
    public boolean init(Context app, Properties prop, boolean isDebug) {
        String limit = prop.getProperty("limit", "");
        String pcode = prop.getProperty("pcode", "");
        String diamondPcode = prop.getProperty("diamondPcode", "");
        initPcodeData(limit, pcode);
        initDiamondPcodeData(limit, diamondPcode);
        System.out.println("limit = " + limit + ", pcode = " + pcode);
        // Returns true even when no codes are configured.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // super runs first, then the SDK is told about the same activity.
        Utils.getInstances().onPause(mActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.getInstances().onResume(mActivity);
    }


    @Override
    public boolean ownPay() {
        return true;
    }
}
