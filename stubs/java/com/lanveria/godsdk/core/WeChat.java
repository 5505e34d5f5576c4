/*
 * Stand-in for the GodSDK channel-aggregator SDK (not served): its WeChat channel. WeChat answers the app by
 * starting <applicationId>.wxapi.WXEntryActivity with the answer in the intent's extras; handleIntent reads
 * it with the WeChat open SDK's own response classes (fromBundle) and hands it to the handler. ShareType
 * records which kind of request the answer belongs to (1 share, 2 pay). Sign-in is not rebuilt, so no app id
 * or secret is configured.
 */
package com.lanveria.godsdk.core;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WeChat {
    public static String APPID = "";
    public static String APPSECRET = "";
    public static boolean isLoginCancel;
    public static boolean isShareCancel;
    public static int ShareType;

    /** Returns false when the intent carries no WeChat answer. */
    public static boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            return false;
        }
        BaseResp resp;
        switch (extras.getInt("_wxapi_command_type")) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                resp = new SendAuth.Resp(extras);
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                ShareType = 1;
                resp = new SendMessageToWX.Resp(extras);
                break;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                ShareType = 2;
                resp = new PayResp(extras);
                break;
            default:
                return false;
        }
        GodSDK.getInstance().getDebugger().d("WeChat answer type=" + resp.getType() + " errCode=" + resp.errCode);
        handler.onResp(resp);
        return true;
    }
}
