/*
 * Adds one account channel's extra features to the plugin: player enter and exit event reports, a
 * player-info query, order checking, purchase consumption, notch-size lookup, and translation of
 * login and switch-account results. An enter report with a player id stores that id, sets
 * isNeedCheckPlayer and sends a GAMEBEGIN event; a successful response stores a transaction id,
 * and the report then chains into doAction2, which uses that id to ask for real-name and adult
 * data. A later quit report reuses the stored player id and transaction id for GAMEEND, so the
 * enter report must come first. Results go back through the inherited actionNCallback fields and
 * mGodSdkPlugin.
 */
package com.lanveria.muti.plugins.platform;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.core.GodSDK;
import com.lanveria.godsdk.core.GodSDKAccount;
import com.lanveria.godsdk.core.GodSDKIAP;
import com.lanveria.muti.inteface.IResultListener;
import com.lanveria.muti.plugins.GodSDKPlugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class HuaweiPlatform extends BasePlatform {

    /**
     * Static, so one value is shared by every instance; when true, the SDK callbacks below also
     * log their status and data.
     */
    private static boolean iShowLog;
    public final static String TAG = HuaweiPlatform.class.getName();
    /**
     * Last non-empty player id given to an enter report; quit reports carry no id of their own and
     * send this one.
     */
    private String reportPlayerID;
    /**
     * Starts empty and is set only from the extras of a successful GAMEBEGIN report; doAction2
     * treats empty as no session and answers isAdult "0" without calling the SDK, and GAMEEND
     * sends it as its event id.
     */
    private String mTransactionId = "";
    /**
     * Set true when an enter report brings a player id and cleared when a report fails with main
     * status 7002, 7006 or 7022; while false, quit reports are skipped and doAction2 answers
     * isAdult "1" locally.
     */
    private Boolean isNeedCheckPlayer = false;
    /**
     * Channel tag for the purchase calls in doAction3 and doAction4, which go through GodSDKIAP;
     * the account calls use mTag instead.
     */
    private static final String PAYTAG = "892";

    public HuaweiPlatform(Activity activity, GodSDKPlugin mutiPlugin, String tag) {
        super(activity, mutiPlugin, tag);
    }

    /**
     * Loads the device utility class by name through the activity's class loader and calls its
     * static method reflectively, so this compiles and runs on devices without that class; any
     * failure is logged and the return in finally yields false.
     */
    private boolean hasNotchInScreen() {
        // 判断是否刘海屏
        boolean ret = false;
        try {
            ClassLoader cl = mActivity.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("test", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "hasNotchInScreen Exception");
        } finally {
            return ret;
        }
    }

    /**
     * Sends one event through the account special method "submitHuaWeiEvent". Either outcome
     * reports to action1Callback, with code 0 on success and -1 on failure, and when isLogin is
     * true chains into doAction2(null), so a login report always goes on to the player-info step
     * whether the event was accepted or not.
     */
    private void reportHWEvent(boolean isLogin, String playerId, String eventId, String eventName) {


        Log.d(TAG, "reportHWEvent: " + ((Boolean) isLogin).toString() + " : " + playerId + " : " + eventId + " : " + eventName);

        Map<String, Object> params = new HashMap<>();

        params.put("activity", mActivity);
        params.put("playerId", playerId); //玩家ID
        params.put("eventId", eventId);
        params.put("eventName", eventName); //事件名称

        GodSDKAccount.getInstance().callSpecialMethod(mTag, "submitHuaWeiEvent", params, new SpecialMethodListener() {
            @Override
            public void onCallSuccess(CallbackStatus status, Map data) {
                String msg = status.getMsg();
                Map resp = status.getExtras();
                if (iShowLog) {
                    Log.d(TAG, "reportHWEvent: report success " + resp.toString());
                }
                // Only a GAMEBEGIN response updates the transaction id; a successful GAMEEND
                // leaves the stored value as it was.
                if (resp != null && eventName.equals("GAMEBEGIN")) {
                    mTransactionId = (String) resp.get("transactionId");
                }
                if (action1Callback != null) {
                    action1Callback.onCallBack(0, null);
                }
                // doAction2 runs only after the report has finished, so mTransactionId already
                // holds any new value when doAction2 reads it.
                if (isLogin) {
                    HuaweiPlatform.this.doAction2(null);
                }
            }

            @Override
            public void onCallFailed(CallbackStatus status, Map data) {
                int statusCodeMain = status.getMainStatus();
                String msg = status.getMsg();
                GodSDK.getInstance().getDebugger().e("msg:  " + msg + "errorcode: " + statusCodeMain);
                if (iShowLog) {
                    Log.d(TAG, "reportHWEvent: report failure : " + ((Integer) statusCodeMain).toString() + " detail:" + msg);
                }
                // These three main statuses turn later checking off; any other failure code leaves
                // isNeedCheckPlayer unchanged.
                switch (statusCodeMain) {
                    case 7002:
                    case 7006:
                    case 7022:
                        isNeedCheckPlayer = false;
                        break;
                    default:
                        break;
                }
                if (action1Callback != null) {
                    action1Callback.onCallBack(-1, null);
                }
                if (isLogin) {
                    HuaweiPlatform.this.doAction2(null);
                }
            }
        });
    }


    /**
     * Dispatches on argsMap "actionName"; any other name does nothing beyond the base call.
     * Example: enter with playerId "p1" stores "p1", sets the flag, sends GAMEBEGIN with isLogin
     * true and so chains into doAction2; a later enter with an empty playerId resends GAMEBEGIN
     * for "p1" only while the flag is still true, and does not chain; an enter with no id and none
     * stored returns without sending.
     */
    @Override
    public void doAction1(Map<String, Object> argsMap) {
        super.doAction1(argsMap);
        String actionName = (String) argsMap.get("actionName");
        Log.d(TAG, "doAction1: " + argsMap.toString());
        if (TextUtils.equals(actionName, "reportPlayerEnterGame")) {
            String playerId = (String) argsMap.get("playerId");
            boolean isLogin = false;
            if (!TextUtils.isEmpty(playerId)) {
                reportPlayerID = playerId;
                isNeedCheckPlayer = true;
                isLogin = true;
            }
            if (!isNeedCheckPlayer) {
                return;
            }
            if (TextUtils.isEmpty(reportPlayerID)) {
                return;
            }
            reportHWEvent(isLogin, reportPlayerID, "enterGameID", "GAMEBEGIN");
        } else if (TextUtils.equals(actionName, "reportPlayerQuitGame")) {
            if (!isNeedCheckPlayer) {
                return;
            }
            if (TextUtils.isEmpty(reportPlayerID)) {
                return;
            }
            // Pairs GAMEEND with the most recent successful GAMEBEGIN through the stored
            // transaction id; if none succeeded, the id sent is the empty string.
            reportHWEvent(false, reportPlayerID, mTransactionId, "GAMEEND");
        }
    }

    /**
     * Answers through action2Callback with a map of strings. argsMap is only passed to the base
     * call, since reportHWEvent calls this with null. Example: flag false gives {isAdult=1}; flag
     * true with no transaction id gives {isAdult=0}; both shortcuts use code 0 and skip the SDK.
     * Otherwise the SDK is queried with the transaction id.
     */
    @Override
    public void doAction2(Map<String, Object> argsMap) {
        super.doAction2(argsMap);
        Log.d(TAG, "doAction2: " + (isNeedCheckPlayer ? " true " : " false ") + ((TextUtils.isEmpty(mTransactionId) ? " true " : "false")));
        // Final so the listener below can fill it; a TreeMap hands the caller its keys in sorted
        // order.
        final TreeMap<String, String> result = new TreeMap<String, String>();
        if (!isNeedCheckPlayer) {
            if (action2Callback != null) {
                result.put("isAdult", "1");
                action2Callback.onCallBack(0, result);
            }
            return;
        }
        if (TextUtils.isEmpty(mTransactionId)) {
            if (action2Callback != null) {
                result.put("isAdult", "0");
                action2Callback.onCallBack(0, result);
            }
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("activity", mActivity);
        params.put("transactionId", mTransactionId);
        GodSDKAccount.getInstance().callSpecialMethod(mTag, "getHuaWeiPlayerExtraInfo", params, new SpecialMethodListener() {

            @Override
            public void onCallSuccess(CallbackStatus status, Map data) {
                if (iShowLog) {
                    Log.d(TAG, "doAction2 onCallSuccess: " + status.toString());
                    Log.d(TAG, "doAction2 onCallSuccess: " + data.toString());
                }
                // Values come from the status extras, not from data; booleans become "1" or "0"
                // and the duration becomes a decimal string, for example 30 gives "30". The player
                // id is read under the key "getPlayerId".
                Map extras = status.getExtras();
                if (extras != null) {
                    boolean isRealName = (boolean) extras.get("isRealName");
                    boolean isAdult = (boolean) extras.get("isAdult");
                    String playerId = (String) extras.get("getPlayerId");

                    int playerDuration = (int) extras.get("playerDuration");

                    result.put("isRealName", isRealName ? "1" : "0");
                    result.put("isAdult", isAdult ? "1" : "0");
                    result.put("playerId", playerId);
                    result.put("playerDuration", ((Integer) playerDuration).toString());
                    if (action2Callback != null) {
                        action2Callback.onCallBack(0, result);
                    }
                } else {

                    // A success with no extras is reported as not adult, still with code 0.
                    result.put("isAdult", "0");
                    if (action2Callback != null) {
                        action2Callback.onCallBack(0, result);
                    }
                }
            }

            @Override
            public void onCallFailed(CallbackStatus status, Map data) {
                if (iShowLog) {
                    Log.d(TAG, "doAction2 onCallFailed: " + status.getMsg() + " detail:" + data.toString());
                }
                // A failed query reports code -1 with a null map, unlike the shortcuts above,
                // which always send a map.
                if (action2Callback != null) {
                    action2Callback.onCallBack(-1, null);
                }
            }

        });
    }

    /**
     * Asks the purchase SDK to check orders, passing only the activity; argsMap is not read beyond
     * the base call. Both outcomes call action3Callback with code 0, and the outcome lies in
     * "status": "-1" on failure, or "0" on success plus the purchase data and signature when
     * extras are present.
     */
    @Override
    public void doAction3(Map<String, Object> argsMap) {
        super.doAction3(argsMap);
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        Log.d(TAG, "doAction3: ");
        paramsMap.put("activity", mActivity);
        final TreeMap<String, String> result = new TreeMap<String, String>();
        GodSDKIAP.getInstance().callSpecialMethod(PAYTAG, "doCheckOrder", paramsMap, new SpecialMethodListener() {
            @Override
            public void onCallFailed(CallbackStatus status, Map data) {
                if (iShowLog) {
                    Log.d(TAG, "doAction3 onCallFailed: " + status.getMsg());
                }

                result.put("status", "-1");
                if (action3Callback != null) {
                    action3Callback.onCallBack(0, result);
                }

            }

            @Override
            public void onCallSuccess(CallbackStatus status, Map data) {
                if (iShowLog) {
                    Log.d(TAG, "doAction3 onCallSuccess: " + status.toString());
                }
                result.put("status", "0");

                Map payExtras = status.getExtras();
                if (payExtras != null) {
                    String inAppPurchaseData = (String) payExtras.get("inAppPurchaseData");
                    String inAppDataSignature = (String) payExtras.get("inAppDataSignature");

                    result.put("inAppPurchaseData", inAppPurchaseData);
                    result.put("inAppDataSignature", inAppDataSignature);
                }
                if (action3Callback != null) {
                    action3Callback.onCallBack(0, result);
                }
            }
        });
    }

    /**
     * Consumes the purchase whose data string arrives as argsMap "inAppPurchaseData". Success
     * gives code 0 with status "0" and echoes the same data string so the caller can match it to
     * its request; failure gives code -1 with status "-1". This differs from doAction3, which
     * reports code 0 on failure.
     */
    @Override
    public void doAction4(Map<String, Object> argsMap) {
        super.doAction4(argsMap);
        Log.d(TAG, "doAction4: " + argsMap.toString());
        final TreeMap<String, String> result = new TreeMap<String, String>();
        final String inAppPurchaseData = (String) argsMap.get("inAppPurchaseData");
        Map<String, Object> params = new HashMap<>();
        params.put("inAppPurchaseData", inAppPurchaseData);
        params.put("activity", mActivity);
        GodSDKIAP.getInstance().callSpecialMethod(PAYTAG, "doConsume", params, new SpecialMethodListener() {
            @Override
            public void onCallSuccess(CallbackStatus status, Map data) {
                if (iShowLog) {
                    Log.d(TAG, "doAction4 onCallSuccess: " + status.toString());
                }
                result.put("status", "0");
                result.put("inAppPurchaseData", inAppPurchaseData);
                if (action4Callback != null) {
                    action4Callback.onCallBack(0, result);
                }
            }

            @Override
            public void onCallFailed(CallbackStatus status, Map data) {
                if (iShowLog) {
                    Log.d(TAG, "doAction4 onCallFailed: " + status.toString());
                }
                result.put("status", "-1");
                if (action4Callback != null) {
                    action4Callback.onCallBack(-1, result);
                }
            }
        });
    }

    /**
     * Returns {0, 0} when there is no notch or when the reflective call fails; rect is replaced
     * only after invoke returns, so each caught exception leaves the default in place.
     */
    @Override
    public int[] getNotchSize(String huaweiTag) {
        int[] rect = new int[]{0, 0};
        Log.e("huaweiTag", "getNotchSize Start");
        if (!hasNotchInScreen()) {
            return rect;
        } else {
            try {
                // 获取刘海尺寸：width、height
                // int[0]值为刘海宽度 int[1]值为刘海高度
                ClassLoader cl = mActivity.getClassLoader();
                Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                Method get = HwNotchSizeUtil.getMethod("getNotchSize");
                rect = (int[]) get.invoke(HwNotchSizeUtil);
                Log.e("huaweiTagWidth", rect[0] + "");
                Log.e("huaweiTagHeight", rect[1] + "");
            } catch (ClassNotFoundException e) {
                Log.e("huaweiTag", "ClassNotFoundException");
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                Log.e("huaweiTag", "NoSuchMethodException");
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                Log.e("huaweiTag", "IllegalAccessException");
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                Log.e("huaweiTag", "InvocationTargetException");
                e.printStackTrace();
            }
        }
        return rect;
    }

    /**
     * Starts from a failure result with loginTag set and upgrades it; each call ends in exactly
     * one plugin loginCallback. Main status 10000 or 10001 with non-null extra infos becomes a
     * success carrying the player fields; if the extra infos are null it stays a failure. Main
     * status 10100 only refines the message for sub-status 7002, 7012 or -4, and any other status
     * keeps the default message.
     */
    @Override
    public void loginCallback(CallbackStatus status) {
        super.loginCallback(status);
        int state = status.getMainStatus();
        int code = status.getSubStatus();

        if (iShowLog) {
            Log.d(TAG, "loginCallback, status=" + status.toString());
            Log.d(TAG, "statusCode====>" + state);
        }

        IResultListener.Result result = new IResultListener.Result("MutiLogin", mGodSdkPlugin.getLoginId(), false, "登录失败");
        result.setTipable(false);
        result.getResultMap().put("loginTag", mTag);
        switch (state) {
            case 10000:
            case 10001:
                // Extra infos are fetched under a fixed channel name here, not under mTag.
                Map resultLogin = GodSDKAccount.getInstance().getLoginExtraInfos(mActivity, "huawei_hms_cn");
                if (resultLogin != null) {
                    String playerId = (String) resultLogin.get("playerId");
                    String displayName = (String) resultLogin.get("displayName");
                    String openId = (String) resultLogin.get("openId");
                    String unionId = (String) resultLogin.get("unionId");
                    String accessToken = (String) resultLogin.get("accessToken");
                    int playerLevel = 0;
                    String signTs = (String) resultLogin.get("signTs");
                    String playerSign = (String) resultLogin.get("playerSign");
                    String iconImageUri = (String) resultLogin.get("iconImageUri");
                    String hiResImageUri = (String) resultLogin.get("hiResImageUri");
                    // An absent player level is sent as "0"; a present one is cast to Integer and
                    // sent as its decimal string.
                    playerLevel = resultLogin.get("playerLevel") != null ? (int) resultLogin.get("playerLevel") : playerLevel;
                    result.setSuccess(true);
                    result.setMessage("登录成功");
                    result.getResultMap().put("playerId", playerId);
                    result.getResultMap().put("displayName", displayName);
                    result.getResultMap().put("openId", openId);
                    result.getResultMap().put("unionId", unionId);
                    result.getResultMap().put("accessToken", accessToken);
                    result.getResultMap().put("playerLevel", Integer.valueOf(playerLevel).toString());
                    result.getResultMap().put("signTs", signTs);
                    result.getResultMap().put("playerSign", playerSign);
                    result.getResultMap().put("iconImageUri", iconImageUri);
                    result.getResultMap().put("hiResImageUri", hiResImageUri);
                }
                break;
            case 10100:
                if (code == 7002) {
                    result.setMessage("网络连接失败，请稍后再试");
                } else if (code == 7012) {
                    result.setMessage("您的请求太频繁，请15s后再试");
                } else if (code == -4) {
                    result.setMessage("HMS Core需要更新");
                }
                break;
        }
        mGodSdkPlugin.loginCallback(result);
    }

    /**
     * Only main status 11000 counts as success; any other status is reported as a failure with the
     * default message.
     */
    @Override
    public void switchAccountCallback(CallbackStatus status) {
        super.switchAccountCallback(status);
        IResultListener.Result result = new IResultListener.Result("MutiLogout", mGodSdkPlugin.getLoginId(), false, "切换帐号失败");
        int state = status.getMainStatus();
        result.setTipable(false);
        result.getResultMap().put("loginTag", mTag);
        if (state == 11000) {
            result.setSuccess(true);
            result.setMessage("切换帐号成功");
        }
        mGodSdkPlugin.switchAccountCallback(result);
    }

    @Override
    public void payCallback(CallbackStatus status) {
        super.payCallback(status);
    }
}
