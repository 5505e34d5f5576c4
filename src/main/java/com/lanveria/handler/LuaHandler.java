/*
 * Bridges calls from the Lua game scripts to Android and plugin code: handleLuaEvent takes a
 * method name in key and a payload, usually JSON, in data, then reflectively invokes the matching
 * (String, String) method. Each handler answers in one of three ways. It can write a string into
 * Dict under table key and entry key + "_result". It can push JSON back later through
 * GlobalUtils.commonToCallLua(key, ...). Or it can forward a Message carrying a "key"/"data"
 * Bundle and a Constants code to GameActivity's handler. State is shared through the single
 * LuaHandler instance, static GlobalData fields and callbacks stored on the GodSDK plugin, so some
 * calls depend on others having run first.
 */
package com.lanveria.handler;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.lanveria.constant.Constants;
import com.lanveria.constant.GlobalData;
import com.lanveria.engine.made.AppSound;
import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;
import com.lanveria.engine.made.SystemInfo;
import com.lanveria.entity.ad.AdManager;
import com.lanveria.entity.common.utils.ScreenShot;
import com.lanveria.entity.observer.CallLuaObservable;
import com.lanveria.godsdk.core.GodSDKIAP;
import com.lanveria.muti.impl.BasePlugin;
import com.lanveria.muti.inteface.IResultListener;
import com.lanveria.muti.plugins.GodSDKPlugin;
import com.lanveria.muti.plugins.listener.ShareSysListener;
import com.lanveria.muti.plugins.platform.BasePlatform;
import com.lanveria.plugin.PluginManager;
import com.lanveria.scmj.Game;
import com.lanveria.scmj.GameActivity;
import com.lanveria.scmj.download.DownloadImageFile;
import com.lanveria.scmj.download.DownloadManager;
import com.lanveria.scmj.download.DownloadType;
import com.lanveria.scmj.download.PackageDownload;
import com.lanveria.scmj.download.PackageStatusType;
import com.lanveria.scmj.image.SaveImage;
import com.lanveria.scmj.image.UploadImage;
import com.lanveria.scmj.localpush.LocalPushManager;
import com.lanveria.scmj.page.PopupwindowManager;
import com.lanveria.scmj.page.ShareScreenshotWindow;
import com.lanveria.scmj.share.BaseShare;
import com.lanveria.scmj.share.ShareController;
import com.lanveria.scmj.update.HotUpdate;
import com.lanveria.util.CommonUtils;
import com.lanveria.util.DataCleanManager;
import com.lanveria.util.DownAddReadFile;
import com.lanveria.util.GZUtil;
import com.lanveria.util.GlobalUtils;
import com.lanveria.util.JsonUtil;
import com.lanveria.util.LogUtils;
import com.lanveria.util.MD5Utils;
import com.lanveria.util.MarketPackageUtil;
import com.lanveria.util.NetworkUtils;
import com.lanveria.util.NotchUtils;
import com.lanveria.util.PhoneUtils;
import com.lanveria.util.QRUtils;
import com.lanveria.util.SDTools;
import com.lanveria.util.SetMiuiPermission;
import com.lanveria.util.ToastUtils;
import com.lanveria.util.php.OnThreadTask;
import com.lanveria.util.php.ThreadTask;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kept as one instance per process through getInstance. All public (String, String) methods, and
 * private ones too, can be reached by name from handleLuaEvent.
 */
public class LuaHandler {
    /**
     * Activity passed to the first getInstance call; later calls never replace it.
     */
    private Activity mActivity;

    public static final String TAG = LuaHandler.class.getName();

    private static LuaHandler instance = null;

    /**
     * Shared listener handed out by getResultListener to plugin operations that report a Result
     * instead of calling Lua themselves.
     */
    final IResultListener resultListener = new IResultListener() {

        @Override
        public void onResult(Result result) {
            // The result map is built first so that both the toast and the JSON sent back read the
            // filled-in values.
            result.initResultMap();
            if (result.isTipable()) {
                ToastUtils.showToastFromSubThread(mActivity, result.getMessage());
            }
            // Only results flagged for Lua are forwarded, serialized from the map under the
            // Result's own key rather than any key captured here.
            if (result.isBackToLua()) {
                Log.d(TAG, "key=" + result.getKey());
                GlobalUtils.commonToCallLua(result.getKey(), new JsonUtil(result.getResultMap()).toString());
            }
        }
    };

