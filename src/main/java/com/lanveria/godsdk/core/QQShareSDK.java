/*
 * Adapts the Tencent QQ SDK to the plugin protocol so callers can share to QQ and QQ Zone from a
 * JSON description. The constructor starts a background handler thread, and initSDK posts the
 * creation of the Tencent instance to it, so mTencent stays null until that job has run. The Share
 * object parses the JSON, builds a Bundle of request keys and passes it to doShareToQQ,
 * doShareToQZone or doPublishToQzone, which call Tencent on the main thread with the shared
 * qqShareListener. That listener turns Tencent results into CallbackStatus codes for the
 * ShareListener stored by the latest share call. The lifecycle listener routes activity results
 * into Tencent or finishes album-picker image shares, and tears the thread down on destroy.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lanveria.godsdk.callback.ActivityLifeCycleListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.callback.ShareListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;
import com.lanveria.godsdk.protocol.SharePluginProtocol;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QQShareSDK implements SDKPluginProtocol {

    /**
     * Created on the background thread by InitRunnable and read on the main thread by the do*
     * helpers, which skip the Tencent call while it is still null.
     */
    private Tencent mTencent;

    /**
     * Set by each share call and replaced by the next one; each qqShareListener callback reports
     * to whatever value it holds when its main-thread runnable runs.
     */
    private ShareListener mShareListener;

    private static final String CHANNEL = "qq";

    /**
     * Values of the JSON "shareType" field for QQ shares; shareToQQ maps them to other Bundle
     * req_type values (1 to 1, 3 to 2, 4 to 6, 5 to 7, and 2 to 5 for image shares). share() also
     * uses 1 and 2 to route the top-level "type" field.
     */
    private static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;//图+文分享
    private static final int SHARE_TO_QQ_TYPE_IMAGE = 2;//纯图分享
    private static final int SHARE_TO_QQ_TYPE_AUDIO = 3;//音频分享
    private static final int SHARE_TO_QQ_TYPE_APP = 4;//应用分享
    private static final int SHARE_TOQQ_MINI_PROGRAM = 5;

    /**
     * Saved by shareToQQ when it opens the album picker, because that image share is only sent
     * once onActivityResult delivers the chosen file.
     */
    private String mAppName;
    private int mExtarFlag;

    private InitRunnable mInitRunnable;

    /**
     * Runs the Tencent instance creation off the main thread; onDestroy quits it and sets the
     * field to null.
     */
    private HandlerThread qqShareThread = new HandlerThread("qq-share");
    private Handler qqShareHandler;
    /**
     * Guards initHandler so this instance starts its thread at most once, since
     * HandlerThread.start throws if called twice.
     */
    private boolean isPreload = false;

    public QQShareSDK() {
        initHandler();
    }

    private void initHandler() {
        if (isPreload) return;
        isPreload = true;

        qqShareThread.start();
        // getLooper blocks until the thread has prepared its looper, so the handler is usable when
        // the constructor returns.
        qqShareHandler = new Handler(qqShareThread.getLooper());
    }

    /**
     * Job posted by initSDK; it uses the activity only for its application context and package
     * name, and logs how long creation took in uptime milliseconds.
     */
    class InitRunnable implements Runnable {

        private String appid;
        private Activity activity;

        public InitRunnable(String appid, Activity activity) {
            this.appid = appid;
            this.activity = activity;
        }

        @Override
        public void run() {
            GodSDK.getInstance().getDebugger().i("begin to init qq share sdk");
            long startTime = SystemClock.uptimeMillis();
            mTencent = Tencent.createInstance(appid, activity.getApplicationContext(),
                    activity.getPackageName());
            GodSDK.getInstance().getDebugger().i("end to init qq share sdk, time=" + (SystemClock.uptimeMillis() - startTime));
        }
    }

    @Override
    public ActivityLifeCycleListener getActivityLifeCycleListener() {
        return mLifeListener;
    }

    @Override
    public Object getPluginByType(PluginType type) throws Exception {
        switch (type) {

            case SDK:
                return this;
            case SHARE:
                return mShare;
            default:
                break;
        }
        return null;
    }

    @Override
    public boolean initSDK(Activity activity, Map<String, String> params, SDKListener listener) {
        try {
            String appid = params.get("APP_ID");
            // The handler is null once onDestroy has torn the thread down; initHandler does not
            // run again, so from then on init fails.
            if (qqShareHandler == null) {
                onInitFailed(listener, "qq share handler create failed");
                return false;
            }

            mInitRunnable = new InitRunnable(appid, activity);
            qqShareHandler.post(mInitRunnable);

            onInitSuccess(listener);
        } catch (Exception e) {
            String errorMsg = printExceptionMsg(e);
            onInitFailed(listener, errorMsg);
            return false;
        }
        return true;
    }

    public void onInitSuccess(final SDKListener initListener) {
        // Both init callbacks lock on the CHANNEL constant and hand the listener call to
        // GodSDK.runOnMainThread. A null listener is skipped.
        synchronized (CHANNEL) {
            if (initListener != null) {
                GodSDK.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        CallbackStatus status = CallbackStatus.obtain();
                        // Status 0/0 marks success; onInitFailed uses 100/-2.
                        status.setMainStatus(0);
                        status.setSubStatus(0);
                        status.setMsg("qqShare init success.");
                        initListener.onInitSuccess(status);
                    }
                });
            }
        }
    }

    public void onInitFailed(final SDKListener initListener, final String errorMsg) {
        synchronized (CHANNEL) {
            if (initListener != null) {
                GodSDK.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(100);
                        status.setSubStatus(-2);
                        status.setMsg("qqShare init failed. error=" + errorMsg);
                        initListener.onInitFailed(status);
                    }
                });
            }
        }
    }

    /**
     * Writes the top-level stack trace and then the trace of each cause, following getCause until
     * it returns null; initSDK uses the text as the failure message.
     */
    public String printExceptionMsg(Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        Throwable cause = e.getCause();
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();
        return sw.toString();
    }

    @Override
    public boolean isQuitRequired() {
        return false;
    }

    @Override
    public void quit(Activity activity, SDKListener quitListener) {

    }

    @Override
    public void release(Activity activity) {

    }

    /**
     * Share plugin returned for PluginType.SHARE; it reads the outer fields and sends through the
     * outer do* helpers.
     */
    class Share implements SharePluginProtocol {

        @Override
        public String getShareChannel() {
            return CHANNEL;
        }

        /**
         * 分享：type为1分享到QQ，为2分享到QQ空间
         */
        @Override
        public void share(Activity activity, String shareInfo, ShareListener listener) {
            try {
                synchronized (CHANNEL) {
                    // The listener is replaced before the JSON is parsed. If parsing fails, it
                    // gets the error.
                    mShareListener = listener;
                }

                JSONObject jsonObject = new JSONObject(shareInfo);
                // A missing "type" defaults to 1 (QQ). Any value other than 1 or 2 is ignored with
                // no callback. Required fields read with getString in the helpers throw
                // JSONException, which lands in the catch below.
                int type = jsonObject.optInt("type", SHARE_TO_QQ_TYPE_DEFAULT);
                if (type == SHARE_TO_QQ_TYPE_DEFAULT) {
                    shareToQQ(activity, jsonObject);
                } else if (type == SHARE_TO_QQ_TYPE_IMAGE) {
                    shareToQZone(activity, jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Parse errors go through the same listener as SDK errors, with code -1 and the
                // raw input as detail, so the caller gets status 70200.
                qqShareListener.onError(new UiError(-1, e.getMessage(), shareInfo));
            }
        }

        private void shareToQZone(Activity activity, JSONObject jsonObject) throws JSONException {
            // title and targetUrl are required: getString throws JSONException if either is
            // absent, aborting before any Bundle is sent.
            String title = jsonObject.getString("title");
            String targetUrl = jsonObject.getString("targetUrl");
            String summary = jsonObject.optString("summary");
            String imageUrl = jsonObject.optString("imageUrl");
            String videoPath = jsonObject.optString("videoPath");
            // Defaults to 0 when absent, which falls into the default branch below and sends
            // nothing.
            int shareType = jsonObject.optInt("shareType");
            String scene = jsonObject.optString("scene");
            String callback = jsonObject.optString("callback");

            Bundle params = new Bundle();
            params.putInt("req_type", shareType);
            ArrayList<String> imageUrls = getImgUrls(imageUrl);
            params.putStringArrayList("imageUrl", imageUrls);
            params.putString("title", title);
            params.putString("summary", summary);
            params.putString("targetUrl", targetUrl);
            // Scene and callback go in a nested Bundle under "extMap"; when absent, optString
            // gives empty strings.
            Bundle bundle = new Bundle();
            bundle.putString("hulian_extra_scene", scene);
            bundle.putString("hulian_call_back", callback);
            params.putBundle("extMap", bundle);
            // 1 and 7 go through shareToQzone, 3 and 4 through publishToQzone; 7 adds the mini
            // program keys and 4 adds the video path.
            switch (shareType) {
                case 1:
                    doShareToQZone(activity, params);
                    break;
                case 3:
                    doPublishToQzone(activity, params);
                    break;
                case 7: // 小程序
                    String etMiniProgramAppid = jsonObject.optString("et_mini_program_appid");
                    String etMiniProgramPath = jsonObject.optString("et_mini_program_path");
                    String etMiniProgramType = jsonObject.optString("et_mini_program_type");
                    params.putString("mini_program_appid", etMiniProgramAppid);
                    params.putString("mini_program_path", etMiniProgramPath);
                    params.putString("mini_program_type", etMiniProgramType);
                    doShareToQZone(activity, params);
                    break;
                case 4:
                    params.putString("videoPath", videoPath);
                    doPublishToQzone(activity, params);
                    break;
                default:
                    break;
            }
        }

        /**
         * Posted to the main thread; if Tencent creation has not finished, nothing is published
         * and no listener is called.
         */
        private void doPublishToQzone(final Activity activity, final Bundle params) {
            GodSDK.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (mTencent != null) {
                        mTencent.publishToQzone(activity, params, qqShareListener);
                    }
                }
            });
        }

        private void shareToQQ(Activity activity, JSONObject jsonObject) throws JSONException {
            int shareType = jsonObject.optInt("shareType");
            String title = jsonObject.optString("title");
            String summary = jsonObject.optString("summary");
            String imageUrl = jsonObject.optString("imageUrl");
            String appName = jsonObject.optString("appName");
            String arkInfo = jsonObject.optString("arkInfo");
            // Image shares open the album by default; only an explicit false uses imageLocalUrl
            // from the JSON.
            boolean isOpenAlbum = jsonObject.optBoolean("isOpenAlbum", true);
            // Maps JSON "extarFlag" to Bundle "cflag": 0 or absent gives 2, any other value gives
            // 1, e.g. extarFlag 3 yields cflag 1.
            int extarFlag = 1;
            if (jsonObject.optInt("extarFlag") == 0) {
                extarFlag = 2;
            }

            if (shareType == SHARE_TO_QQ_TYPE_IMAGE) {
                if (isOpenAlbum) {
                    // Nothing is sent here: the picker returns with request code 0, and
                    // onActivityResult builds the req_type 5 Bundle from the saved appName and
                    // flag.
                    startPickLocaleImage(activity);
                    mAppName = appName;
                    mExtarFlag = extarFlag;
                } else {
                    Bundle bundle = new Bundle();
                    // Required when the album is skipped; a missing key throws JSONException and
                    // reaches the caller's onError.
                    String path = jsonObject.getString("imageLocalUrl");
                    bundle.putInt("req_type", 5);
                    bundle.putString("imageLocalUrl", path);
                    bundle.putString("appName", appName);
                    bundle.putInt("cflag", extarFlag);
                    doShareToQQ(activity, bundle);
                }

            } else {
                // Fields shared by the non-image types; absent ones are stored as empty strings by
                // optString.
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                bundle.putString("summary", summary);
                bundle.putString("imageUrl", imageUrl);
                bundle.putString("appName", appName);
                bundle.putInt("cflag", extarFlag);
                switch (shareType) {
                    case SHARE_TO_QQ_TYPE_DEFAULT:
                        String targetUrl = jsonObject.getString("targetUrl");
                        bundle.putInt("req_type", 1);
                        bundle.putString("targetUrl", targetUrl);
                        break;
                    case SHARE_TO_QQ_TYPE_AUDIO:
                        String audioUrl = jsonObject.getString("audioUrl");
                        targetUrl = jsonObject.getString("targetUrl");
                        bundle.putInt("req_type", 2);
                        bundle.putString("targetUrl", targetUrl);
                        bundle.putString("audio_url", audioUrl);
                        break;
                    case SHARE_TO_QQ_TYPE_APP:
                        bundle.putInt("req_type", 6);
                        break;
                    // 小程序
                    case SHARE_TOQQ_MINI_PROGRAM:
                        targetUrl = jsonObject.getString("targetUrl");
                        String etMiniProgramAppid = jsonObject.optString("et_mini_program_appid");
                        String etMiniProgramPath = jsonObject.optString("et_mini_program_path");
                        String etMiniProgramType = jsonObject.optString("et_mini_program_type");
                        bundle.putString("targetUrl", targetUrl);
                        bundle.putString("mini_program_appid", etMiniProgramAppid);
                        bundle.putString("mini_program_path", etMiniProgramPath);
                        bundle.putString("mini_program_type", etMiniProgramType);
                        bundle.putInt("req_type", 7);
                        doShareToQQ(activity, bundle);
                        // Returns early, so arkInfo is never added to a mini program share.
                        return;
                    // Other shareType values, including 0 when the field is missing, still send
                    // the common Bundle with no req_type set.
                    default:
                        break;
                }
                if (!TextUtils.isEmpty(arkInfo)) {
                    bundle.putString("share_to_qq_ark_info", arkInfo);
                }

                doShareToQQ(activity, bundle);
            }
        }

        /**
         * Splits on commas and adds the parts in reverse order, e.g. "a,b,c" gives [c, b, a]; an
         * empty string yields a one-element list holding an empty string.
         */
        private ArrayList<String> getImgUrls(String imageUrl) {
            ArrayList<String> imageUrls = new ArrayList<String>();
            String[] urls = imageUrl.split(",");
            for (int i = urls.length - 1; i >= 0; i--) {
                imageUrls.add(urls[i]);
            }
            return imageUrls;
        }

        /**
         * 授权登陆
         */
        @Override
        public void authorize(Activity activity, String params, ShareListener listener) {

        }

        /**
         * 获取用户信息
         */
        @Override
        public Map<String, Object> getUserInfo(Activity activity, String params, ShareListener listener) {

            return null;
        }

        /**
         * 获取朋友列表
         */
        @Override
        public void listFriend(Activity activity, String params, ShareListener listener) {

        }

        /**
         * 关注朋友
         */
        @Override
        public void followFriend(Activity activity, String params, ShareListener listener) {

        }

        /*
        * 是否支持分享到QQ接口
        */
        public boolean isSupportQQ(Map<String, Object> params, SpecialMethodListener l) {
            // Only the "Activity" entry of the map is read; it is cast to Activity and used as the
            // context for the package lookup.
            if (params == null) {
                throw new NullPointerException("Parmas map must not be null");
            }

            Activity act = (Activity) params.get("Activity");

            String packageName = "com.tencent.mobileqq";
            return isApkInstalled(act, packageName);
        }

        /**
         * True when the package manager knows the package, including those covered by
         * GET_UNINSTALLED_PACKAGES. Only NameNotFoundException maps to false; other exceptions
         * propagate.
         */
        public final boolean isApkInstalled(Context context, String packageName) {
            boolean isApkExists = false;
            try {
                PackageManager pm = context.getPackageManager();
                pm.getApplicationInfo(packageName,
                        PackageManager.GET_UNINSTALLED_PACKAGES);

                isApkExists = true;
            } catch (PackageManager.NameNotFoundException e) {
                isApkExists = false;
            }

            return isApkExists;
        }
    }

    /**
     * Used by shareToQQ and by the album result in onActivityResult; the Tencent call runs on the
     * main thread and is skipped while mTencent is null.
     */
    private void doShareToQQ(final Activity activity, final Bundle params) {
        GodSDK.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                if (null != mTencent) {
                    mTencent.shareToQQ(activity, params, qqShareListener);
                }
            }
        });
    }

    /**
     * Same pattern as doShareToQQ, for QQ Zone shares.
     */
    private void doShareToQZone(final Activity activity, final Bundle params) {
        GodSDK.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (null != mTencent) {
                    mTencent.shareToQzone(activity, params, qqShareListener);
                }
            }
        });
    }

    /**
     * The same action string that Intent.ACTION_OPEN_DOCUMENT holds on API 19 and later.
     */
    private final static String ACTION_OPEN_DOCUMENT = "android.intent.action.OPEN_DOCUMENT";

    /**
     * 启动本地图片程序，选择本地相册图片
     */
    private final void startPickLocaleImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // API 19 and later use the document picker; older releases keep ACTION_GET_CONTENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setAction(ACTION_OPEN_DOCUMENT);
        } else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // Request code 0 is what onActivityResult checks to recognise the picked image.
        activity.startActivityForResult(Intent.createChooser(intent, "本地图片"),
                0);
    }


    /**
     * Single Tencent callback for every share path and for onActivityResultData; it checks
     * mShareListener on the calling thread and calls it later from a main-thread runnable.
     */
    private IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            GodSDK.getInstance().getDebugger().d("QQShareSDK qqShareListener onCancel");
            if (mShareListener != null) {
                GodSDK.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        CallbackStatus status = CallbackStatus.obtain();
                        // Cancel is reported as 70100/70100; success uses 70000/70000, and errors
                        // use 70200 with the Tencent error code as sub status.
                        status.setMainStatus(70100);
                        status.setSubStatus(70100);
                        status.setMsg("qq share cancel");
                        mShareListener.onCancel(status, CHANNEL, 9);
                    }
                });
            }
        }

        @Override
        public void onComplete(final Object response) {
            GodSDK.getInstance().getDebugger().d("QQShareSDK qqShareListener onComplete response=" + response.toString());
            if (mShareListener != null) {
                GodSDK.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(70000);
                        status.setSubStatus(70000);
                        status.setMsg("qq share success. response=" + response.toString());

                        // The raw Tencent response object is passed to the caller under
                        // "shareInfo" in the extras.
                        Map<String,Object> extras = new HashMap<>();
                        extras.put("shareInfo", response);
                        status.setExtras(extras);

                        mShareListener.onComplete(status, CHANNEL, 9);
                    }
                });
            }
        }

        @Override
        public void onError(final UiError e) {
            GodSDK.getInstance().getDebugger().d("QQShareSDK qqShareListener onError. error=" + e.toString());
            if (mShareListener != null) {
                GodSDK.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(70200);
                        status.setSubStatus(e.errorCode);
                        status.setMsg("qq share failed. errotMessage=" + e.errorMessage + " errorDetail=" + e.errorDetail);

                        try {
                            // Error fields are packed into a JSON string under "shareInfo"; if
                            // building it fails, the status is still delivered without extras.
                            JSONObject json = new JSONObject();
                            json.put("errorCode", e.errorCode);
                            json.put("errorDetail", e.errorDetail);
                            json.put("errorMessage", e.errorMessage);

                            Map<String,Object> extras = new HashMap<>();
                            extras.put("shareInfo", json.toString());
                            status.setExtras(extras);
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }

                        mShareListener.onError(status, CHANNEL, 9);
                    }
                });
            }
        }
    };

    private Share mShare = new Share();

    private ActivityLifeCycleListener mLifeListener = new ActivityLifeCycleListener() {
        @Override
        public void onStop(Activity activity) {

        }

        @Override
        public void onStart(Activity activity) {

        }

        @Override
        public void onResume(Activity activity) {

        }

        @Override
        public void onRestart(Activity activity) {

        }

        @Override
        public void onPause(Activity activity) {

        }

        @Override
        public void onNewIntent(Activity activity, Intent intent) {

        }

        @Override
        public void onDestroy(Activity activity) {
            // Releases Tencent resources, drops a pending init job and stops the thread. Nulling
            // the fields turns a second onDestroy into a no-op and makes later initSDK calls fail.
            if (mTencent != null) {
                mTencent.releaseResource();
            }

            if (qqShareThread != null) {
                qqShareHandler.removeCallbacks(mInitRunnable);
                qqShareThread.quit();
                qqShareThread = null;
                qqShareHandler = null;
            }
        }

        @Override
        public void onCreate(Activity activity) {

        }

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            GodSDK.getInstance().getDebugger().e("requestCode = " + requestCode + " resultCode =" + resultCode + " data=" + data);

            // 10103、10104 为QQ分享返回的请求码
            if (requestCode == 10103 || requestCode == 10104) {
                // Hands the result to Tencent, which then calls qqShareListener.
                Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
            } else {
                String imagePath = null;
                try {
                    // Only a successful result with request code 0 and a data URI yields a path. A
                    // cancelled picker leaves imagePath null, so nothing is shared or reported.
                    if (resultCode == Activity.RESULT_OK) {
                        // requestCode为0表示用户点的“选择本地图片”
                        if (requestCode == 0) {
                            if (data != null && data.getData() != null) {
                                Uri uri = data.getData();
                                // The URI is passed to Util.getPath, and its result is used as
                                // imageLocalUrl.
                                imagePath = Util.getPath(activity, uri);
                            }
                        }
                    }

                    GodSDK.getInstance().getDebugger().d("QQShareSDK onActivityResult path=" + imagePath);
                    if (!TextUtils.isEmpty(imagePath)) {
                        Bundle bundle = new Bundle();
                        // Same req_type 5 local-image Bundle as the non-album branch of shareToQQ,
                        // using the appName and cflag saved when the picker was opened.
                        bundle.putInt("req_type", 5);
                        bundle.putString("imageLocalUrl", imagePath);
                        bundle.putString("appName", mAppName);
                        bundle.putInt("cflag", mExtarFlag);
                        doShareToQQ(activity, bundle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

        }
    };
}
