/*
 * A push-only plugin whose login, logout and pay methods do nothing. In onCreate it registers a
 * push listener and then turns push on for the activity. The constructor publishes the instance in
 * a static field so that the broadcast receiver can pass client ids to sendCid2Lua. That method
 * saves every non-null id to preferences but forwards only the first call's id through the manager
 * to the script side.
 */
package com.lanveria.muti.plugins;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lanveria.godsdk.core.GodSDKPush;
import com.lanveria.muti.impl.BaseManager;
import com.lanveria.muti.impl.BasePlugin;
import com.lanveria.muti.inteface.IResultListener;
import com.lanveria.muti.plugins.listener.PushSysListener;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class GodGetuiPlugin extends BasePlugin {
    public final static String TAG = GodGetuiPlugin.class.getName();
    private  PushSysListener mPushListener;
    public static GodGetuiPlugin godGetuiPlugin;

	public GodGetuiPlugin(BaseManager manager, int pluginId, int loginId, int payId) {
        super(manager, pluginId, loginId, payId);
        // A later construction replaces the earlier instance, and the receiver then reaches only
        // the newest one.
        godGetuiPlugin = this;
    }

    @Override
    public boolean init(Context context, Properties properties, boolean isDebug) {
        return true;
    }

    @Override
    public void login(JSONObject msg, IResultListener listener) throws JSONException {

    }

    @Override
    public void logout(JSONObject msg, IResultListener listener) throws JSONException {

    }

    @Override
    public void pay(JSONObject msg, IResultListener listener) throws JSONException {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initListener();
        GodSDKPush.getInstance().turnOnPush(mActivity);
    }

    @Override
    public void onApplicationCreate(Application application, String platformTag) {
        super.onApplicationCreate(application, platformTag);
    }

    public boolean isNeedWechatShare() {
        return false;
    }

    @Override
    public boolean ownPay() {
        return false;
    }

    @Override
    public void onDestroy() {
    }

    /**
     * The same listener object is reused across repeated onCreate calls, but it is registered
     * again each time.
     */
    private void initListener() {
        if (mPushListener == null) {
            mPushListener = new PushSysListener(mActivity, this);
        }
        GodSDKPush.getInstance().setPushListener(mPushListener);
    }
    /**
     * This flag belongs to each instance, so a newly constructed plugin forwards an id once more.
     */
    private boolean isSended  = false;
    public void sendCid2Lua(String cid) {
        // 用于lua端可能多次请求获取 cid
        //保存到本地
        try {
            // A null cid or a missing activity skips saving, but execution still falls through to
            // the one-time forward below.
            if (cid!=null && mActivity!=null) {
                SharedPreferences sp = mActivity.getSharedPreferences(
                        "gtconfig", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("clientId", cid);
                editor.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the first call forwards. If a second registration brings a changed id, it
        // overwrites "clientId" in preferences but is not resent.
        if (isSended) {
            return;
        }

        // The flag is set before the JSON is built and sent, so a JSONException still uses up the
        // single forward.
        isSended = true;
        JSONObject ret = new JSONObject();
        try {
            ret.put("getui_cid", cid);
            // 调用 java 接口调用 lua 端接口
            manager.sendSdkCall("MutiGetuiCid", ret);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
