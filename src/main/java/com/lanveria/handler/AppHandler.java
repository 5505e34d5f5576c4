/*
 * Takes messages posted to the Looper given at construction, in which msg.what picks an action and
 * the Bundle carries two strings, "key" and "data". Most actions parse data as JSON and then drive
 * a platform feature: SDK login, payment, exit and logout through PluginManager, popups and
 * dialogs, update downloads, error reports and sharing. Replies go back to Lua through
 * GlobalUtils.commonToCallLua, often under the caller's own key. Plugin and share results all pass
 * through the shared resultListener, which also records whether a "MutiLogin" result has arrived
 * so that a later init-success message can ask Lua to log in again. Codes without a case go to
 * GameActivity.mActivity when it is set, and setActivity must be called before any case that uses
 * mActivity.
 */
package com.lanveria.handler;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lanveria.constant.Constants;
import com.lanveria.constant.GlobalData;
import com.lanveria.customerservice.ImageGallery;
import com.lanveria.engine.made.Sys;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.godsdk.core.GodSDKAccount;
import com.lanveria.muti.impl.BasePlugin;
import com.lanveria.muti.inteface.IResultListener;
import com.lanveria.muti.plugins.listener.GodSpecialMethodListener;
import com.lanveria.muti.plugins.listener.ShareSysListener;
import com.lanveria.plugin.PluginManager;
import com.lanveria.scmj.AppStartDialog;
import com.lanveria.scmj.Game;
import com.lanveria.scmj.GameActivity;
import com.lanveria.scmj.page.PopupWindowBase;
import com.lanveria.scmj.page.PopupwindowManager;
import com.lanveria.scmj.share.BaseShare;
import com.lanveria.scmj.share.FriendCircleShare;
import com.lanveria.scmj.share.ShareController;
import com.lanveria.scmj.share.WechatShare;
import com.lanveria.scmj.update.UpdateManager;
import com.lanveria.scmj.voice.VoiceManager;
import com.lanveria.scmj.voice.VoicePlayCompletionListener;
import com.lanveria.util.CommonUtils;
import com.lanveria.util.GlobalUtils;
import com.lanveria.util.JsonUtil;
import com.lanveria.util.LogUtils;
import com.lanveria.util.ToastUtils;
import com.lanveria.util.php.OnThreadTask;
import com.lanveria.util.php.ThreadTask;
import com.solmelor.base.CloseCallBack;
import com.solmelor.data.LanveriaAPI;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppHandler extends Handler {

    // 是否重新登陆平台标识
    private boolean reLoginPlatformFlag = false;

    private IResultListener iResultListener = null;

    /**
     * Shared callback handed to the PluginManager calls and share objects in this class and
     * exposed through getResultListener. Toasts are raised through showToastFromSubThread, so the
     * callback may run off the UI thread.
     */
    final IResultListener resultListener = new IResultListener() {
        @Override
        public void onResult(Result result) {
            result.initResultMap();
            // The flag is only ever set to true, and only here, so once any "MutiLogin" result is
            // seen, every later HANDLER_GOD_INIT_SUCCESS message asks Lua to run reLoginPlatform.
            if (!reLoginPlatformFlag && result.getKey().equals("MutiLogin")) {
                reLoginPlatformFlag = true;
            }
            if (result.isTipable()) {
                ToastUtils.showToastFromSubThread(mActivity, result.getMessage());
            }
            // A result marked for Lua is sent under its own key, with its result map serialised to
            // a JSON string as the data.
            if (result.isBackToLua()) {
                Log.d(TAG, "key=" + result.getKey());
                GlobalUtils.commonToCallLua(result.getKey(), new JsonUtil(result.getResultMap()).toString());
            }
        }
    };

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    private static final String TAG = AppHandler.class.getCanonicalName();

    private Activity mActivity;

    /**
     * Every handle method below runs on this Looper's thread, because handleMessage is the only
     * entry point that dispatches to them.
     */
    public AppHandler(Looper lp) {
        super(lp);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // A missing "key" or "data" entry reads as null, and each handler must cope with that.
        Bundle b = msg.getData();
        String key = b.getString("key");
        String data = b.getString("data");
        switch (msg.what) {
            case Constants.HANDLE_UPDATE_VERSION:
                handleUpdateVersion(key, data);
                break;
            case Constants.HANDLE_MUTI_LOGIN:
                handleLogin(key, data);
                break;
            case Constants.HANDLE_MUTI_PAY:
                handlePay(key, data);
                break;
            case Constants.HANDLE_MUTI_EXIT:
                handleMutiExit(key, data);
                break;
            case Constants.HANDLE_SHOW_SPRITE:
                handleShowSprite(key, data);
                break;
            case Constants.HANDLE_HIDE_SPRITE:
                handleHideSprite(key, data);
                break;

            case Constants.HANDLE_SHOW_EDIT_TEXT:
                handleShowEditText(key, data);
                break;
            case Constants.HANDLE_CALL_PHONE:
                handleCallPhone(key, data);
                break;
            case Constants.HANDLE_QQ_ADD_GROUP:
                handleQQAddGroup(key, data);
                break;
            case Constants.HANDLE_CLOSE_START_SCREEN:
                handleCloseStartScreen(key, data);
                break;
            case Constants.HANDLE_START_ACTIVITY:
                handleStartActivity(key, data);
                break;
            case Constants.HANDLE_INIT_WEB_VIEW:
                handleInitWebView(key, data);
                break;
            case Constants.HANDLE_REPORT_MID:
                handleReportMid(key, data);
                break;
            case Constants.HANDLE_REPORT_ERROR_ACTIVE:
                handleReportErrorActive(key, data);
                break;
            case Constants.HANDLE_USER_SERVICE:
                handleUserService(key, data);
                break;
            case Constants.HANDLE_CLOSE_USER_SERVICE:
                handleCloseUserService(key, data);
                break;
            case Constants.HANDLE_OPEN_WEBVIEW:
                handleOpenWebview(key, data);
                break;
            case Constants.HANDLE_CLOSE_WEBVIEW:
                handleCloseWebview(key, data);
                break;
            case Constants.HANDLE_OPENGL_NOT_SUPPORT:
                handleOpenGLNotSupport(key, data);
                break;
            case Constants.HANDLE_REPORT_ERROR:
                handleReportError(key, data);
                break;
            case Constants.HANDLE_MUTI_LOGOUT:
                handleLogout(key, data);
                break;
            case Constants.HANDLE_OPEN_START_SCREEN:
                handleOpenStartScreen(key, data);
                break;
            case Constants.HANDLE_SUBMIT_ROLE_DATA:
                handleSubmitRoleData(key, data);
                break;
            case Constants.HANDLE_ACTIVITY_IMAGE_CODE:
                handleActivityImageCode(key, data);
                break;
            case Constants.HANDLE_CAPTURE_IMAGE_CODE:
                handleCaptureImageCode(key, data);
                break;
            // Acts only after resultListener has seen a "MutiLogin" result; otherwise this message
            // is ignored.
            case Constants.HANDLER_GOD_INIT_SUCCESS:
                if (reLoginPlatformFlag) {
                    GlobalUtils.commonToCallLua("reLoginPlatform", null);
                }
                break;
            case Constants.HANDLE_SCREENSHOT_FINISH:
                handleScreenshotFinish(key, data);
                break;
            // First passes resultListener to ShareSysListener with null for the other two
            // arguments, then builds and starts the share itself from key and data.
            case Constants.HANDLER_GAME_SHARE:
                ShareSysListener.shareWeChat(null, null, getResultListener());
                gameShare(key, data);
                break;
            default:
                // 其他消息（如 OSTimeout 的 id）交给当前 Activity
                if (GameActivity.mActivity != null) {
                    GameActivity.mActivity.onHandleMessage(msg);
                }
                break;
        }
    }

    private void handleStartPlayRecordVoice(String key, String data) {
        VoicePlayCompletionListener listener = new VoicePlayCompletionListener() {
            @Override
            public void playCompletion(int result, String msg) {
                try {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("result", result);
                    jsonObj.put("msg", msg);
                    HandMachine.getHandMachine().callLua("native_stopPlayVoice", jsonObj.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        try {
            JSONObject jsonObj = new JSONObject(data);
            String path = jsonObj.optString("filePath");
            VoiceManager.getInstance().playAudio(path, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleStopPlayRecordVoice(String key, String data) {
        VoiceManager.getInstance().stopAudio();
    }

    /**
     * data must be a JSON object; the whole object goes to popup 3, shown over mActivity, and a
     * parse failure is only logged.
     */
    private void handleScreenshotFinish(String key, String data) {
        try {
            JSONObject jsonObj = new JSONObject(data);
            PopupwindowManager.getInstance().showPopupWindow(mActivity, 3, null, jsonObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires "savePath" in data; if it is absent, getString throws and no gallery is shown.
     * handleCaptureImageCode follows the same path but calls showCpture instead.
     */
    private void handleActivityImageCode(String key, String data) {
        try {
            JSONObject jsonObj = new JSONObject(data);
            String path = jsonObj.getString("savePath");
            ImageGallery gallery = ImageGallery.getInstance(Game.getInstance());
            gallery.showCallery(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleCaptureImageCode(String key, String data) {
        try {
            JSONObject jsonObj = new JSONObject(data);
            String path = jsonObj.getString("savePath");
            ImageGallery gallery = ImageGallery.getInstance(Game.getInstance());
            gallery.showCpture(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * data needs mid, mnick, level and mtime. level and mtime must be decimal strings that fit a
     * long, e.g. "12" and "3600"; otherwise nothing is submitted. The zone id and zone name are
     * always sent as "0".
     */
    private void handleSubmitRoleData(String key, String data) {
        try {
            Map map = null;
            // Uses Game.mActivity, not the mActivity set through setActivity, as the Activity
            // placed in the map.
            Activity currentActivity = Game.mActivity;
            JSONObject jsonObj = new JSONObject(data);
            String roleId = jsonObj.optString("mid");
            String roleName = jsonObj.optString("mnick");
            // A missing "level" becomes "" from optString, Long.parseLong then throws
            // NumberFormatException, and the catch below drops the whole submission.
            long roleLevel = Long.parseLong(jsonObj.optString("level"));
            long roleCTime = Long.parseLong(jsonObj.optString("mtime"));
            String zoneId = "0";
            String zoneName = "0";

            map = new HashMap();
            map.put("Activity", currentActivity);
            map.put("roleId", roleId);
            map.put("roleName", roleName);
            map.put("roleLevel", roleLevel);
            map.put("roleCTime", roleCTime);
            map.put("zoneId", zoneId);
            map.put("zoneName", zoneName);

            Log.d(TAG, "handleSubmitRoleData map=" + map.toString());
            Log.d(TAG, "platformTag=" + GlobalData.platformTag);
            // GlobalData.platformTag chooses the SDK that receives "submitRoleData". Its result
            // goes to a new GodSpecialMethodListener, not to resultListener, so the Lua side is
            // never told the outcome here.
            GodSDKAccount.getInstance().callSpecialMethod(GlobalData.platformTag, "submitRoleData", map,new GodSpecialMethodListener());
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * GameActivity.mActivity must be non-null. An existing start dialog is reused, so repeated
     * opens show the same instance, and the bottom UI is hidden on its window after show().
     */
    private void handleOpenStartScreen(String key, String data) {
        if (null == GameActivity.mActivity.mStartDialog) {
            GameActivity.mActivity.mStartDialog = new AppStartDialog(GameActivity.mActivity);
        }
        GameActivity.mActivity.mStartDialog.show();
        CommonUtils.hideBottomUI(GameActivity.mActivity.mStartDialog.getWindow().getDecorView());
    }

    /**
     * Closes popup 1, the one opened by handleUserService, passing the caller's key to it; nothing
     * happens if that popup does not exist.
     */
    private void handleCloseUserService(String key, String data) {
        PopupWindowBase popupWindow = PopupwindowManager.getInstance().getPopupWindow(1);
        if (null != popupWindow) {
            popupWindow.close(key);
        }
    }

    //关闭网页资讯与活动
    private void handleCloseWebview(String key, String data) {
        // Popup 4 is the one opened by handleOpenWebview.
        PopupWindowBase popupWindow = PopupwindowManager.getInstance().getPopupWindow(4);
        if (null != popupWindow) {
            popupWindow.close(key);
        }
    }

    /**
     * data needs a "url" string. The whole parsed object is passed along with the URL, and only a
     * JSONException is caught here.
     */
    private void handleOpenWebview(String key, String data) {
        try {
            JSONObject obj = new JSONObject(data);
            String url = obj.getString("url");
            PopupwindowManager.getInstance().showPopupWindow(GameActivity.mActivity, 4, url, obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as handleOpenWebview, but it opens popup 1, the one closed by
     * handleCloseUserService.
     */
    private void handleUserService(String key, String data) {
        try {
            JSONObject obj = new JSONObject(data);
            String url = obj.getString("url");
            PopupwindowManager.getInstance().showPopupWindow(GameActivity.mActivity, 1, url, obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * optString returns "" for a missing "mid", so an empty mid is still passed to the plugin.
     * Nothing is reported when no plugin is registered under BUGLY_PLUGIN_ID.
     */
    private void handleReportMid(String key, String data) {
        try {
            JSONObject obj = new JSONObject(data);
            String mid = obj.optString("mid");
            LogUtils.print("bugly report mid:" + mid);
            BasePlugin plugin = PluginManager.getInstance().getPluginById(Constants.BUGLY_PLUGIN_ID);
            if (null != plugin) {
                plugin.reportMid(mid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing "msg" becomes "". The message goes to the UMENG_PLUGIN_ID plugin when one is
     * registered, and always to reportError2Bugly.
     */
    private void handleReportError(String key, String data) {
        try {
            JSONObject jsonObj = new JSONObject(data);
            String luaError = jsonObj.optString("msg");
            LogUtils.print("lua error msg:" + luaError);
            Log.d(TAG, "luaError=" + luaError);
            BasePlugin plugin = PluginManager.getInstance().getPluginById(Constants.UMENG_PLUGIN_ID);
            if (null != plugin) {
                plugin.UmengReportErrorMsg(luaError);
            }
            // This handler passes 26423, while handleReportErrorActive passes 26424 for the same
            // kind of message, so the two sources reach the plugin with different ids.
            int errorId = 26423;
            reportError2Bugly(luaError, errorId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleReportErrorActive(String key, String data) {
        try {
            JSONObject obj = new JSONObject(data);
            String msg = obj.optString("msg");
            Log.e(TAG, "lua error msg:" + msg);
            int errorId = 26424;
            reportError2Bugly(msg, errorId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by both error handlers; it does nothing when no plugin is registered under
     * BUGLY_PLUGIN_ID.
     */
    private void reportError2Bugly(String msg, int errorId) {
        BasePlugin plugin = PluginManager.getInstance().getPluginById(Constants.BUGLY_PLUGIN_ID);
        if (null != plugin) {
            plugin.reportErrorMsg(msg, errorId);
        }
    }

    /**
     * Always sent under the fixed key "MutiLogout", whatever key the caller supplied; the sprite
     * handlers below work the same way with their own fixed keys.
     */
    private void handleLogout(String key, String data) {
        PluginManager.getInstance().onHandMessage("MutiLogout", data, resultListener);
    }

    /**
     * The dialog offers only the "ok" button, and that button ends the process through
     * GameActivity.terminateProcess.
     */
    private void handleOpenGLNotSupport(String key, String data) {
        AlertDialog alertDialog = new AlertDialog.Builder(GameActivity.mActivity).setTitle("message").setMessage("device not support!").setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GameActivity.terminateProcess();
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * The stored dialog is cleared after dismissal, so the next handleOpenStartScreen builds a new
     * one. Lua is answered with the key and empty data even when no dialog was showing.
     */
    private void handleCloseStartScreen(String key, String data) {
        if (null != GameActivity.mActivity.mStartDialog) {
            GameActivity.mActivity.mStartDialog.dismiss();
            GameActivity.mActivity.setStartDialog(null);
        }
        GlobalUtils.commonToCallLua(key, "");
    }

    /**
     * Does nothing for null or empty data. All eight fields are read with getString, so if any one
     * is missing, nothing is set on the data object and finish() is never reached.
     */
    private void handleInitWebView(String key, String data) {
        try {
            if (data != null && !"".equals(data)) {
                JSONObject jinfo = new JSONObject(data);
                String mid = jinfo.getString("mid");
                String version = jinfo.getString("version");
                String api = jinfo.getString("api");
                String appid = jinfo.getString("appid");
                String sitemid = jinfo.getString("sitemid");
                String userType = jinfo.getString("userType");
                String imei = jinfo.getString("imei");
                String socket = jinfo.getString("socket");

                // "0" maps to 0 and any other integer, such as "2", maps to 1; text that is not an
                // integer makes Integer.parseInt throw NumberFormatException.
                int cutService = Integer.parseInt(socket) == 0 ? 0 : 1;
                // Fixed application values are set first, then the per-user values taken from
                // data, and finish() is called last.
                LanveriaAPI.LanveriaData mLanveriaData = LanveriaAPI.getInstance(GameActivity.mActivity).getLanveriaData(GameActivity.mActivity);

                mLanveriaData.set_qq_app_id("YOUR_QQ_APP_ID");
                mLanveriaData.set_wx_app_id("YOUR_WX_APP_ID");
                mLanveriaData.setAppid("YOUR_APP_ID");
                mLanveriaData.setSecret_key("YOUR_SECRET_KEY");
                mLanveriaData.setUrl("http://service.example");

                mLanveriaData.setMid(mid);
                mLanveriaData.setVersion(version);
                mLanveriaData.setApi(api);
                mLanveriaData.setChanneID(appid);
                mLanveriaData.setSitemid(sitemid);
                mLanveriaData.setUsertype(userType);
                mLanveriaData.setDeviceno(imei);
                mLanveriaData.cut_service(cutService);
                // The class and method are given as strings, so they must match real names; the
                // compiler does not check them.
                mLanveriaData.set_current_lua_type("ActivityGoFunction");
                mLanveriaData.set_lua_class("com.lanveria.entity.core.HandMachine");
                mLanveriaData.set_lua_method("callLua");

                // finish() has its own try block, so a failure there is only logged and does not
                // reach the outer catch.
                try {
                    mLanveriaData.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The sprite is hidden before display(). The close callback shows it again and answers Lua
     * under the captured key with empty data, so that reply arrives only when the user closes the
     * view.
     */
    private void handleStartActivity(String key, String data) {
        try {
            LanveriaAPI mLanveriaAPI = LanveriaAPI.getInstance(GameActivity.mActivity);
            mLanveriaAPI.set_huodong_anim_in(-1);
            mLanveriaAPI.set_huodong_anim_out(-1);
            mLanveriaAPI.set_close_by_oneClick(true);
            PluginManager.getInstance().hideSprite();
            mLanveriaAPI.setCloseCallBack(new CloseCallBack() {
                @Override
                public void close() {
                    PluginManager.getInstance().showSprite();
                    GlobalUtils.commonToCallLua(key, "");
                }
            });
            mLanveriaAPI.display();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lua is answered under key only when addQQGroup returns false. A parse failure instead shows
     * a toast and sends nothing to Lua.
     */
    private void handleQQAddGroup(String key, String data) {
        try {
            JSONObject jsonObj = new JSONObject(data);
            String groupNumber = jsonObj.optString("qqnumber", "Ik3sF4hy13-OAoRvMgkIWDOyGqipgTtn");
            if (!CommonUtils.addQQGroup(mActivity, groupNumber)) {
                GlobalUtils.commonToCallLua(key, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToastFromSubThread(mActivity, "参数错误，分享失败");
        }
    }



    /**
     * data is passed unparsed, as the raw string.
     */
    private void handleCallPhone(String key, String data) {
        CommonUtils.callPhone(mActivity, data);
    }

    private void handleShowEditText(String key, String data) {
        try {
            JSONObject jsonObj = new JSONObject(data);
            String title = jsonObj.optString("title");
            String content = jsonObj.optString("content");
            int inputMode = jsonObj.optInt("inputMode");
            int inputFlag = jsonObj.optInt("inputFlag");
            int returnType = jsonObj.optInt("returnType");
            int maxLength = jsonObj.optInt("maxLength");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the fixed key "MutiHideSprite"; handleShowSprite uses "MutiShowSprite".
     */
    private void handleHideSprite(String key, String data) {
        PluginManager.getInstance().onHandMessage("MutiHideSprite", data, resultListener);
    }

    private void handleShowSprite(String key, String data) {
        PluginManager.getInstance().onHandMessage("MutiShowSprite", data, resultListener);
    }

    /**
     * Exit, pay and login forward the caller's key unchanged, while logout and the sprite handlers
     * replace it with a fixed key.
     */
    private void handleMutiExit(String key, String data) {
        PluginManager.getInstance().onHandMessage(key, data, resultListener);
    }

    private void handlePay(String key, String data) {
        PluginManager.getInstance().onHandMessage(key, data, resultListener);
    }

    private void handleLogin(String key, String data) {
        PluginManager.getInstance().onHandMessage(key, data, resultListener);
    }

    /**
     * update_type 1 opens "url_update" in an external viewer and returns, but only if some
     * activity can handle that Intent. Any other type, a URL no activity resolves, or a parse
     * error falls through to the download path below.
     */
    private void handleUpdateVersion(String key, String data) {
        try {
            JSONObject jsonObj = new JSONObject(data);
            int updateType = jsonObj.getInt("update_type"); // 更新类型
            if (updateType == 1) {
                String url = jsonObj.getString("url_update");
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                if (it.resolveActivity(GameActivity.mActivity.getPackageManager()) != null) {
                    GameActivity.mActivity.startActivity(it);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The download starts at once when no copy to external storage is needed, or when the
        // external permission is already held. Otherwise read and write external storage are
        // requested, and the download starts only after they are granted.
        if (!Game.needCopyInstallFileToExternal()) {
            updateVersionImpl(key, data);
        }else{
            if(Game.hasAndroidMExternalPermission()){
                updateVersionImpl(key, data);
            }else{
                PermissionListener listener = new PermissionListener(){

                    @Override
                    public void permissionDenied(String[] permissions) {
                        ToastUtils.showToastFromSubThread(GameActivity.mActivity, "外部路径授权失败，更新失败");
                        JSONObject info = new JSONObject();
                        try {
                            info.put("msg", "sd卡授权失败");
                            // On denial Lua gets an "Updating" message with "msg", plus
                            // "updateCode" 2 only when GlobalData.update_control is 1.
                            if(GlobalData.update_control == 1){
                                info.put("updateCode", 2);
                            }
                            GlobalUtils.commonToCallLua("Updating", info.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }

                    @Override
                    public void permissionGranted(String[] permissions) {
                        updateVersionImpl(key, data);
                    }
                };
                PermissionsUtil.requestPermission(mActivity, listener, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    /**
     * The save directory is the parent of the "storage_tmp" path plus "/apk". For example
     * "/data/x/tmp" gives "/data/x/apk", and the download is passed "/data/x/apk/".
     */
    private void updateVersionImpl(String key, String data){
        try {
            JSONObject jsonObj = new JSONObject(data);
            String strUrl = jsonObj.getString("url_update");
            String dirName = Sys.getString("storage_tmp");
            // With no "storage_tmp" value the method returns without downloading, even when the
            // external path would be used, and Lua gets no reply from this method.
            if (dirName == null || dirName.equals("")) {
                return;
            }
            File tmpDir = new File(dirName);
            String sSaveDir = tmpDir.getParent();
            sSaveDir += "/apk";
            // The external case replaces the directory derived above with the external path plus
            // "/apk".
            if(Game.needCopyInstallFileToExternal()){
                // 选择设置好的SD卡路径
                File sdcardPath = new File(Game.getAndroidMExternalPath());
                sSaveDir = sdcardPath.getAbsolutePath() + "/apk";
            }
            UpdateManager.UpdateDownloader downloader = new UpdateManager.UpdateDownloader(GameActivity.mActivity);
            downloader.downloadFile(key, sSaveDir + "/", strUrl, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public IResultListener getResultListener() {
        return resultListener;
    }

    /**
     * The share fields are parsed from key, and shareData is only logged. title, content,
     * image_type, target_url, userName, params and friends are required, and any missing one
     * aborts the share through the JSONException catch.
     */
    public void gameShare(String key, String shareData) {

        Log.d(TAG, "gameShare shareData=" + shareData);
        Log.d(TAG, "gameShare key=" + key);

        try {
            JSONObject luaObj = new JSONObject(key);
            String title = luaObj.getString("title");
            Log.d(TAG, "gameShare title=" + title);
            String content = luaObj.getString("content");
            Log.d(TAG, "gameShare content=" + content);
            String image_type = luaObj.getString("image_type");
            Log.d(TAG, "gameShare image_type=" + image_type);
            String image_name = luaObj.optString("image_name", "");
            Log.d(TAG, "gameShare image_name=" + image_name);
            String image_url = luaObj.optString("image_url", "");
            Log.d(TAG, "gameShare image_url=" + image_url);
            String target_url = luaObj.getString("target_url");
            Log.d(TAG, "gameShare target_url=" + target_url);
            String userName = luaObj.getString("userName");
            Log.d(TAG, "gameShare userName=" + userName);
            String extraStr = luaObj.getString("params");
            Log.d(TAG, "gameShare extraStr=" + extraStr);
            int isFriends = luaObj.getInt("friends");
            Log.d(TAG, "gameShare friends=" + isFriends);
            boolean isWeChatSeesion = false;
            // Only friends == 1 selects the session share; any other value, such as 0 or 2,
            // selects the timeline share.
            if (isFriends == 1) {
                isWeChatSeesion = true;
            }

            final Map<String, Object> params = new HashMap<String, Object>();
            params.put("title", title);
            params.put("content", content);
            params.put("target_url", target_url);
            params.put("image_url", image_url);
            params.put("isFriends", isWeChatSeesion);
            params.put("extraStr", extraStr);


            // For "local" the bitmap comes from the drawable named image_name. If image_url is
            // also non-empty, startWeixinShare downloads that image and overwrites this bitmap.
            if (image_type != null && "local".equals(image_type)) {
                Bitmap bitmap = this.getRes(image_name);
                params.put("bitmap", bitmap);
            }

            startWeixinShare(params);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private Bitmap getRes(String pName) {
        ApplicationInfo appInfo = GameActivity.mActivity.getApplicationInfo();
        // getIdentifier returns 0 when no drawable has that name.
        int imageResId = GameActivity.mActivity.getResources().getIdentifier(pName, "drawable", appInfo.packageName);
        return BitmapFactory.decodeResource(GameActivity.mActivity.getResources(), imageResId);
    }

    /**
     * ThreadTask shows the progress text and calls onThreadRun to fetch the image, then
     * onAfterUIRun to pick the share type and start it.
     */
    public void startWeixinShare(final Map<String, Object> params) {
        final String image_url = (String) params.get("image_url");
        ThreadTask.start(GameActivity.mActivity, "正在准备分享...", false, new OnThreadTask() {

            private String fileName = null;

            @Override
            public void onThreadRun() throws IOException {
                // An empty or absent image_url skips the download and leaves any local bitmap in
                // params.
                if (image_url != null && !"".equals(image_url)) {
                    InputStream is = null;
                    try {
                        URL myFileUrl = new URL(image_url);
                        URLConnection conn = myFileUrl.openConnection();
                        conn.connect();
                        is = conn.getInputStream();
                        // decodeStream returns null when the data cannot be decoded, so "bitmap"
                        // may be null in params.
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        params.put("bitmap", bitmap);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } finally {
                        if (is != null) {
                            is.close();
                        }
                    }
                }
            }

            @Override
            public void onAfterUIRun() {
                // true picks WechatShare with WECHAT_SHARE and isTimelineCb false, and false picks
                // FriendCircleShare with FRIEND_SHARE and isTimelineCb true; either way results go
                // to resultListener.
                boolean isFriends = (Boolean) params.get("isFriends");
                params.put("isTimelineCb", !isFriends);
                // 朋友圈由FriendCircleShare分享
                params.put("shareType", isFriends ? ShareController.WECHAT_SHARE : ShareController.FRIEND_SHARE);
                BaseShare wechat = isFriends ? new WechatShare(GameActivity.mActivity) : new FriendCircleShare(GameActivity.mActivity);
                wechat.setResultListener(resultListener);
                wechat.shareMapMessage(params);
            }

            @Override
            public void onUIBackPressed() {

            }
        });
    }
}
