/*
 * Bridges the vivo channel's extra actions and login to the plugin. doAction2 fetches real-name
 * status and age, doAction3 asks the IAP module to check an order, and doAction4 reports an order
 * state. The first two answer asynchronously through the base class's action callbacks, while
 * doAction4 expects no reply. loginCallback turns a login status into a MutiLogin result carrying
 * the user name, openId and access token.
 */
package com.lanveria.muti.plugins.platform;

import android.app.Activity;
import android.util.Log;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.core.GodSDKAccount;
import com.lanveria.godsdk.core.GodSDKIAP;
import com.lanveria.muti.inteface.IResultListener;
import com.lanveria.muti.plugins.GodSDKPlugin;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class VivoPlatform extends BasePlatform {

    public static final String TAG = VivoPlatform.class.getName();

    /**
     * False by default, and nothing in this class sets it, so the extra logs in doAction3 and
     * loginCallback stay off.
     */
    private static boolean iShowLog;

    /**
     * Channel tag used for the GodSDKIAP calls, distinct from mTag, which is used for the
     * GodSDKAccount calls.
     */
    private static final String PAYTAG = "889";

    public VivoPlatform(Activity activity, GodSDKPlugin godSdkPlugin, String tag) {
        super(activity, godSdkPlugin, tag);
    }

    @Override
    public void doAction1(Map<String, Object> poMap) {
        super.doAction1(poMap);
    }

    @Override
    public void doAction2(Map<String, Object> poMap) {
        super.doAction2(poMap);

        //获取实名信息以及年龄
        if (GodSDKAccount.getInstance().isSupportMethod(
                mTag, "getRealNameInfo")) {
            Map param = new HashMap();
            param.put("activity", mActivity);
            GodSDKAccount.getInstance().callSpecialMethod(
                    mTag, "getRealNameInfo", param, new SpecialMethodListener() {
                        @Override
                        public void onCallSuccess(final CallbackStatus status, Map map) {
                            try {
                                Object isRealName = map.get("isRealName");
                                Object age = map.get("age");

                                // Missing values default to false and 0; a value of the wrong type
                                // throws and is reported as -1 by the catch. Example:
                                // {isRealName=true, age=17} gives {age=17, isRealName=1} with code
                                // 0.
                                boolean isRealNameBool = isRealName != null ? (Boolean) isRealName
                                        : false;
                                int ageInt = age != null ? (Integer) age : 0;
                                TreeMap<String, String> result = new TreeMap<String, String>();

                                result.put("isRealName",isRealNameBool ? "1":"0");
                                result.put("age",Integer.valueOf(ageInt).toString());


                                if (action2Callback != null) {
                                    action2Callback.onCallBack(0, result);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A null map also lands here, because map.get throws.
                                if (action2Callback != null) {
                                    action2Callback.onCallBack(-1, null);
                                }
                            }
                        }

                        @Override
                        public void onCallFailed(final CallbackStatus status, Map map) {
                            if (action2Callback != null) {
                                action2Callback.onCallBack(-1, null);
                            }
                        }
            });
        }
    }

    @Override
    public void doAction3(Map<String, Object> poMap) {
        super.doAction3(poMap);
        String userId = (String) poMap.get("userId");
        Map param = new HashMap<>();
        Log.d(TAG, "doAction3: ");

        param.put("activity", mActivity);
        param.put("userId", userId);
        // Filled inside whichever listener method fires, then handed to action3Callback.
        final TreeMap<String, String> result = new TreeMap<String, String>();
        GodSDKIAP.getInstance().callSpecialMethod(PAYTAG, "checkVivoOrder", param, new SpecialMethodListener() {
            @Override
            public void onCallSuccess(final CallbackStatus status, Map extend) {
                if(iShowLog){
                    Log.d(TAG, "doAction3 onCallSuccess: " + status.toString());
                }
                // Success is signalled by status "0"; the cpOrderNumber and transNo entries are
                // added only when the status carries extras.
                result.put("status", "0");
                Map extras = status.getExtras();
                if(extras!=null){
                    String cpOrderNumber = (String) extras.get("cpOrderNumber");
                    String transNo = (String) extras.get("transNo");
                    result.put("cpOrderNumber", cpOrderNumber);
                    result.put("transNo", transNo);
                }
                if (action3Callback != null) {
                    action3Callback.onCallBack(0, result);
                }
            }

            @Override
            public void onCallFailed(final CallbackStatus status, Map extend) {
                if(iShowLog){
                    Log.d(TAG, "doAction3 onCallFailed: " + status.getMsg());
                }
                // The callback code stays 0 on failure as on success, so callers tell the two
                // apart only by the "status" entry, here "-1".
                result.put("status", "-1");
                if (action3Callback != null) {
                    action3Callback.onCallBack(0, result);
                }
            }
        });
    }

    @Override
    public void doAction4(Map<String, Object> poMap) {
        super.doAction4(poMap);
        Log.d(TAG, "doAction4: " + poMap.toString());
        TreeMap<String, String> result = new TreeMap<String, String>();
        // orderState must be an Integer or absent; any other type throws ClassCastException before
        // the IAP call is made.
        Integer orderState = (Integer) poMap.get("orderState");
        String transNo = (String)poMap.get("transNo");
        Map param = new HashMap<>();
        param.put("orderState", orderState);
        param.put("transNo", transNo);
        param.put("activity", mActivity);
        // No listener is passed, so the outcome of the server notification is not reported back.
        GodSDKIAP.getInstance().callSpecialMethod(PAYTAG, "notifyVivoServer", param, null);
    }

    @Override
    public void loginCallback(CallbackStatus status) {
        super.loginCallback(status);

        int statusCode = status.getMainStatus();

        if(iShowLog){
            Log.d(TAG, "loginCallback, status=" + status.toString());
            Log.d(TAG, "statusCode====>" + statusCode);
        }

        // Starts as a failure; only 10000 and 10001 can turn it into a success.
        IResultListener.Result result = new IResultListener.Result("MutiLogin", mGodSdkPlugin.getLoginId(),
                false, "登录失败");
        result.setTipable(false);
        result.getResultMap().put("loginTag", mTag);

        switch (statusCode) {
            case 10000:
            case 10001:
                // 使用扩展接口获取账号相关信息
                Map<String, Object> extrainfo = GodSDKAccount.getInstance().getLoginExtraInfos(mActivity, "vivo_online");
                if ( extrainfo != null ){
                    String userName = (String) extrainfo.get("userName");
                    String openId = (String)extrainfo.get("openId");
                    String  accessToken = (String)extrainfo.get("accessToken");

                    // Success needs only a non-null map; any of the three fields may still be null
                    // in the result.
                    result.setSuccess(true);
                    result.setMessage("登录成功");
                    IResultListener.Result.ResultMap<String, String> resultMap = result.getResultMap();
                    resultMap.put("userName",userName);
                    resultMap.put("openId",openId);
                    resultMap.put("accessToken",accessToken);
                }
                break;
        }

        // One result is sent for every login status.
        mGodSdkPlugin.loginCallback(result);
    }

    @Override
    public void payCallback(CallbackStatus status) {
        super.payCallback(status);
    }
}