    private LuaHandler(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Consumes a purchased good through the GodSDK plugin. data must hold "goodID"; the result
     * arrives asynchronously through the plugin's iConsumeGood callback. Nothing happens when the
     * plugin is not registered.
     */
    private void consumeGood(final String key, String data) {
        Log.d(TAG, "consumeGood: " + data + "=>key: " + key);
        GodSDKPlugin platformPlugin = (GodSDKPlugin) PluginManager.getInstance().getPluginById(Constants.GODSDK_PLUGIN_ID);
        String goodId = "";
        try {
            // A goodID that is present but not a string throws ClassCastException, which the broad
            // catch also absorbs, so consumeGood("") is called.
            goodId = (String) new JSONObject(data).get("goodID");
        } catch (Exception e) {
            // a missing or invalid goodID leaves it empty
        }
        if (platformPlugin != null) {
            // The callback is installed only while the field is null, so it keeps the key of the
            // first call that created it. Later calls reuse it and their results are sent to that
            // first key.
            if (platformPlugin.iConsumeGood == null) {
                platformPlugin.iConsumeGood = new BasePlatform.CommonCallBack() {
                    @Override
                    public void onCallBack(int retCode, Map<String, String> map) {
                        Log.d(TAG, "onCallBack1: " + map.toString());
                        String result = "";
                        try {
                            // The callback map is serialized as-is, e.g. {"code":"0"} becomes the
                            // JSON string sent to Lua; on failure an empty string is sent.
                            result = new JSONObject(map).toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, "onCallBack12: " + result);
                        GlobalUtils.commonToCallLua(key, result);
                    }
                };
            }
            platformPlugin.consumeGood(goodId);
        }
    }

    /**
     * 截图分享
     *
     * @param data
     */
    private void doScreenshotShare(final JSONObject data) {
        // Runs on the Lua thread, presumably so the capture sees the current frame. The actual
        // share window is opened later by the HANDLE_SCREENSHOT_FINISH message.
        GameActivity.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks a second share while one is in progress.
                    if (ShareScreenshotWindow.isShown) {
                        return;
                    }
                    // Set before capturing; the flag is cleared here only on the missing-file and
                    // exception paths, and stays set when the message is sent.
                    ShareScreenshotWindow.isShown = true;
                    ScreenShot.quickShotcut(0, 0, GlobalData.mWidth, GlobalData.mHeight);
                    String filePath = ScreenShot.saveBitmapAsFile(ScreenShot.bitmap, "tem.png");
                    File file = new File(filePath);
                    int sizeKb = 0;
                    boolean fileExists = file.exists();
                    if (fileExists) {
                        FileInputStream fis = new FileInputStream(file);
                        // available() is the remaining byte count of a fresh stream, so a
                        // 150,000-byte file gives 150000 / 1024 = 146 KB and keeps the screenshot.
                        sizeKb = fis.available() / 1024;
                    }
                    // a screenshot under 100 KB is replaced by the saved share image
                    if (fileExists && sizeKb < 100) {
                        File myCaptureFile = new File(SystemInfo.getOuterStoragePath() + "/mjShare/", "share.png");
                        if (myCaptureFile.exists()) {
                            ScreenShot.bitmap = BitmapFactory.decodeFile(myCaptureFile.getAbsolutePath());
                        } else {
                            ToastUtils.showToastFromSubThread(GameActivity.mActivity, "未知错误，请关闭重新尝试");
                            ShareScreenshotWindow.isShown = false;
                            return;
                        }
                    }
                    Message msg = GameActivity.getHandler().obtainMessage();
                    msg.what = Constants.HANDLE_SCREENSHOT_FINISH;
                    Bundle bundle = new Bundle();
                    // The screenshot message carries an empty key, so any reply from its handler
                    // is not tied to a Lua callback.
                    bundle.putString("key", "");
                    bundle.putString("data", data.toString());
                    msg.setData(bundle);
                    GameActivity.getHandler().sendMessage(msg);
                } catch (Exception e) {
                    ShareScreenshotWindow.isShown = false;
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 点击好友分享功能
     *
     * @param data
     */
    private void doShare(final JSONObject data) {
        // The popup must be created on the UI thread; type 2 selects the friend share window, with
        // the whole JSON request passed through.
        GameActivity.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PopupwindowManager.getInstance().showPopupWindow(GameActivity.mActivity,
                        2, null, data);
            }
        });
    }

    /**
     * Keeps the pay modes whose carrier matches the SIM type, and those with no carrier mapping.
     *
     * @param sdkPayModes pay modes supported by the SDK
     * @return pay modes usable with the current SIM
     */
    private Set<String> getCurSupportPayPmode(Set<String> sdkPayModes) {
        // Maps a pay mode to the SIM type it needs, as returned by CommonUtils.getSimType. Modes
        // absent from the map pass through whatever the SIM.
        HashMap<String, Integer> payModeMap = new HashMap<String, Integer>();
        payModeMap.put("218", 1);
        payModeMap.put("109", 2);
        payModeMap.put("217", 1);
        payModeMap.put("34", 3);
        payModeMap.put("282", 3);

        int simType = CommonUtils.getSimType(mActivity.getApplicationContext());
        Set<String> supportPayModeSet = new HashSet<String>();
        // Example with simType 1 and SDK modes {"218", "34", "500"}: "218" maps to 1 and is kept,
        // "34" maps to 3 and is dropped, "500" is unmapped and kept, giving {"218", "500"}.
        for (String payMode : sdkPayModes) {
            Integer requiredSimType = payModeMap.get(payMode);
            if (requiredSimType != null && requiredSimType == simType) {
                supportPayModeSet.add(payMode);
            } else if (requiredSimType == null) {
                supportPayModeSet.add(payMode);
            }
        }
        return supportPayModeSet;
    }

    /**
     * Lazily creates the single instance; the activity argument matters only on the first call.
     */
    public static LuaHandler getInstance(Activity activity) {
        if (instance == null) {
            instance = new LuaHandler(activity);
        }
        return instance;
    }

    /**
     * Reads the contacts once and replies with a JSON array of {"name", "number"} objects in the
     * order of getNameNumbers. Callers must already hold READ_CONTACTS.
     */
    private void getPhoneNumbersImpl(String key, String data) {
        try {
            // getAllNumbers fills PhoneUtils' list and map, which the two getters read back, so it
            // must run first.
            PhoneUtils.getInstance().getAllNumbers(mActivity);
            List<String> list = PhoneUtils.getInstance().getNameNumbers();
            HashMap<String, String> map = PhoneUtils.getInstance().getNameNumberMap();

            LogUtils.print("num : " + map.size() + ", map num:" + map.size());

            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                // The map is keyed by number; a number with no name yields a null value, and
                // JSONObject.put with null omits the "name" field.
                jsonObject.put("name", map.get(list.get(i)));
                jsonObject.put("number", list.get(i));
                jsonArray.put(jsonObject);
            }
            GlobalUtils.commonToCallLua(key, jsonArray.toString());
        } catch (JSONException e) {
            LogUtils.print("获取通讯录出现异常");
        } catch (Exception e) {
            LogUtils.print("获取通讯录出现异常");
        }
    }

    /**
     * Schedules a single notification from delayTime, title and content. Missing fields default to
     * 0 and empty strings.
     */
    private void handleLocalPushOnce(String data) {
        LogUtils.print("handleLocalPushOnce");
        try {
            JSONObject jsonObject = new JSONObject(data);
            int delayTime = jsonObject.optInt("delayTime");
            String title = jsonObject.optString("title");
            String content = jsonObject.optString("content");

            // A fresh manager is built here, unlike the repeating path in setLocalPush, which uses
            // LocalPushManager.getInstance.
            LocalPushManager manager = new LocalPushManager(GameActivity.mActivity);
            manager.startTimerTaskOnce(delayTime, title, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts installing a downloaded APK. When Game says the file must be copied out of
     * app-private storage, it is copied to the external path first, asking for storage permission
     * if needed.
     */
    private void installPackageImpl(final PackageDownload packageDownLoad) {
        if (Game.needCopyInstallFileToExternal()) {
            //沙盒目录路径
            final String srcPath = packageDownLoad.getSDPathDir() + File.separator + packageDownLoad.getFullName();
            if (Game.hasAndroidMExternalPermission()) {
                //复制到外部存储目录，防止沙盒目录安装不上apk
                DownloadManager.getInstance().addInstallPackage(packageDownLoad);
                String destApkPath = Game.getAndroidMExternalPath() + File.separator + packageDownLoad.getFullName();
                if (Game.copyFile(srcPath, destApkPath)) {
                    MarketPackageUtil.installPackage(mActivity, destApkPath);
                } else {
                    ToastUtils.showToast(mActivity, "安装出错");
                    // After a failed copy the download manager is resumed so its queue continues
                    // without this install.
                    DownloadManager.getInstance().onResume();
                }
            } else {
                PermissionsUtil.requestPermission(mActivity, new PermissionListener() {
                            @Override
                            public void permissionGranted(String[] permission) {
                                //复制到外部存储目录，防止沙盒目录安装不上apk
                                DownloadManager.getInstance().addInstallPackage(packageDownLoad);
                                String destApkPath = Game.getAndroidMExternalPath() + File.separator + packageDownLoad.getFullName();
                                if (Game.copyFile(srcPath, destApkPath)) {
                                    MarketPackageUtil.installPackage(mActivity, destApkPath);
                                } else {
                                    ToastUtils.showToast(mActivity, "安装出错");
                                    DownloadManager.getInstance().onResume();
                                }
                            }

                            @Override
                            public void permissionDenied(String[] permission) {
                                // Denial only shows a toast; no Lua reply is sent and nothing is
                                // registered as installing.
                                ToastUtils.showToast(mActivity, "安装需要读写权限");
                            }
                        }, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else {
            //记录正在安装的包名
            DownloadManager.getInstance().addInstallPackage(packageDownLoad);
            MarketPackageUtil.installPackage(mActivity, packageDownLoad.getSDPathDir() + File.separator
                    + packageDownLoad.getFullName());
        }
    }

    private void loadVideoAd(String key, String data) {
        GameActivity.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Loading is fire-and-forget; key and data are not used and nothing is reported to
                // Lua from here.
                AdManager.getInstance(GameActivity.mActivity).loadVideo();
            }
        });
    }

    private void loginOnSuccess(String key, String data) {
        Log.d(TAG, "loginOnSuccess: "+ key + "=>key: " + data);
        // Reports the player's entry to the GodSDK plugin. data must contain "playerId"; if
        // parsing fails, an empty id is still recorded.
        GodSDKPlugin platformPlugin = (GodSDKPlugin) PluginManager.getInstance().getPluginById(Constants.GODSDK_PLUGIN_ID);
        if (platformPlugin != null) {
            String playerId = "";
            try {
                JSONObject jsonObject = new JSONObject(data);
                playerId = jsonObject.getString("playerId");
            } catch (Exception e) {
                e.printStackTrace();
            }
            platformPlugin.recordEnterEvent(playerId);
        }
    }

    /**
     * Opens this app's system details screen, where the user can change permissions.
     */
    private void openPermissionSetting(final String key, String data) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                Log.d(TAG, "openPermissionSetting");
                Intent intent =new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.fromParts("package", Game.mActivity.getPackageName(), null);
                intent.setData(uri);
                // resolveActivity guards against devices with no activity for this intent, where
                // startActivity would throw ActivityNotFoundException.
                if (intent.resolveActivity(Game.mActivity.getPackageManager()) != null) {
                    Game.mActivity.startActivity(intent);
                }
            }
        });
    }

    /**
     * Expects {"bgMusic": name, "soundRes": [names]}. Music is loaded from the audio folder; each
     * effect path is taken from Sys entry android_audio_full_file, read right after the name is
     * written to android_audio_file.
     */
    private void preloadMusic(final String key, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // getString and getJSONArray throw on missing fields, which stops all further
            // preloads. A missing bgMusic therefore loads no effects either.
            String bgMusic = jsonObject.getString("bgMusic");
            AppSound.preloadMusic("audio" + File.separator + bgMusic);
            JSONArray arr = jsonObject.getJSONArray("soundRes");
            for (int i = 0; i < arr.length(); i++) {
                Sys.setString("android_audio_file", arr.getString(i));
                AppSound.preloadEffect(Sys.getString("android_audio_full_file"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the GodSDK plugin to check order info. data is ignored, and the answer comes
     * asynchronously through iQueryOrderInfo, which keeps the key of the call that installed it.
     */
    private void queryCheckOrderInfo(final String key, String data) {
        Log.d(TAG, "queryCheckOrderInfo: " + data + "=>key: " + key);
        GodSDKPlugin platformPlugin = (GodSDKPlugin) PluginManager.getInstance().getPluginById(Constants.GODSDK_PLUGIN_ID);
        if (platformPlugin != null) {
            if (platformPlugin.iQueryOrderInfo == null) {
                platformPlugin.iQueryOrderInfo = new BasePlatform.CommonCallBack() {
                    @Override
                    public void onCallBack(int retCode, Map<String, String> map) {
                        Log.d(TAG, "onCallBack: " + map.toString());
                        String result = "";
                        try {
                            result = new JSONObject(map).toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, "onCallBack2: " + result);
                        GlobalUtils.commonToCallLua(key, result);
                    }
                };
            }
            platformPlugin.checkOrderInfo();
        }
    }

    /**
     * Asks the GodSDK plugin for play info. The callback sends an empty string unless retCode is 0
     * and a map is present; the key is fixed by the first call, as in the other plugin queries.
     */
    private void queryPlayInfo(final String key, String data) {
        Log.d(TAG, "queryPlayInfo: "+ data + "=>key: " + key);
        GodSDKPlugin platformPlugin = (GodSDKPlugin) PluginManager.getInstance().getPluginById(Constants.GODSDK_PLUGIN_ID);
        if (platformPlugin != null) {
            if (platformPlugin.iQueryPlayInfo == null) {
                platformPlugin.iQueryPlayInfo = new BasePlatform.CommonCallBack() {
                    @Override
                    public void onCallBack(int retCode, Map<String, String> map) {
                        Log.d(TAG, "onCallBack: queryPlayInfo" + Integer.valueOf(retCode).toString() + (map == null ? " " : map.toString()));
                        String result = "";
                        if (retCode == 0 && map != null) {
                            try {
                                result = new JSONObject(map).toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        Log.d(TAG, "onCallBack: " + result + " => " + key);
                        GlobalUtils.commonToCallLua(key, result);
                    }
                };
            }
            platformPlugin.queryPlayInfo();
        }
    }

    /**
     * Second step of RequestCapture, run after camera permission. When Game requires the capture
     * file on external storage, storage permission is also needed before the capture message is
     * posted.
     */
    private void requestCaptureImpl(final String key, final String data) {
        if (Game.needCopyCaptureFileToExternal()) {
            if (Game.hasAndroidMExternalPermission()) {
                sendMessage(key, data, Constants.HANDLE_CAPTURE_IMAGE_CODE);
            } else {
                PermissionsUtil.requestPermission(mActivity, new PermissionListener() {
                            @Override
                            public void permissionGranted(String[] permission) {
                                sendMessage(key, data, Constants.HANDLE_CAPTURE_IMAGE_CODE);
                            }

                            @Override
                            public void permissionDenied(String[] permission) {
                                ToastUtils.showToast(mActivity, "需要读写权限");
                            }
                        }, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else {
            sendMessage(key, data, Constants.HANDLE_CAPTURE_IMAGE_CODE);
        }
    }

    /**
     * Common forwarder: wraps key and data with getBundleData and posts them to GameActivity's
     * handler, whose what code selects the action. The handler may run on another thread, so this
     * returns before the work is done.
     */
    private void sendMessage(String key, String data, int msgType) {
        Message msg = GameActivity.getHandler().obtainMessage();
        msg.what = msgType;

        msg.setData(getBundleData(key, data));

        GameActivity.getHandler().sendMessage(msg);
    }

    private void setFrame(final String key, String data) {
    }

    /**
     * data is passed raw, not as JSON, as the ad scene name.
     */
    private void showVideoAd(String key, String data) {
        final String scene = data;
        GameActivity.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance(GameActivity.mActivity).showVideo(scene);
            }
        });
    }

    private void testDDD() {
        JSONObject json = new JSONObject();
        try {
            json.put("t", 4);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Gathers device identifiers and replies with JSON holding simType, mac, imei, imsi, phone and
     * hasWechat ("1" or "0"). As a side effect it also stores imei, mac and imsi in GlobalData,
     * which native_getSupportPayConfig later reads.
     */
    private void updateIDSImpl(final String key) {
        Context context = mActivity.getApplicationContext();
        TreeMap<String, Object> infoValues = new TreeMap<String, Object>();

        GlobalData.imei = CommonUtils.getMachineId(context);
        GlobalData.mac = NetworkUtils.getMac(context);
        GlobalData.imsi = CommonUtils.getImsi(context);
        infoValues.put("simType", CommonUtils.getSimType(context));
        infoValues.put("mac", GlobalData.mac);
        infoValues.put("imei", GlobalData.imei);
        infoValues.put("imsi", GlobalData.imsi);
        infoValues.put("phone", CommonUtils.getPhoneNumber(context));
        //1为安装  0为不安装
        boolean wechatInstalled = MarketPackageUtil.isExistPackage(mActivity, "com.tencent.mm");
        infoValues.put("hasWechat", wechatInstalled ? "1" : "0");
        // The machine id is also stored in Dict table android_app_info under device_id for other
        // code to read.
        Dict.setString("android_app_info", "device_id", GlobalData.imei);
        JSONObject jsonObject = new JSONObject(infoValues);
        Log.d(TAG, "updateIDSImpl: " + jsonObject.toString());

        GlobalUtils.commonToCallLua(key, jsonObject.toString());
    }

    public void BackKey(String key, String data) {
    }

    /**
     * Clears the download cache and the downloaded-image folder, then writes the freed image size
     * in KB to key + "_result".
     */
    public void CleanData(String key, String data) {
        String downloadPath = Game.getAndroidMExternalPath();
        if (!TextUtils.isEmpty(downloadPath)) {
            DataCleanManager.cleanCustomCache(downloadPath);
        }
        // The in-memory image map is cleared together with the files so it does not point at
        // deleted images.
        GlobalData.imageDownloadMap.clear();
        long imageSize = 0;
        String externalStorage = SystemInfo.getOuterStoragePath();
        File imageDownLoadDir = new File(externalStorage + "/." + GlobalData.packageName + "/images");
        File[] imageFiles = imageDownLoadDir.listFiles();
        if (imageFiles != null) {
            for (int i = 0; i < imageFiles.length; ++i) {
                File imageFile = imageFiles[i];
                // Sizes are summed before deletion: for example, three 2048-byte files give 6144
                // bytes, so cleanResult is 6.
                imageSize += imageFile.length();
            }
        }
        long cleanResult = imageSize / 1024;
        DataCleanManager.cleanCustomCache(externalStorage + "/." + GlobalData.packageName + "/images");
        try {
            JSONObject jsonObject = new JSONObject(data);
            // debug defaults to "1", so the extra folder is removed unless Lua passes "0". A
            // non-numeric value throws, and then no result is written.
            int debug = Integer.parseInt(jsonObject.optString("debug", "1"));
            if (debug != 0) {
                //清理单独保存的res, mp4等文件夹
                DataCleanManager.deleteFolderAndFiles(DownloadManager.getInstance().getSDPathDir(DownloadType.MAP4));
            }
            Dict.setString(key, key + "_result", "" + cleanResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The DownloadImageFile constructor does the work and reports under key; the object itself is
     * not kept.
     */
    public void DownLoadImage(String key, String data) {
        new DownloadImageFile(data, key);
    }

    /**
     * Reads the resource list and starts one resource download. Each "result" entry has a type and
     * a url; tips is required, and resVer defaults to "1.4.2".
     */
    public void DownloadRes(String key, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            GlobalData.resVer = jsonObject.optString("resVer", "1.4.2");
            int wifi = jsonObject.optInt("wifi");
            jsonObject.optInt("is_repeat");
            GlobalData.tips = jsonObject.getInt("tips");
            JSONArray result = jsonObject.getJSONArray("result");
            for (int i = 0; i < result.length(); i++) {
                JSONObject downResult = result.getJSONObject(i);
                int type = downResult.getInt("type");
                String url = downResult.getString("url");
                // A type whose download result is already 3 keeps its state and url; every other
                // listed type is reset to 0 with the new url before a type is chosen.
                if (DownloadManager.getInstance().getDownloadResult(type) != 3) {
                    DownloadManager.getInstance().setDownloadResult(type, 0);
                    DownloadManager.getInstance().setDownloadUrl(type, url);
                }
            }
            // wifi == 1: only download when the proxy type is 2
            if (wifi == 1) {
                if (NetworkUtils.getMProxyType(mActivity) == 2) {
                    // getDownloadResType picks the type to fetch from the states just set; 0 means
                    // there is nothing to download.
                    int downLoadType = DownloadManager.getInstance().getDownloadResType();
                    if (downLoadType != 0) {
                        DownloadManager.getInstance().downloadRes(key, downLoadType);
                    }
                }
            } else {
                int downLoadType = DownloadManager.getInstance().getDownloadResType();
                if (downLoadType != 0) {
                    DownloadManager.getInstance().downloadRes(key, downLoadType);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the in-game flag set by GameStart; other code reads GlobalData.isInGame.
     */
    public void GameOver() {
        GlobalData.isInGame = false;
    }

    /**
     * 游戏中分享
     * The share description (data) travels under the message's "key" and the key under its
     * "data", the way AppHandler.gameShare reads them.
     */
    public void GameShare(String key, String data) {
        sendMessage(data, key, Constants.HANDLER_GAME_SHARE);
    }

    public void GameStart() {
        GlobalData.isInGame = true;
    }

    /**
     * Synchronous: the id is in Dict when this returns, under key + "_result".
     */
    public void GetPhoneMachineId(String key, String data) {
        String machineid = CommonUtils.getMachineId(mActivity);
        Dict.setString(key, key + "_result", machineid);
    }

    public void GetPhoneNetIp(String key, String data) {
        String ip = NetworkUtils.getPhoneNetIp();
        Dict.setString(key, key + "_result", ip);
    }

    public void HomeKey(String key, String data) {
    }

    /**
     * 下载文件
     */
    public void HttpDownAddReadFile(String key, String data) {
        try {
            JSONObject paramsInfo = new JSONObject(data);
            int requestID = paramsInfo.optInt("requestID", 0);
            String requestUrl = paramsInfo.optString("requestUrl");
            int timeout = paramsInfo.optInt("timeout", 0);
            new DownAddReadFile(requestID, requestUrl, timeout).Execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Preloads audio on a ThreadTask background thread, then replies {"status":1} on the UI
     * thread.
     */
    public void LoadSoundRes(final String key, final String allSound) {
        ThreadTask.start(mActivity, "", false, new OnThreadTask() {
            @Override
            public void onThreadRun() {
                // preloadMusic catches its own JSON errors, so the reply is still status 1 even
                // when nothing was loaded.
                preloadMusic(key, allSound);
            }

            @Override
            public void onAfterUIRun() {
                JSONObject responseData = new JSONObject();
                try {
                    responseData.put("status", 1);
                    GlobalUtils.commonToCallLua(key, responseData.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onUIBackPressed() {
            }
        });
    }

    /**
     * The methods from here down to UserServrice that only call sendMessage hand their request
     * unchanged to GameActivity's handler.
     */
    public void MutiExit(String key, String data) {
        sendMessage(key, data, Constants.HANDLE_MUTI_EXIT);
    }

    public void MutiHideSprite(String key, String data) {
        sendMessage(key, data, Constants.HANDLE_HIDE_SPRITE);
    }

    public void MutiLogin(String key, String data) {
        Log.d("","");
        sendMessage(key, data, Constants.HANDLE_MUTI_LOGIN);
    }

    public void MutiPay(String key, String data) {
        sendMessage(key, data, Constants.HANDLE_MUTI_PAY);
    }

    public void MutiShowSprite(String key, String data) {
        sendMessage(key, data, Constants.HANDLE_SHOW_SPRITE);
    }

    public void ReportLuaError(String key, String data) {
        sendMessage(key, data, Constants.HANDLE_REPORT_ERROR_ACTIVE);
    }

    /**
     * Shows a rationale alert and asks for CAMERA first; requestCaptureImpl runs only after that.
     */
    public void RequestCapture(String key, String data) {
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    requestCaptureImpl(key, data);
                }
            };
            Game.alertBeforePermissionRequest("需要摄像头权限，开启即可拍摄照片", "摄像头权限被禁用，暂时无法使用此功能",
                    run, Manifest.permission.CAMERA);
    }

    public void RequestGallery(String key, String data) {
        sendMessage(key, data, Constants.HANDLE_ACTIVITY_IMAGE_CODE);
    }

    /**
     * Records the feedback image path, then lets SaveImage process the request. UpLoadFeed later
     * uploads from GlobalData.feedImagePath, so this call must come first.
     */
    public void SelectImage(String key, String data) {
        String filename;
        try {
            JSONObject jsonObject = new JSONObject(data);
            filename = jsonObject.getString("ImageName");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String filePath = DownloadManager.getInstance().getImagesPath() + File.separator;
        // The path is the images directory plus ImageName plus ".png", e.g. ImageName "fb1" gives
        // <images>/fb1.png.
        GlobalData.feedImagePath = filePath + filename + ".png";
        SaveImage.getInstance().setContext(mActivity);
        SaveImage.getInstance().feedbackJson(data, filePath, key);
    }

    /**
     * 分享：t 不大于 3 时弹出分享窗口，否则截图分享
     */
    public void ShareDataInfo(String key, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int t = jsonObject.optInt("t");
            if (t <= 3) {
                doShare(jsonObject);
            } else {
                doScreenshotShare(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void StartActivty(String key, String data) {
        sendMessage(key, data, Constants.HANDLE_START_ACTIVITY);
    }

    /**
     * 自定义 Umeng 统计事件
     *
     * @param key
     * @param data
     */
    public void UmengCalEvent1(String key, String data) {
        // Sends an analytics event with a single key/value attribute taken from id, key and value;
        // empty strings stand in for missing fields.
        try {
            JSONObject jsonObject = new JSONObject(data);
            String eventId = jsonObject.optString("id");
            String value = jsonObject.optString("value");
            String valkey = jsonObject.optString("key");
            HashMap<String, String> kvMaps = new HashMap<String, String>();
            kvMaps.put(valkey, value);
            BasePlugin platPlugin = PluginManager.getInstance().getPluginById(Constants.UMENG_PLUGIN_ID);
            if (platPlugin != null) {
                platPlugin.UmengOnEvent1(eventId, kvMaps);
            }
            // After the analytics call, showSprite is called on the plugin registered under
            // BUGLY_PLUGIN_ID.
            PluginManager.getInstance().getPluginById(Constants.BUGLY_PLUGIN_ID).showSprite();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 自定义 Umeng 统计事件
     *
     * @param key
     * @param data
     */
    public void UmengCalEvent2(String key, String data) {
        // Sends an analytics event carrying only a single label, taken from "key"; the event is
        // skipped when the analytics plugin is absent.
        try {
            JSONObject jsonObject = new JSONObject(data);
            String eventId = jsonObject.optString("id");
            String valkey = jsonObject.optString("key");
            BasePlugin platPlugin = PluginManager.getInstance().getPluginById(Constants.UMENG_PLUGIN_ID);
            if (platPlugin != null) {
                platPlugin.UmengOnEvent2(eventId, valkey);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void UmengError(String key, String data) {
        sendMessage(key, data, Constants.HANDLE_REPORT_ERROR);
    }

    /**
     * Only JSONException is caught here; anything else thrown by the plugin leaves the method.
     */
    public void UmengStatistics(String key, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String eventId = jsonObject.optString("eventId");
            BasePlugin platPlugin = PluginManager.getInstance().getPluginById(Constants.UMENG_PLUGIN_ID);
            if (platPlugin != null) {
                platPlugin.UmengStatistics(eventId);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uploads feedback: "Url" and the "Api" object are required. The bitmap comes from
     * myScreenshot.png in the images folder, and the path comes from the value SelectImage stored.
     */
    public void UpLoadFeed(String key, String data) {
        String url;
        String apiParams;
        try {
            JSONObject jsonObject = new JSONObject(data);
            url = jsonObject.getString("Url");
            apiParams = jsonObject.getJSONObject("Api").toString();

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String filePath = DownloadManager.getInstance().getImagesPath() + File.separator;
        LogUtils.print(filePath + "/myScreenshot.png");
        // BitmapFactory.decodeFile returns null when the file is missing or unreadable, and that
        // null is passed on to uploadPhoto.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath + "myScreenshot.png");
        UploadImage.uploadPhoto(mActivity, bitmap, GlobalData.feedImagePath, apiParams, url, key);
    }

    public void UpLoadImage(String key, String data) {
        SaveImage.getInstance().setContext(mActivity);
        SaveImage.getInstance().uploadImgJson(data, DownloadManager.getInstance().getImagesPath() + File.separator, key);
    }

    public void UserServrice(String key, String data) {
        sendMessage(key, data, Constants.HANDLE_USER_SERVICE);
    }

    public void callPhone(String key, String data) {
        sendMessage(key, data, Constants.HANDLE_CALL_PHONE);
    }

    public void checkSettingPermission(final String key, String data) {
        Game.checkSettingPermission(key, data);
    }

    /**
     * Replies with QRStatus-style flags {"QQState", "wechatState"}, each 1 or 0, from whether the
     * two packages are installed.
     */
    public void checkWechatInstalled(String key, String data) {
        try {
            int qqState = 0;
            if (MarketPackageUtil.isExistPackage(mActivity, "com.tencent.mobileqq")) {
                qqState = 1;
            } else {
                qqState = 0;
            }
            int wechatState = 0;
            boolean isWxInstalled = MarketPackageUtil.isExistPackage(mActivity, "com.tencent.mm");
            // When the package check fails, the GodSDK plugin's own detection gets a second chance
            // before wechatState is set to 0.
            if (!isWxInstalled) {
                BasePlugin wxPlugin = PluginManager.getInstance().getPluginById(Constants.GODSDK_PLUGIN_ID);
                if (wxPlugin != null) {
                    isWxInstalled = wxPlugin.isWxInstalled();
                }
                if (isWxInstalled) {
                    wechatState = 1;
                } else {
                    wechatState = 0;
                }
            } else {
                wechatState = 1;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("QQState", qqState);
            jsonObject.put("wechatState", wechatState);
            GlobalUtils.commonToCallLua(key, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeService(String key, String data) {
        sendMessage(key, data, Constants.HANDLE_CLOSE_USER_SERVICE);
    }

    public void closeStartScreen(String key, String data) {
        sendMessage(key, data, Constants.HANDLE_CLOSE_START_SCREEN);
    }

    public void closeWebview(String key, String data) {
        // data is replaced by null; only the key reaches the handler.
        sendMessage(key, null, Constants.HANDLE_CLOSE_WEBVIEW);
    }

    /**
     * Gzips "content" and Base64-encodes it, writing {"flag", "result"} to key + "_result". Base64
     * output is ASCII, so the default outCharset of ISO-8859-1 maps each byte to one character.
     */
    public void compressString(final String key, String data) {
        boolean result = false;
        try {
            JSONObject params = new JSONObject(data);
            String strContent = params.getString("content");
            String srcCharset = params.optString("srcCharset", "utf-8");
            String outCharset = params.optString("outCharset", "ISO-8859-1");

            byte[] content = GZUtil.zipString(strContent, srcCharset, outCharset);
            // Base64.DEFAULT wraps lines every 76 characters and ends with a newline, so the
            // result string contains line breaks.
            data = new String(Base64.encode(content, Base64.DEFAULT), outCharset);
            result = true;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String resStr = "";
        try {
            JSONObject resObj = new JSONObject();
            resObj.put("flag", result ? 1 : 0);
            // On failure, flag is 0 and result holds the unchanged input string, because data is
            // only reassigned on success.
            resObj.put("result", data);
            resStr = resObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Dict.setString(key, key + "_result", resStr);
    }

    /**
     * A missing "message" copies an empty string to the clipboard.
     */
    public void copyClipBoard(String key, String data) {
        try {
            JSONObject object = new JSONObject(data);
            String message = object.optString("message");

            GlobalUtils.setClipBoardText(mActivity, message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders "url" as a QR image in the images folder and replies with the request object, to
     * which it adds result, path and name.
     */
    public void createQr(final String key, String data) {
        try {
            JSONObject object = new JSONObject(data);
            String url = object.optString("url");
            int result = 0;
            Bitmap resultBitmap = QRUtils.getInstance().createBitmap(url, 0, 0);
            String folder = DownloadManager.getInstance().getImagesPath() + File.separator;
            // The file name is the MD5 of the url, so the same url always maps to the same file
            // and overwrites it.
            String fileName = MD5Utils.createMD5(url);
            if (SDTools.saveBitmap(folder, fileName, resultBitmap)) {
                result = 1;
                object.put("path", folder + fileName + ".png");
                object.put("name", fileName);
                object.put("result", result);
            } else {
                result = 0;
                object.put("result", result);
            }
            GlobalUtils.commonToCallLua(key, object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Both "name" and "url" are required. DownloadManager runs the download and reports progress
     * under key.
     */
    public void downloadPackage(String key, String data) {
        PackageDownload packageDownLoad;
        try {
            JSONObject object = new JSONObject(data);
            packageDownLoad = new PackageDownload();
            packageDownLoad.setResName(object.getString("name"));
            packageDownLoad.setUrl(object.getString("url"));
            DownloadManager.getInstance().downloadPackage(key, packageDownLoad);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads contacts right away when READ_CONTACTS is held, otherwise asks first. On denial only a
     * toast is shown and Lua gets no reply.
     */
    public void getAllPhoneNumbers(final String key, final String data) {
        if (PermissionsUtil.hasPermission(mActivity, Manifest.permission.READ_CONTACTS)) {
            getPhoneNumbersImpl(key, data);
        } else {
            PermissionsUtil.requestPermission(mActivity, new PermissionListener() {
                        @Override
                        public void permissionGranted(String[] permission) {
                            getPhoneNumbersImpl(key, data);
                        }

                        @Override
                        public void permissionDenied(String[] permission) {
                            ToastUtils.showToast(mActivity, "通讯录授权拒绝");
                        }
                    },
                    Manifest.permission.READ_CONTACTS);
        }
    }

    /**
     * 获取APK最后一次更新时间
     */
    public long getApkUpdateTime(Context context) {
        ZipFile zf = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo;
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            zf = new ZipFile(packageInfo.applicationInfo.sourceDir);
            ZipEntry ze = zf.getEntry("META-INF/MANIFEST.MF");
            if (ze != null) {
                return ze.getTime();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // finally closes the zip on every path, including the early return with the entry
            // time.
            if (zf != null) {
                try {
                    zf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * Builds the Bundle read by GameActivity's handler; the "key" and "data" names must match what
     * it reads.
     */
    public Bundle getBundleData(String key, String data) {
        Bundle bundle = new Bundle();
        bundle.putString("key", key);
        bundle.putString("data", data);
        return bundle;
    }

    /**
     * Writes a package's status code to key + "_result", checking in turn: installed, then file on
     * disk (downloading or waiting to install), then no download record.
     */
    public void getDownloadPackageStatus(String key, String data) {
        try {
            JSONObject object = new JSONObject(data);
            String name = object.getString("name");
            PackageDownload packageDownLoad = new PackageDownload();
            packageDownLoad.setResName(name);
            PackageDownload downloadPackage = DownloadManager.getInstance().getPackageDownload(name);
            // Default 1 remains when no file exists but DownloadManager still holds a record for
            // the name, for example a download that has not written its file yet.
            int result = 1;
            boolean isInstall = MarketPackageUtil.isExistPackage(mActivity, name); // 安装包是否安装
            if (isInstall) {
                result = PackageStatusType.INSTALLED.getValue();
            } else if (packageDownLoad.isExist()) { // 已下载
                if (downloadPackage != null && downloadPackage.isLoading()) {
                    result = PackageStatusType.DOWNLOADING.getValue();
                } else {
                    result = PackageStatusType.NO_INSTALL.getValue();
                }
            } else if (downloadPackage == null) { // 未下载
                result = PackageStatusType.NO_DOWNLOAD.getValue();
            }
            Dict.setString(key, key + "_result", String.valueOf(result));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes app, build and device info as one JSON object to key + "_result". mac, imei, imsi and
     * phone are blank and simType 0 here; updateIDS supplies the real values later.
     */
    public void getInitValue(String key, String data) {
        Context context = mActivity.getApplicationContext();
        TreeMap<String, Object> infoValues = new TreeMap<String, Object>();

        infoValues.put("isTest", GlobalData.isTest ? 1 : 0);
        infoValues.put("appid", GlobalData.appid);
        infoValues.put("appkey", GlobalData.appkey);
        infoValues.put("old_appid", GlobalData.old_appid);
        infoValues.put("old_appkey", GlobalData.old_appkey);
        infoValues.put("api", GlobalData.api);
        infoValues.put("mac", "");
        infoValues.put("isSdCard", GlobalData.isSdCard);
        infoValues.put("simType", 0);
        // Example: product "foo" and model "bar" give "foo:bar"; a null model gives "foo:".
        infoValues.put("model_name", Build.PRODUCT + ":" + (CommonUtils.getModel() == null ? "" : CommonUtils.getModel()));
        infoValues.put("imei", "");
        infoValues.put("hasWechat", "0");
        String gameName = CommonUtils.getAppName(mActivity);
        GlobalData.gameName = gameName;
        infoValues.put("appname", GlobalData.gameName);
        infoValues.put("imsi", "");
        infoValues.put("phone", "");
        infoValues.put("os", CommonUtils.getVersion() == null ? "" : CommonUtils.getVersion());
        infoValues.put("versionName", GlobalData.versionName);
        infoValues.put("versionCode", GlobalData.versionCode);
        infoValues.put("net", CommonUtils.getNetWorkType(context) == null
                ? "" : CommonUtils.getNetWorkType(context));
        // Screen size as width*height, e.g. 1080*1920, from the values in GlobalData.
        infoValues.put("screenPixel",
                String.valueOf(GlobalData.mWidth) + "*" +
                String.valueOf(GlobalData.mHeight));
        String currentCpuFreq = CommonUtils.getCurrentCpuFreq();
        String maxCpuFreq = CommonUtils.getMaxCpuFreq();
        String minCpuFreq = CommonUtils.getMinCpuFreq();

        // getRomMemroy is called twice; index 0 is used as totalMemory and index 1 as romMemory.
        String totalMemory = "" + CommonUtils.getRomMemroy()[0];
        String romMemory = "" + CommonUtils.getRomMemroy()[1];

        infoValues.put("currentCpuFreq", currentCpuFreq == null ? "" : currentCpuFreq);//当前CPU
        infoValues.put("totalMemory", totalMemory == null ? "" : totalMemory);
        infoValues.put("maxCpuFreq", maxCpuFreq == null ? "" : maxCpuFreq);
        infoValues.put("minCpuFreq", minCpuFreq == null ? "" : minCpuFreq);
        infoValues.put("romMemory", romMemory == null ? "" : romMemory);
        infoValues.put("ramTotalMemory", CommonUtils.getTotalMemory(mActivity));
        infoValues.put("isMiUISystem", SetMiuiPermission.isMIUI() ? "1" : "0");

        infoValues.put("platform_type", GlobalData.platformTag);
        LogUtils.print("cur platform id:" + GlobalData.platformTag);
        infoValues.put("type", GlobalData.type);
        infoValues.put("fid", GlobalData.fid);
        infoValues.put("matchType", GlobalData.matchType);
        infoValues.put("level", GlobalData.level);
        // codeTime is the manifest-entry time from getApkUpdateTime, 0 when unreadable.
        infoValues.put("codeTime", getApkUpdateTime(mActivity));
        infoValues.put("notchHeight", NotchUtils.getNotchHeight(mActivity));
        JSONObject jsonObject = new JSONObject(infoValues);
        Log.e("dev", key + "_result" + ":" + jsonObject.toString());
        Dict.setString(key, key + "_result", jsonObject.toString());
    }

    /**
     * Counts the app markets usable for rating and writes the count as an int to key + "_result";
     * a toast is shown when it is 0.
     */
    public void getMarketNum(String key, String data) {
        // use the platform's market list if it has one, otherwise all installed markets
        BasePlugin basePlugin = PluginManager.getInstance().getPlatformPlugin(PluginManager.getInstance().getPlatformId());
        int num = 0;
        if (basePlugin.getMarketNameList().size() == 0) {
            num = MarketPackageUtil.queryInstalledMarketPkgs(mActivity).size();
        } else {
            num = MarketPackageUtil.filterInstalledPkgs(mActivity, basePlugin.getMarketNameList()).size();
        }
        if (num == 0) {
            ToastUtils.showToastFromSubThread(mActivity, "没有安装相关应用市场，无法评价");
        }
        LogUtils.print("market num : " + num);
        Dict.setInt(key, key + "_result", num);
    }

    public void getNetAvailable(String key, String data) {
        boolean netIsAvalible = NetworkUtils.isNetworkAvailable(mActivity);
        Dict.setInt(key, key + "_result", netIsAvalible ? 1 : 0);
    }

    public IResultListener getResultListener() {
        return resultListener;
    }

    /**
     * style "1" opens the first package and "2" the second; any other number does nothing. A
     * non-numeric style throws NumberFormatException, which is not caught here.
     */
    public void goToQQOrWechat(String key, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String style = jsonObject.optString("style");
            if (Integer.parseInt(style) == 1) {
                MarketPackageUtil.openPackage(mActivity, "com.tencent.mobileqq");
            } else if (Integer.parseInt(style) == 2) {
                MarketPackageUtil.openPackage(mActivity, "com.tencent.mm");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void gotoMiuiSmsSettingPage(String key, String data) {
        SetMiuiPermission.jumpToPermissionSettings(mActivity);
    }

    /**
     * Entry point from Lua: finds a method named key that takes (String, String), searching up to
     * Object, and invokes it with the same key and data. Because the lookup runs inside this
     * class, private handlers such as consumeGood are reachable too; methods with other
     * parameters, like GameOver, are not.
     */
    public void handleLuaEvent(String key, String data) {
        Method func = null;
        // look up a (String, String) method named key in this class and its superclasses
        Class<?> reflectClass = this.getClass();
        while (reflectClass != Object.class) {
            try {
                func = reflectClass.getDeclaredMethod(key, String.class, String.class);
                break;
            } catch (NoSuchMethodException e) {
                reflectClass = reflectClass.getSuperclass();
            }
        }
        if (func != null) {
            try {
                // Exceptions thrown inside a handler arrive wrapped in InvocationTargetException
                // and are only printed; Lua receives nothing for that call.
                func.invoke(this, key, data);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else {
            LogUtils.d("mahjong", "没有找到可调用的java方法：" + key);
        }
    }

    /**
     * HotUpdate takes over the whole request, including replies under key.
     */
    public void hotUpdate(String key, String data) {
        new HotUpdate().updatePackage(key, data);
    }

    public void initConfig(String key, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A missing smsLimitTime sets the limit to 0.
            int smsLimitTime = jsonObject.optInt("smsLimitTime");
            GlobalData.SMS_LIMIT_TIME = smsLimitTime;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void initWebView(String key, String data) {
        sendMessage(key, data, Constants.HANDLE_INIT_WEB_VIEW);
    }

    /**
     * Replies {"name", "result": 2} when the package is already installed and 3 when no downloaded
     * file exists. Otherwise it starts the install, which sends no reply from here.
     */
    public void installPackage(String key, String data) {
        PackageDownload packageDownLoad;
        try {
            JSONObject object = new JSONObject(data);
            final String name = object.getString("name");
            packageDownLoad = new PackageDownload();
            packageDownLoad.setResName(name);

            JSONObject jsonResult = new JSONObject();
            jsonResult.put("name", name);
            if (MarketPackageUtil.isExistPackage(mActivity, name)) {    //安装包是否安装
                jsonResult.put("result", 2); // 如果安装则返回2
                GlobalUtils.commonToCallLua(key, jsonResult.toString());
            } else if (!packageDownLoad.isExist()) { //安装包是否存在
                jsonResult.put("result", 3);//安装包不存则返回3
                GlobalUtils.commonToCallLua(key, jsonResult.toString());
            } else if (packageDownLoad.isExist()) { //是否已下载
                installPackageImpl(packageDownLoad);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes 1 or 0 from SDTools.imageIsExist as an int to key + "_result"; any parse failure
     * leaves 0.
     */
    public void isFileExist(String key, String data) {
        int exists = 0;
        try {
            JSONObject object = new JSONObject(data);
            String path = object.getString("path");
            String folder = object.getString("folder");
            exists = SDTools.imageIsExist(folder, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Dict.setInt(key, key + "_result", exists);
    }

    /**
     * Writes "1" when the resource of the given type, version and count is present. Otherwise it
     * deletes that type's directory and writes "0", so the next DownloadRes starts clean.
     */
    public void isResDownloaded(String key, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int type = jsonObject.optInt("type");
            String resVer = jsonObject.optString("resVer");
            int resNum = jsonObject.optInt("resNum");
            boolean fileIsExist = DownloadManager.getInstance().isExist(type, resVer, resNum);
            //目录文件不正确，删除该目录
            if (!fileIsExist) {
                DownloadManager.getInstance().deleteFileByType(type);
            }
            int result = fileIsExist ? 1 : 0;
            Dict.setString(key, key + "_result", result + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the store page for this app in the first installed market from the platform's list, or
     * with an empty market name when none is installed.
     */
    public void launchMarket(String key, String data) {
        BasePlugin basePlugin = PluginManager.getInstance().getPlatformPlugin(PluginManager.getInstance().getPlatformId());
        ArrayList<String> installPackageList = MarketPackageUtil.filterInstalledPkgs(mActivity, basePlugin.getMarketNameList());
        if (installPackageList.size() != 0) {
            String marketName = installPackageList.get(0);
            MarketPackageUtil.launchMarketApp(mActivity, GlobalData.packageName, marketName);
        } else {
            MarketPackageUtil.launchMarketApp(mActivity, GlobalData.packageName, "");
        }
    }

    public void logoutPlatform(String key, String data) {
        sendMessage(key, data, Constants.HANDLE_MUTI_LOGOUT);
    }

    /**
     * A true flag notifies CallLuaObservable observers before GlobalData.luaVMStarted is updated,
     * so observers reading the field during notification still see the old value.
     */
    public void luaVMStart(String key, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            boolean flag = jsonObject.optBoolean("flag", false);
            if (flag) {
                CallLuaObservable.getInstance().notifyObservers();
            }
            GlobalData.luaVMStarted = flag;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes {"id":{"sid":"7"},"payInfo":[{"pmode":...}]} to key + "_result", listing the SDK's
     * pay modes that match the SIM type. The order follows HashSet iteration and is not fixed.
     */
    public void native_getSupportPayConfig(String key, String data) {
        Set<String> paymodeSet = GodSDKIAP.getInstance().getSupportingPmodes();
        Log.d(TAG, "pmodes=" + paymodeSet.toString());
        Set<String> curSupportPayPmode = getCurSupportPayPmode(paymodeSet);

        JSONObject jsonObject = new JSONObject();
        JSONArray paymodes = new JSONArray();

        JSONObject js = new JSONObject();
        try {
            js.put("sid", "7");
            jsonObject.put("id", js);

            for (String pmode : curSupportPayPmode) {
                JSONObject res = new JSONObject();
                res.put("pmode", pmode);
                // These two modes also carry device and app fields. mac and imei come from
                // GlobalData, so they are only filled once updateIDS has run.
                if (pmode.equals("109") || pmode.equals("437")) {
                    res.put("mac", GlobalData.mac);
                    res.put("imei", GlobalData.imei);
                    res.put("appversion", GlobalData.versionName);
                    res.put("appname", CommonUtils.getAppName(mActivity));
                }
                paymodes.put(res);
            }
            jsonObject.put("payInfo", paymodes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "jsonObject=" + jsonObject);
        LogUtils.i("mahjong", jsonObject.toString());
        Dict.setString(key, key + "_result", jsonObject.toString());
    }

    public void native_printJson(String key, String data) {
        LogUtils.e("mahjong", "key:" + key + ", data:" + data);
    }

    public void native_reportMid(String key, String data) {
        sendMessage(key, data, Constants.HANDLE_REPORT_MID);
    }

    public void native_submitRoleData(String key, String data) {
        sendMessage(key, data, Constants.HANDLE_SUBMIT_ROLE_DATA);
    }

    public void openGlNotSupport(String key, String data) {
        sendMessage(key, data, Constants.HANDLE_OPENGL_NOT_SUPPORT);
    }

    /**
     * Writes the request object with result 0 (not installed) or 1 to key + "_result". For 1 the
     * Dict write happens before the package is launched.
     */
    public void openPackage(String key, String data) {
        try {
            JSONObject object = new JSONObject(data);
            String name = object.getString("name");
            if (!MarketPackageUtil.isExistPackage(mActivity, name)) {
                object.put("result", 0);
                Dict.setString(key, key + "_result", object.toString());
            } else {
                object.put("result", 1);
                Dict.setString(key, key + "_result", object.toString());
                MarketPackageUtil.openPackage(mActivity, name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openStartScreen(String key, String data) {
        sendMessage(key, data, Constants.HANDLE_OPEN_START_SCREEN);
    }

    public void openWebview(String key, String data) {
        sendMessage(key, data, Constants.HANDLE_OPEN_WEBVIEW);
    }

    public void qqAddGroup(String key, String data) {
        sendMessage(key, data, Constants.HANDLE_QQ_ADD_GROUP);
    }

    /**
     * Encodes "url" as a QR bitmap and saves it under the storage_user_images path with the MD5 of
     * the url as file name. Lua gets {"filename"} only when the save succeeds.
     */
    public void saveCertificateImg(String key, String data) {
        try {
            JSONObject object = new JSONObject(data);
            String certNum = object.optString("url");
            object.optString("title");
            object.optString("content");
            object.optString("username");
            Bitmap bitmap = QRUtils.getInstance().createQr(certNum);
            String fileName = MD5Utils.createMD5(certNum);

            LogUtils.print("hehe:" + fileName);
            if (SDTools.saveBitmap(Sys.getString("storage_user_images"), fileName, bitmap)) {
                JSONObject filenameJson = new JSONObject();
                filenameJson.put("filename", fileName);
                GlobalUtils.commonToCallLua(key, filenameJson.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册本地通知
     */
    public void setLocalPush(String key, String data) {
        try {
            JSONObject object = new JSONObject(data);
            // once == 1 diverts to handleLocalPushOnce and skips the repeating registration below.
            int once = object.optInt("once");
            if (once == 1) {
                handleLocalPushOnce(data);
                return;
            }
            int isRegister = object.optInt("isRegister");
            long mTime = object.optLong("mtime", 0);
            int mId = object.optInt("mid", 0);
            LocalPushManager manager = LocalPushManager.getInstance(GameActivity.mActivity);
            // mtime is multiplied by 1000 next to System.currentTimeMillis, so mtime 60 becomes
            // 60000.
            manager.addPush(mId, isRegister, mTime * 1000, System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMiuiSettingWndShowed(String key, String data) {
        SetMiuiPermission.setTodayShowed(mActivity);
    }

    /**
     * Shares a message through the share type chosen by "style"; title defaults to the app name.
     * Only JSONException is caught, so a non-numeric style escapes as NumberFormatException.
     */
    public void shareOnlyMessage(String key, String data) {
        try {
            ShareSysListener.shareWeChat(null, null, getResultListener());
            JSONObject object = new JSONObject(data);
            int style = Integer.parseInt(object.optString("style"));
            String message = object.optString("message");
            String bitMapPath = object.optString("logo");
            String url = object.optString("url");
            String title = object.optString("title", CommonUtils.getAppName(mActivity));
            BaseShare baseShare = null;
            // map the Lua share style to the share window type; 5 sends an SMS instead
            switch (style) {
                // Lua styles map to share window types as 1→4, 2→2, 3→3, 4→1, 6→5 and 7→6; style 5
                // sends the message by SMS, and unknown styles share nothing.
                case 1:
                    baseShare = ShareController.getInstance().initShareWindow(mActivity, 4);
                    break;
                case 2:
                    baseShare = ShareController.getInstance().initShareWindow(mActivity, 2);
                    break;
                case 3:
                    baseShare = ShareController.getInstance().initShareWindow(mActivity, 3);
                    break;
                case 4:
                    baseShare = ShareController.getInstance().initShareWindow(mActivity, 1);
                    break;
                case 5:
                    PhoneUtils.getInstance().sendMessageToSMS(mActivity, message, "");
                    return;
                case 6:
                    baseShare = ShareController.getInstance().initShareWindow(mActivity, 5);
                    break;
                case 7:
                    baseShare = ShareController.getInstance().initShareWindow(mActivity, 6);
                    break;
                default:
                    break;
            }
            if (baseShare != null) {
                // Results go to GameActivity's handler listener, not to this class's
                // resultListener.
                baseShare.setResultListener(GameActivity.getHandler().getResultListener());
                baseShare.shareMessage(bitMapPath, url, message, title);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showEditText(String key, String data) {
        sendMessage(key, data, Constants.HANDLE_SHOW_EDIT_TEXT);
    }

    public void showMemory(final String key, final String data) {
        final boolean isDebug = true;
        GameActivity.mActivity.getRunningAppProcessInfo(key, isDebug);
    }

    public void timeOut(String key, String data) {
        LogUtils.e("mahjong", "nothing can do");
    }

    public void umengUpdate(String key, String data) {
        try {
            JSONObject object = new JSONObject(data);
            object.getInt("isActUpdata");
            object.getInt("isDeltaUpdate");
            object.getInt("isCheckForProcess");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void updateIDS(final String key, final String data) {
        // Below API level 29 without READ_PHONE_STATE, a rationale alert is shown first. Both the
        // grant and ignore runnables call updateIDSImpl, so Lua gets a reply whatever the user
        // chooses.
        if (Build.VERSION.SDK_INT < 29 && !PermissionsUtil.hasPermission(mActivity, Manifest.permission.READ_PHONE_STATE)) {
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    updateIDSImpl(key);
                }
            };
            Runnable ignore = new Runnable() {
                @Override
                public void run() {
                    updateIDSImpl(key);
                }
            };
            Game.alertBeforePermissionRequest("需要设备信息权限以确定您的账户", "设备信息权限被禁用，暂时无法使用此功能",
                    run, ignore, Manifest.permission.READ_PHONE_STATE);
        } else {
            updateIDSImpl(key);
        }
    }

    public void updateVersion(String key, String data) {
        sendMessage(key, data, Constants.HANDLE_UPDATE_VERSION);
    }

    /**
     * URL-encodes "str" as UTF-8 form data into key + "_result"; spaces become "+", e.g. "a b&c"
     * gives "a+b%26c". On failure nothing is written.
     */
    public void urlEncode(String key, String data) {
        try {
            JSONObject object = new JSONObject(data);
            String encodeData = object.optString("str");

            encodeData = URLEncoder.encode(encodeData, "UTF-8");
            Dict.setString(key, key + "_result", encodeData);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Requires "accountId" in data and passes it to the platform plugin's addFriend; null data
     * returns without a call.
     */
    public void yixinAddFriend(String key, String data) {
        BasePlugin basePlugin = PluginManager.getInstance().getPlatformPlugin(PluginManager.getInstance().getPlatformId());
        if (data == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            String accountId = jsonObject.getString("accountId");
            basePlugin.addFriend(accountId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
