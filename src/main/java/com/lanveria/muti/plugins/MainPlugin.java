/*
 * Minimal plugin: init only reads the needWechatShare switch, login, logout and pay do nothing and
 * never call their listener, and ownPay reports false.
 */
package com.lanveria.muti.plugins;

import android.content.Context;

import com.lanveria.muti.impl.BaseManager;
import com.lanveria.muti.impl.BasePlugin;
import com.lanveria.muti.inteface.IResultListener;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class MainPlugin extends BasePlugin{

    private static final String TAG = MainPlugin.class.getName();

    public MainPlugin(BaseManager manager, int pluginId, int loginId, int payId) {
        super(manager, pluginId, loginId, payId);
    }

    /**
     * 初始化SDK
     */
    public boolean init(Context context, Properties config, boolean isDebugMode) {
        // A missing property defaults to "0", so sharing stays off; any other value, such as "1"
        // or "true", turns it on.
        needWechatShare = !"0".equals(config.getProperty("needWechatShare", "0"));
        return true;
    }


    /**
     * 登陆调用
     */
    public void login(JSONObject data, IResultListener listener) throws JSONException {
    }


    /**
     * 注销
     */
    public void logout(JSONObject data, IResultListener listener) throws JSONException {
    }


    /**
     * 启动支付
     */
    public void pay(JSONObject data, IResultListener listener) throws JSONException {
    }


    @Override
    public boolean ownPay() {
        return false;
    }

}
