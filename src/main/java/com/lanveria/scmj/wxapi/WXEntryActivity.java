/*
 * Receives WeChat open-SDK callbacks for login, share and pay-message requests and turns each
 * result into a call on the account, share or IAP listener classes. onCreate and onNewIntent both
 * hand the intent to WeChat.handleIntent, which calls back onResp on this activity. A successful
 * login starts two background threads in turn: getAccessToken exchanges the code for a token, then
 * getUserInfo fetches the profile, and both use httpGet. The JSONObject built from the auth
 * response is passed along that chain and gains keys at each step. Its string form is what each
 * login callback receives.
 */
package com.lanveria.scmj.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanveria.godsdk.core.GodSDK;
import com.lanveria.godsdk.core.WeChat;
import com.lanveria.godsdk.core.WeChatAccount;
import com.lanveria.godsdk.core.WeChatIAP;
import com.lanveria.godsdk.core.WeChatShare;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClassName:WXEntryActivity
 * Description:微信登陆分享结果回调
 */

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Base endpoints of WeChat's OAuth web API; getAccessToken appends the query strings to them.
     */
    private static final String GET_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token";
    private static final String GET_USERINFO_URL = "https://api.weixin.qq.com/sns/userinfo";

    /**
     * Timeouts in milliseconds: 15 s to connect and 20 s between reads, applied to each httpGet
     * call.
     */
    private static final int CONN_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 20 * 1000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChat.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest callback, because a reused activity
        // gets onNewIntent instead of a second onCreate.
        setIntent(intent);
        WeChat.handleIntent(intent, this);
    }

    /**
     * Requests sent from WeChat to the app are ignored; only responses are handled.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    /**
     * Every branch ends in finish(), so the activity closes as soon as the response is dispatched;
     * the login branch only starts a thread and does not wait for it.
     */
    @Override
    public void onResp(BaseResp baseResp) {
        GodSDK.getInstance().getDebugger().d("Wechat3.0 WXEntryActivity onResp resp.errCode=" + baseResp.errCode);
        // Auth responses are logins; every other response type is treated as a share or pay
        // message, told apart by WeChat.ShareType.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {//登录
            // Cleared before any dispatch, whatever the error code.
            WeChat.isLoginCancel = false;
            SendAuth.Resp rep = (SendAuth.Resp) baseResp;
            // Copies the raw auth fields into jo so each login callback, failed or not, carries
            // code, state, lang and country; a JSONException is only logged and the partly filled
            // object is still used.
            JSONObject jo = new JSONObject();
            try {
                jo.put("code", rep.code);
                jo.put("state", rep.state);
                jo.put("lang", rep.lang);
                jo.put("country", rep.country);
            } catch (JSONException e) {
                GodSDK.getInstance().getDebugger().d("Wechat3.0 WXEntryActivity onResp e =" + e.toString());
            }
            // Denied and cancelled logins pass their own SDK code as the second argument, any
            // other non-OK code becomes -1, and only ERR_OK goes on to the token exchange.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    WeChatAccount.getInstance().onLoginFailed(10100, BaseResp.ErrCode.ERR_AUTH_DENIED, jo.toString());
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    WeChatAccount.getInstance().onLoginFailed(10100, BaseResp.ErrCode.ERR_USER_CANCEL, jo.toString());
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    getAccessToken(rep.code, jo);
                    break;
                default:
                    WeChatAccount.getInstance().onLoginFailed(10100, -1, jo.toString());
                    break;
            }
        } else {//分享、支付
            GodSDK.getInstance().getDebugger().d("Wechat3.0 WXEntryActivity onResp Wechat.ShareType=" + WeChat.ShareType);
            WeChat.isShareCancel = false;
            // ShareType 1 goes to the share callbacks with WeChat's errStr; any other value goes
            // to the IAP callbacks with a fixed message. Denied and unknown codes take the same
            // failure path.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    if (WeChat.ShareType == 1)
                        WeChatShare.onShareFailed(70200, baseResp.errCode, baseResp.errStr);
                    else//pay
                        WeChatIAP.onSendMsgFailed(30100, "\u5fae\u4fe1\u5206\u4eab\u5931\u8d25");
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    if (WeChat.ShareType == 1)
                        WeChatShare.onShareSuccess();
                    else
                        WeChatIAP.onSendMsgSuccess();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    if (WeChat.ShareType == 1)
                        WeChatShare.onShareCancel();
                    else
                        WeChatIAP.onSendMsgFailed(30100, "\u5fae\u4fe1\u5206\u4eab\u53d6\u6d88");
                    break;
                default:
                    if (WeChat.ShareType == 1)
                        WeChatShare.onShareFailed(70200, baseResp.errCode, baseResp.errStr);
                    else//pay
                        WeChatIAP.onSendMsgFailed(30100, "\u5fae\u4fe1\u5206\u4eab\u5931\u8d25");
                    break;
            }
        }
        finish();
    }

    /**
     * Runs the code-for-token exchange on a new thread because httpGet blocks on network I/O. On
     * success it stores the token in WeChatAccount and continues in getUserInfo with the token
     * response; otherwise it reports login failure with WeChat's errcode, -1 for an empty body, or
     * -2 for any exception.
     */
    private void getAccessToken(final String code, final JSONObject jo) {
        new Thread() {
            @Override
            public void run() {
                try {
                    String url = GET_TOKEN_URL
                            + "?appid=" + WeChat.APPID
                            + "&secret=" + WeChat.APPSECRET
                            + "&code=" + code
                            + "&grant_type=authorization_code";
                    String result = httpGet(url);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jresult = new JSONObject(result);
                        // WeChat reports errors as an errcode field inside a normal body; a body
                        // without errcode defaults to 0 and counts as success.
                        int ret = jresult.optInt("errcode", 0);
                        if (ret == 0) {
                            String accessToken = jresult.getString("access_token");
                            String openid = jresult.getString("openid");
                            WeChatAccount.getInstance().setAccessToken(accessToken);
                            url = GET_USERINFO_URL
                                    + "?access_token=" + accessToken + "&openid=" + openid;
                            getUserInfo(url, jresult, jo);
                        } else {
                            // On an error body every key of the response is merged into jo, so the
                            // failure callback carries WeChat's own fields.
                            Iterator<String> it = jresult.keys();
                            while (it.hasNext()) {
                                String key = it.next();
                                jo.put(key, jresult.opt(key));
                            }
                            WeChatAccount.getInstance().onLoginFailed(10100, ret, jo.toString());
                        }
                    } else {
                        // An empty result means the status was not 200, since httpGet returns an
                        // empty string in that case.
                        jo.put("errorMsg", "获取access_token失败！");
                        WeChatAccount.getInstance().onLoginFailed(10100, -1, jo.toString());
                    }
                } catch (Exception e) {
                    GodSDK.getInstance().getDebugger().d("WXEntryActivity getAccessToken errcode=" + e.toString());
                    try {
                        jo.put("errorMsg", e.toString());
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                    WeChatAccount.getInstance().onLoginFailed(10100, -2, jo.toString());
                }
            }
        }.start();
    }

    /**
     * Fetches the profile on another new thread and copies expires_in, refresh_token, scope and
     * unionid from the token response into it. JSONObject.get throws when any of those keys is
     * absent, which lands in the catch and reports -2.
     */
    private void getUserInfo(final String url, final JSONObject jresult, final JSONObject jo) {
        new Thread() {
            @Override
            public void run() {
                try {
                    String result = httpGet(url);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject userInfo = new JSONObject(result);
                        userInfo.put("expires_in", jresult.get("expires_in"));
                        userInfo.put("refresh_token", jresult.get("refresh_token"));
                        userInfo.put("scope", jresult.get("scope"));
                        userInfo.put("unionid", jresult.get("unionid"));
                        int ret = userInfo.optInt("errcode", 0);
                        // Saved even when errcode is nonzero; only the empty-body and exception
                        // paths reset it to an empty string.
                        WeChatAccount.getInstance().setStrLoginInfo(userInfo.toString());
                        Iterator<String> it = userInfo.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            jo.put(key, userInfo.opt(key));
                        }
                        if (ret == 0) {
                            WeChatAccount.getInstance().onLoginSuccess(jo.toString());
                        } else {
                            WeChatAccount.getInstance().onLoginFailed(10100, ret, jo.toString());
                        }
                    } else {
                        jo.put("errorMsg", "获取access_token失败！");
                        WeChatAccount.getInstance().onLoginFailed(10100, -1, jo.toString());
                        WeChatAccount.getInstance().setStrLoginInfo("");
                    }
                } catch (Exception e) {
                    GodSDK.getInstance().getDebugger().d("WXEntryActivity getUserInfo errcode=" + e.toString());
                    try {
                        jo.put("errorMsg", e.toString());
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                    WeChatAccount.getInstance().setStrLoginInfo("");
                    WeChatAccount.getInstance().onLoginFailed(10100, -2, jo.toString());
                }
            }
        }.start();
    }

    /**
     * Performs a blocking GET and returns the body with its line breaks removed, because readLine
     * strips them and the lines are appended directly. Any status other than 200, a redirect
     * included since redirects are not followed, yields an empty string rather than an exception.
     * Connect and read failures propagate as IOException to the caller's catch.
     */
    private String httpGet(String httpurl) throws IOException {
        StringBuffer buffer = new StringBuffer();
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(httpurl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setConnectTimeout(CONN_TIMEOUT);
            connection.setRequestMethod("GET");
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.connect();

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream,
                        "UTF-8"));
                String s;
                while ((s = reader.readLine()) != null) {
                    buffer.append(s);
                }
            }
        } finally {
            // Closing in finally releases the streams on both normal return and IOException.
            if (inputStream != null) {
                try {
                    GodSDK.getInstance().getDebugger().d("WXEntryActivity getUserInfo inputStream.close()");
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    GodSDK.getInstance().getDebugger().d("WXEntryActivity getUserInfo bufferedReader.close()");
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer.toString();
    }
}
