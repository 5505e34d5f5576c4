/*
 * Connects the GodSDK modules to the plugin framework: each activity lifecycle call is forwarded
 * to ActivityAgent, and resume and pause also go to analytics sessions. onCreate builds the
 * account, pay and share listeners and registers them, with the SDK, ads and activity-center
 * listeners, before SDK init starts. Login, logout, pay and share each store the caller's
 * IResultListener in one shared field, so the most recent request's listener receives the next
 * callback. mLoginTag, set by login, selects the channel for logout, the floating view and the
 * BasePlatform actions from PlatformFactory. isDebug reaches the SDK modules only if init runs
 * before onCreate.
 */
package com.lanveria.muti.plugins;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanveria.godsdk.callback.ActivityCenterListener;
import com.lanveria.godsdk.callback.AdsListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.core.ActivityAgent;
import com.lanveria.godsdk.core.GodSDK;
import com.lanveria.godsdk.core.GodSDKAccount;
import com.lanveria.godsdk.core.GodSDKActivityCenter;
import com.lanveria.godsdk.core.GodSDKAds;
import com.lanveria.godsdk.core.GodSDKAnalytics;
import com.lanveria.godsdk.core.GodSDKIAP;
import com.lanveria.godsdk.core.GodSDKPush;
import com.lanveria.godsdk.core.GodSDKShare;
import com.lanveria.muti.impl.BaseManager;
import com.lanveria.muti.impl.BasePlugin;
import com.lanveria.muti.inteface.IResultListener;
import com.lanveria.muti.plugins.listener.AccountSysListener;
import com.lanveria.muti.plugins.listener.PaySysListener;
import com.lanveria.muti.plugins.listener.ShareSysListener;
import com.lanveria.muti.plugins.platform.BasePlatform;
import com.lanveria.muti.plugins.platform.PlatformFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GodSDKPlugin extends BasePlugin {

    /**
     * TAG
     */
    public static final String TAG = GodSDKPlugin.class.getName();

    /**
     * IResultListener
     */
    private IResultListener resultListener;

    /**
     * 回调监听事件
     */
    private AccountSysListener mAccountSysListener;
    private PaySysListener mPaySysListener;
    private ShareSysListener mShareSysListener;

    /**
     * Set through setGodInitListener and called from onInitSuccess only when the reported loginTag
     * is huawei_hms_cn.
     */
    private GodInitListener godInitListener;

    /**
     * Null until the first login; after that it holds the optString value, which is "" when the
     * request has no loginTag key.
     */
    private String mLoginTag = null;


    /**
     * Static, so every instance shares it; init fills it from the "appId" property, and it becomes
     * null when that property is absent.
     */
    public static String weChatAppId = "";

    private boolean isDebug;//是否是测试模式，true=测试模式

    public GodSDKPlugin(BaseManager manager, int pluginId, int loginId, int payId) {
        super(manager, pluginId, loginId, payId);
    }

    @Override
    public void onCreate(Bundle bundle) {

        // The listeners must exist before initSDK hands them to the SDK modules; the null checks
        // in initListener keep the first instances on a repeated onCreate.
        initListener();
        initSDK();
        ActivityAgent.onCreate(mActivity);

        // The platform lookups in the query, consume and record methods all go through this
        // factory, so it is primed here with the activity and this plugin.
        PlatformFactory.getInstance().initContext(mActivity, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityAgent.onResume(mActivity);

        // Does nothing until a login tag is known and the channel reports that it needs a floating
        // view.
        showSprite();

        if (mActivity != null) {
            GodSDKAnalytics.getInstance().onResumeSession(mActivity);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityAgent.onPause(mActivity);
        hideSprite();

        if (mActivity != null) {
            GodSDKAnalytics.getInstance().onPauseSession(mActivity);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ActivityAgent.onStart(mActivity);

        // Passing null means the report carries only actionName; before the first login no report
        // is made.
        recordEnterEvent(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        ActivityAgent.onStop(mActivity);
        // Like the enter report, this is skipped while mLoginTag is null or empty.
        recordQuitEvent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityAgent.onDestroy(mActivity);

        // The SDK is released after ActivityAgent has seen onDestroy.
        GodSDK.getInstance().release(mActivity);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        ActivityAgent.onRestart(mActivity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityAgent.onActivityResult(mActivity, requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ActivityAgent.onNewIntent(mActivity, intent);
    }

    @Override
    public void onApplicationCreate(Application application, String platformTag) {
        super.onApplicationCreate(application, platformTag);
    }

    /**
     * 初始化各种第三方注册回调
     */
    private void initListener() {
        // Each listener is built with the activity current at the time; an existing instance is
        // kept rather than replaced.
        if (mAccountSysListener == null) {
            mAccountSysListener = new AccountSysListener(mActivity, this);
        }
        if (mPaySysListener == null) {
            mPaySysListener = new PaySysListener(mActivity, this);
        }
        if (mShareSysListener == null) {
            mShareSysListener = new ShareSysListener(mActivity, this);
        }
    }

    /**
     * If the SDK is not initialised yet, this only starts init and answers a failed MutiLogin, so
     * the caller has to call login again. optString gives "" for a missing "loginTag", so
     * mLoginTag is never null after this call.
     */
    @Override
    public void login(JSONObject data, IResultListener listener) throws JSONException {
        this.resultListener = listener;
        this.mLoginTag = data.optString("loginTag");
        boolean isNeedBackLogout = data.optBoolean("logout", false);
        boolean isNeedBackSwitch = data.optBoolean("switch", false);
        if (!GodSDK.getInstance().isInitSuccess()) {
            initThirdSDK();
            // The failure is marked not tipable and carries the loginTag it was requested with.
            IResultListener.Result result = new IResultListener.Result("MutiLogin", getLoginId(), false, "登录失败");
            result.setTipable(false);
            result.getResultMap().put("loginTag", mLoginTag);
            loginCallback(result);
            return;
        }
        // For the vivo_online channel only, an existing session is logged out with its tag first,
        // when the SDK says that channel supports logout.
        if(TextUtils.equals(mLoginTag,"vivo_online") && GodSDKAccount.getInstance().isSupportLogout(mLoginTag)){
            GodSDKAccount.getInstance().requestLogout(mActivity,mLoginTag);
        }
        // A switch happens only when the caller asked for it and the channel already has a
        // logged-in user; otherwise the code falls through to a fresh login.
        if (isNeedBackSwitch && GodSDKAccount.getInstance().isLogined(mActivity, mLoginTag)) {
            GodSDKAccount.getInstance().requestSwitchAccount(mActivity, mLoginTag);
        } else {
            if (GodSDKAccount.getInstance().isLogined(mActivity, mLoginTag)) {
                GodSDK.getInstance().getDebugger().i("login--- requestLogout");
                // This logout call passes no tag, unlike the one in logout, which passes
                // mLoginTag.
                GodSDKAccount.getInstance().requestLogout(mActivity);
                // The new login is requested from a background thread 500 ms after the logout
                // call, so the caller's thread is not blocked; if the sleep is interrupted, login
                // is still requested at once.
                Thread logoutThread = new Thread() {
                    public void run() {
                        try {
                            Thread.sleep(500);
                            GodSDK.getInstance().getDebugger().i("login---0- requestLogin");
                            GodSDKAccount.getInstance().requestLogin(mActivity, mLoginTag);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            GodSDK.getInstance().getDebugger().i("login--1- requestLogin");
                            GodSDKAccount.getInstance().requestLogin(mActivity, mLoginTag);
                        }
                    }
                };
                logoutThread.start();
            } else {
                GodSDK.getInstance().getDebugger().i("login--2- requestLogin");
                GodSDKAccount.getInstance().requestLogin(mActivity, mLoginTag);
            }
        }

    }

    /**
     * Like the logout and switch-account callbacks below, this forwards to the shared
     * resultListener and drops the result when no listener has been set yet.
     */
    public void loginCallback(IResultListener.Result result) {
        if (resultListener != null) {
            resultListener.onResult(result);
        }
    }

    public void logoutCallback(IResultListener.Result result) {
        if (resultListener != null) {
            resultListener.onResult(result);
        }
    }

    public void switchAccountCallback(IResultListener.Result result) {
        if (resultListener != null) {
            resultListener.onResult(result);
        }
    }

    /**
     * Logs the current channel out when it is logged in, and answers MutiLogout.
     */
    @Override
    public void logout(JSONObject data, IResultListener listener) throws JSONException {
        this.resultListener = listener;
        // The SDK logout is skipped when no tag is known or the channel is not logged in, but
        // MutiLogout is still answered as a success.
        if (!TextUtils.isEmpty(mLoginTag) && GodSDKAccount.getInstance().isLogined(mActivity, mLoginTag)) {
            GodSDKAccount.getInstance().requestLogout(mActivity, mLoginTag);
        }
        IResultListener.Result result = new IResultListener.Result("MutiLogout", getLoginId(), true, "登出成功");
        result.setTipable(false);
        result.getResultMap().put("loginTag", mLoginTag);
        logoutCallback(result);
    }

    @Override
    public boolean init(Context context, Properties config, boolean isDebugMode) {
        // Properties.getProperty returns null for a missing key, so weChatAppId can end up null.
        weChatAppId = config.getProperty("appId");
        this.isDebug = isDebugMode;
        return true;
    }

    /*
     * 三方SDK初始化回调
     */
    private SDKListener mSDKListener = new SDKListener() {

        // Only huawei_hms_cn failures are acted on: sub-status 7401 finishes the activity and
        // kills the process, and any other status or channel is ignored.
        @Override
        public void onInitFailed(CallbackStatus status) {
            if (status != null) {
                Map extras = status.getExtras();
                if (extras != null) {
                    String logintag = (String) extras.get("loginTag");
                    if ("huawei_hms_cn".equals(logintag)) {
                        int subStatus = status.getSubStatus();
                        String result = (String) extras.get("result");
                        GodSDK.getInstance().getDebugger().i("logintag: " + logintag + " ; result:  " + result);
                        if (subStatus == 7401) {
                            if (mActivity != null) {
                                mActivity.finish();
                            }
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                }
            }
        }

        @Override
        public void onInitSuccess(CallbackStatus status) {
            // For huawei_hms_cn the init listener is notified; for other channels the result is
            // only logged when a "channel" extra is present.
            if (status != null) {
                Map extras = status.getExtras();
                if (extras != null) {
                    String logintag = (String) extras.get("loginTag");
                    if ("huawei_hms_cn".equals(logintag)) {
                        String result = (String) extras.get("result");
                        GodSDK.getInstance().getDebugger().i("logintag: " + logintag + " ; result:  " + result);
                        godInitListener.initSuccess();
                    }
                    if (extras.containsKey("channel")) {
                        String channel = (String) extras.get("channel");
                        GodSDK.getInstance().getDebugger().d("GodSDK:  " + channel + " 渠道初始化成功");
                        if ("vivo_online".equals(channel)) {
                        }
                    }
                }
            }
        }

        @Override
        public void onQuitCancel(CallbackStatus status) {
        }

        @Override
        public void onQuitSuccess(CallbackStatus status) {
            // A completed SDK quit is reported to the manager as MutiExit with no payload.
            manager.sendSdkCall("MutiExit", null);
        }
    };

    /**
     * 初始化SDK
     */
    private void initSDK() {
        // Listeners are registered before initThirdSDK starts, so that callbacks raised during
        // init find them in place.
        GodSDK.getInstance().setSDKListener(mSDKListener);
        GodSDKAccount.getInstance().setAccountListener(mAccountSysListener);
        GodSDKIAP.getInstance().setIAPListener(mPaySysListener);
        GodSDKAds.getInstance().setAdsListener(mAdsListener);
        GodSDKShare.getInstance().setShareListener(mShareSysListener);
        GodSDKActivityCenter.getInstance().setActivityCenterListener(mActivityCenterListener);

        // Every module gets the isDebug value stored by init, which stays false if init has not
        // run.
        GodSDK.getInstance().setDebugMode(isDebug);
        GodSDKAccount.getInstance().setDebugMode(isDebug);
        GodSDKIAP.getInstance().setDebugMode(isDebug);
        GodSDKPush.getInstance().setDebugMode(isDebug);
        GodSDKAds.getInstance().setDebugMode(isDebug);
        GodSDKShare.getInstance().setDebugMode(isDebug);
        GodSDKActivityCenter.getInstance().setDebugMode(isDebug);
        GodSDKAnalytics.getInstance().setDebugMode(isDebug);
        initThirdSDK();
    }

    private void initThirdSDK() {
        // Each call builds a fresh iterator: i starts at 20000 and next pre-increments it, so it
        // yields 20001 through 20100, one hundred values, and hasNext turns false once i reaches
        // 20100.
        GodSDK.getInstance().initSDK(mActivity, new GodSDK.IGodSDKIterator<Integer>() {

            private int i = 20000;

            private final int end = 20100;

            @Override
            public boolean hasNext() {
                return i < end;
            }

            @Override
            public Integer next() {
                return ++i;
            }
        });

    }

    /**
     * 统计模式设置
     */
    public void AnalytcisSetDebugMode(boolean debugMode) {
        // Changes the debug mode of the analytics module alone, unlike initSDK, which sets every
        // module.
        GodSDKAnalytics.getInstance().setDebugMode(debugMode);
    }

    public void UmengOnKillProgress() {
        if (mActivity != null) {
            GodSDKAnalytics.getInstance().onKillProcess(mActivity);
        }
    }

    @Override
    public void UmengOnEvent1(String event, HashMap<String, String> map) {
        if (mActivity != null) {
            System.out.println("UmengOnEvent1===>" + event);
            GodSDKAnalytics.getInstance().onEvent(mActivity, event, map);
        }
    }

    @Override
    public void UmengOnEvent2(String event, String key) {
        if (mActivity != null) {
            // The key is used as both key and value, so key "level5" sends the map {"level5":
            // "level5"}.
            HashMap<String, String> map = new HashMap();
            map.put(key, key);
            GodSDKAnalytics.getInstance().onEvent(mActivity, event, map);
        }
    }

    @Override
    public void UmengOnEvent3(String event) {
        if (mActivity != null) {
            GodSDKAnalytics.getInstance().onEvent(mActivity, event);
        }
    }


    @Override
    public void UmengStatistics(String event) {
        if (mActivity != null) {
            GodSDKAnalytics.getInstance().onEvent(mActivity, event);
        }
    }

    @Override
    public void UmengReportErrorMsg(String error) {
        if (mActivity != null) {
            System.out.println("UMreportErrorMsg===>" + error);
            // Every error is reported with the fixed type "1".
            GodSDKAnalytics.getInstance().reportError(mActivity, "1", error);
        }
    }

    /**
     * 启动支付
     */
    public void pay(JSONObject data, IResultListener listener) throws JSONException {
        this.resultListener = listener;

        // The uppercase PMODE key wins, lowercase pmode is the fallback, and the result is "" when
        // neither is present.
        String pmode = data.optString("PMODE", data.optString("pmode"));
        if (TextUtils.equals(pmode, "889")) {//应对vivo平台，修改签名
            // This runs before data.toString(), so any change it makes to data is part of the
            // string passed to requestPay.
            VivoSignTest.modifySign(data);
        }
        GodSDKIAP.getInstance().requestPay(mActivity, data.toString(), pmode);
    }

    //支付回调
    public void payCallback(IResultListener.Result result) {
        // Pay results are always forced to not tipable before delivery.
        result.setTipable(false);
        resultListener.onResult(result);
    }

    @Override
    public boolean ownPay() {
        return true;
    }

    /**
     * 分享调用
     */
    public void startShare(JSONObject jsonObject, String shareTag, IResultListener listener) {
        this.resultListener = listener;
        GodSDKShare.getInstance().share(mActivity, jsonObject.toString(), shareTag);
    }

    @Override
    public boolean isWxInstalled() {
        // Returns false when the share module does not offer the weixin check; otherwise the
        // activity is passed under the "Activity" key and the result is cast to Boolean.
        if (GodSDKShare.getInstance().isSupportMethod("weixin", "isSupportWeixin")) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("Activity", mActivity);
            return (Boolean) GodSDKShare.getInstance().callSpecialMethod("weixin", "isSupportWeixin", params, null);
        }
        return false;
    }

    /**
     * 分享回调
     */
    public void shareCallback(IResultListener.Result result) {
        if (resultListener != null) {
            // After the listener gets the result, the manager is also sent MutiShare with status 1
            // whatever the result was; with no listener set, neither happens.
            resultListener.onResult(result);
            JSONObject json = new JSONObject();
            try {
                json.put("status", 1);
                manager.sendSdkCall("MutiShare", json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 活动中心Callback
     */
    private ActivityCenterListener mActivityCenterListener = new ActivityCenterListener() {

        @Override
        public void onCallBack(CallbackStatus status, String msg) {
            // Every activity-center callback, whatever its status, is shown only as a short toast
            // with the message.
            Toast.makeText(mActivity, "活动中心：" + msg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 广告Callback
     */
    public AdsListener mAdsListener = new AdsListener() {
        @Override
        public void onCallBack(CallbackStatus status, String msg) {
            GodSDK.getInstance().getDebugger().i("status:" + status);
            // Main status 50900 releases the SDK and kills the process; any other status is shown
            // as a toast.
            if (status.getMainStatus() == 50900) {
                GodSDK.getInstance().release(mActivity);
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                Toast.makeText(mActivity, status.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * 隐藏悬浮窗 GODSDK
     */
    public void hideSprite() {
        // Hiding mirrors showSprite, so the view is only touched for a known tag whose channel
        // requires it.
        if (mLoginTag != null && GodSDKAccount.getInstance().isFloatViewRequired(mLoginTag)) {
            GodSDKAccount.getInstance().hideFloatView(mActivity, mLoginTag);
        }
    }

    /**
     * 显示悬浮窗 GODSDK
     */
    public void showSprite() {
        if (mLoginTag != null && GodSDKAccount.getInstance().isFloatViewRequired(mLoginTag)) {
            GodSDKAccount.getInstance().showFloatView(mActivity, mLoginTag);
        }

    }

    @Override
    public void onExitGame() {
        // Both paths send the analytics kill event first; when the SDK requires its own quit flow,
        // exit is reported later through onQuitSuccess as MutiExit, otherwise the base class
        // handles it.
        if (GodSDK.getInstance().isQuitRequired()) {
            GodSDKAnalytics.getInstance().onKillProcess(mActivity);
            GodSDK.getInstance().quit(mActivity);
        } else {
            GodSDKAnalytics.getInstance().onKillProcess(mActivity);
            super.onExitGame();
        }
    }

    /**
     * These must be assigned by the caller before the matching method; queryPlayInfo,
     * checkOrderInfo, consumeGood and vivoCheckOrderInfo throw a RuntimeException when a platform
     * exists but their field is null.
     */
    public BasePlatform.CommonCallBack iQueryPlayInfo = null;
    public BasePlatform.CommonCallBack iQueryOrderInfo = null;
    public BasePlatform.CommonCallBack iConsumeGood = null;
    public BasePlatform.CommonCallBack iVivoCheckOrderInfo = null;

    /**
     * Uses platform action 2 with no parameters; nothing happens without a login tag or a platform
     * for it.
     */
    public void queryPlayInfo() {

        if (!TextUtils.isEmpty(mLoginTag)) {
            BasePlatform platform = PlatformFactory.getInstance().getPlatform(mLoginTag);
            if (platform != null) {
                if (iQueryPlayInfo == null) {
                    throw new RuntimeException("must set iQueryPlayInfo field");
                }
                platform.setAction2Callback(iQueryPlayInfo);
                platform.doAction2(null);
            }
        }
    }

    public void checkOrderInfo() {

        if (!TextUtils.isEmpty(mLoginTag)) {
            BasePlatform platform = PlatformFactory.getInstance().getPlatform(mLoginTag);
            if (platform != null) {
                if (iQueryOrderInfo == null) {
                    throw new RuntimeException("must set iQueryOrderInfo field");
                }
                platform.setAction3Callback(iQueryOrderInfo);
                // A TreeMap keeps parameter keys in sorted order.
                Map<String, Object> param = new TreeMap<String, Object>();
                // The user id comes from the account module for the current login tag.
                param.put("userId", GodSDKAccount.getInstance().getUserId(mActivity, mLoginTag));
                platform.doAction3(param);
            }
        }
    }

    /**
     * Hands the purchase data to platform action 4 under the key inAppPurchaseData.
     */
    public void consumeGood(String purchaseData) {

        if (TextUtils.isEmpty(mLoginTag)) {
            return;
        }
        BasePlatform platform = PlatformFactory.getInstance().getPlatform(mLoginTag);
        if (platform != null) {
            if (iConsumeGood == null) {
                throw new RuntimeException("must set iConsumeGood field");
            }
            platform.setAction4Callback(iConsumeGood);
            Map<String, Object> param = new TreeMap<String, Object>();
            param.put("inAppPurchaseData", purchaseData);
            platform.doAction4(param);
        }
    }


    public void vivoCheckOrderInfo(Map<String, Object> param) {
        if (TextUtils.isEmpty(mLoginTag)) {
            return;
        }
        BasePlatform platform = PlatformFactory.getInstance().getPlatform(mLoginTag);
        if (platform != null) {
            if (iVivoCheckOrderInfo == null) {
                throw new RuntimeException("must set iVivoCheckOrderInfo field");
            }
            // This shares action 3 with checkOrderInfo, so whichever of the two ran last has its
            // callback installed on the platform.
            platform.setAction3Callback(iVivoCheckOrderInfo);
            platform.doAction3(param);
        }
    }

    public void vivoConsumeGood(Map<String, Object> param) {
        if (TextUtils.isEmpty(mLoginTag)) {
            return;
        }
        BasePlatform platform = PlatformFactory.getInstance().getPlatform(mLoginTag);
        if (platform != null) {
            // No callback is set here, so action 4 runs with whatever callback the platform
            // already holds.
            platform.doAction4(param);
        }
    }

    public void recordEnterEvent(String id) {
        if (TextUtils.isEmpty(mLoginTag)) {
            return;
        }
        BasePlatform platform = PlatformFactory.getInstance().getPlatform(mLoginTag);
        if (platform != null) {
            Map<String, Object> param = new TreeMap<String, Object>();
            param.put("actionName", "reportPlayerEnterGame");
            // playerId is added only for a non-empty id; onStart passes null, so its report has
            // actionName alone.
            if (!TextUtils.isEmpty(id)) param.put("playerId", id);
            platform.doAction1(param);
        }
    }

    public void recordQuitEvent() {
        if (TextUtils.isEmpty(mLoginTag)) {
            return;
        }
        BasePlatform platform = PlatformFactory.getInstance().getPlatform(mLoginTag);
        if (platform != null) {
            Map<String, Object> param = new TreeMap<String, Object>();
            param.put("actionName", "reportPlayerQuitGame");
            platform.doAction1(param);
        }
    }

    @Override
    public int[] getNotchSize(String platformTag) {
        // Returns {0, 0} when there is no activity or no platform for the given tag; the lookup
        // uses the platformTag argument, not mLoginTag.
        int[] out = new int[]{0, 0};
        if (mActivity != null) {
            BasePlatform platform = PlatformFactory.getInstance().getPlatform(platformTag);
            if (platform != null) {
                return platform.getNotchSize(platformTag);
            }
        }
        return out;
    }

    public void setGodInitListener(GodInitListener godInitListener) {
        this.godInitListener = godInitListener;
    }
}
