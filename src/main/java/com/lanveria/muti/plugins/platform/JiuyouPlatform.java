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

    /**
     * Succeeds only for 10000/10001 with non-null extras. The sid is passed on as "jy_token" and
     * the result is marked to go back to Lua. Otherwise the default failure is sent without that
     * flag.
     */
    @Override
    public void loginCallback(CallbackStatus statusCode) {
        super.loginCallback(statusCode);
        Log.d(TAG, "loginCallback status=" + statusCode.toString());
        IResultListener.Result result = new IResultListener.Result("MutiLogin", mGodSdkPlugin.getLoginId(), false, "登录失败");

        result.setTipable(false);
        result.getResultMap().put("loginTag", mTag);
        int state = statusCode.getMainStatus();
        if (state == 10000
                || state == 10001) {
            if (statusCode != null) {
                Map map = statusCode.getExtras();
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
    public void payCallback(CallbackStatus statusCode) {
        super.payCallback(statusCode);
    }

    //注销
    @Override
    public void logoutCallback(CallbackStatus statusCode) {
        super.logoutCallback(statusCode);
        IResultListener.Result result = new IResultListener.Result("MutiLogout", mGodSdkPlugin.getLoginId(), true, "登出成功");
        result.setSuccess(true);
        result.setTipable(false);
        result.setBackToLua(true);
        result.getResultMap().put("loginTag", mTag);
        mGodSdkPlugin.logoutCallback(result);
    }
}
