package com.lanveria.muti.plugins;

import org.json.JSONObject;

/**
 * vivo 支付参数签名
 */
public class VivoSignTest {

    /**
     * vivo 平台的重签名用渠道密钥完成，本包不带该密钥，支付参数原样交给 GodSDK
     */
    public static void modifySign(JSONObject data) {
    }
}
