/*
 * Translates one channel's login and logout callbacks into IResultListener.Result objects for the
 * plugin, with each success also marked through setBackToLua(true). A login succeeds only for main
 * status 10000 or 10001 with non-null extras, and the extras' "sid" is forwarded as "jy_token";
 * every other case keeps the default failure result.
 */
package com.lanveria.muti.plugins.platform;

import android.app.Activity;
import android.util.Log;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.muti.inteface.IResultListener;
import com.lanveria.muti.plugins.GodSDKPlugin;

import java.util.Map;

public class JiuyouPlatform extends BasePlatform {

    public final static String TAG = JiuyouPlatform.class.getName();

    public JiuyouPlatform(Activity activity, GodSDKPlugin mutiPlugin, String tag) {
        super(activity, mutiPlugin, tag);
    }

    @Override
    public void loginCallback(CallbackStatus status) {
        super.loginCallback(status);
        Log.d(TAG, "loginCallback status=" + status.toString());
        // Every path below ends in exactly one plugin loginCallback; only a success changes the
        // message and adds the token.
        IResultListener.Result result = new IResultListener.Result("MutiLogin", mGodSdkPlugin.getLoginId(), false, "登录失败");

        result.setTipable(false);
        result.getResultMap().put("loginTag", mTag);
        int state = status.getMainStatus();
        if (state == 10000
                || state == 10001) {
            if (status != null) {
                Map map = status.getExtras();
                Log.d(TAG, "++++++++++++++++");
                if (map != null) {
                    Log.d(TAG, "map=" + map.toString());
                    String sid = (String) map.get("sid");
                    Log.d(TAG, "sid=" + sid);
                    result.setSuccess(true);
                    result.setBackToLua(true);
                    result.setMessage("登录成功");
                    result.getResultMap().put("jy_token", sid);
                } else {
                    Log.d(TAG, "map==null");
                }
            }
        }

        mGodSdkPlugin.loginCallback(result);
    }

    @Override
    public void payCallback(CallbackStatus status) {
        super.payCallback(status);
    }

    //注销
    @Override
    public void logoutCallback(CallbackStatus status) {
        // Reports a successful logout without reading the status, after the base call has seen it;
        // the result carries loginTag and is marked for return to the script side.
        super.logoutCallback(status);
        IResultListener.Result result = new IResultListener.Result("MutiLogout", mGodSdkPlugin.getLoginId(), true, "登出成功");
        result.setSuccess(true);
        result.setTipable(false);
        result.setBackToLua(true);
        result.getResultMap().put("loginTag", mTag);
        mGodSdkPlugin.logoutCallback(result);
    }
}
