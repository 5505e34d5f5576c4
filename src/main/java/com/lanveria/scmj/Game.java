/*
 * Bridges the activity's Android callbacks to the plugin layer and to Lua. Lifecycle events are
 * forwarded to PluginManager, and each activity result goes in turn to the plugin manager, the
 * image saver, registered listeners and the gallery or camera handlers, which copy and compress a
 * photo to ImageGallery.savePath before passing that path to Lua. Timeout ids from 1000 to 1999
 * are kept in a shared map under one lock and posted with a delay; onHandleMessage reports each
 * one back to Lua unless it was cleared first. Launch and new intents copy room or match data from
 * a browser link or the clipboard into GlobalData, and onNewIntent then asks Lua to enter the room
 * or match. Static permission helpers show a dialog before requesting permissions and write the
 * granted states into a Dict for Lua.
 */
package com.lanveria.scmj;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.lanveria.constant.GlobalData;
import com.lanveria.customerservice.IMImageUtils;
import com.lanveria.customerservice.ImageGallery;
import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.muti.plugins.GodInitListener;
import com.lanveria.muti.plugins.GodSDKPlugin;
import com.lanveria.plugin.PluginManager;
import com.lanveria.scmj.download.DownloadManager;
import com.lanveria.scmj.image.SaveImage;
import com.lanveria.scmj.page.PopupwindowManager;
import com.lanveria.scmj.share.SendImageIntentShare;
import com.lanveria.util.GlobalUtils;
import com.lanveria.util.LogUtils;
import com.lanveria.util.ToastUtils;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class Game extends GameActivity {
    /**
     * Valid timeout ids form the half-open range [1000, 2000), so 1999 is accepted and 2000 is
     * rejected.
     */
    public static final int TIMEOUT_MSG_ID_BEGIN = 1000;
    public static final int TIMEOUT_MSG_ID_END = 2000;
    /**
     * Used as a set of pending timeout ids, with each key equal to its value, and shared by
     * SetTimeout, ClearTimeout and onHandleMessage; every access holds mSyncMsgIds.
     */
    public static HashMap<Integer, Integer> mTimeoutMsgIds = new HashMap<Integer, Integer>();
    public static final Object mSyncMsgIds = new Object();

    public static String versionName = "";

    /**
     * Only ids that are still pending are touched, so an id that was never set, or has already
     * fired, leaves the handler alone and cannot cancel other messages such as 29.
     */
    public static void ClearTimeout(int what) {
        synchronized (mSyncMsgIds) {
            if (mTimeoutMsgIds.containsKey(what)) {
                mTimeoutMsgIds.remove(what);
                getHandler().removeMessages(what);
            }
        }
    }

    /**
     * Setting an id that is already pending posts a second delayed message; whichever arrives
     * first removes the id, so onHandleMessage drops the later one and the id fires only once.
     */
    public static void SetTimeout(int what, long time) {
        if (what < TIMEOUT_MSG_ID_BEGIN || what >= TIMEOUT_MSG_ID_END) {
            return;
        }
        synchronized (mSyncMsgIds) {
            mTimeoutMsgIds.put(what, what);
            // 到时由 AppHandler 交回 onHandleMessage
            getHandler().sendEmptyMessageDelayed(what, time);
        }
    }

    @Override
    public void OnBeforeLuaLoad() {
        super.OnBeforeLuaLoad();
    }

    /**
     * activity回调接口
     */
    private static HashSet<PreferenceManager.OnActivityResultListener> onActivityResultListeners = new HashSet<PreferenceManager.OnActivityResultListener>();

    /**
     * Every result is offered to all consumers in a fixed order: plugins, then the image saver
     * (only on RESULT_OK), then the listeners, then the gallery or camera handler chosen by
     * request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PluginManager.getInstance().onActivityResult(requestCode, resultCode, data);
        onSaveBitmap(requestCode, resultCode, data);
        // 遍历所有监听接口
        for (PreferenceManager.OnActivityResultListener listener : onActivityResultListeners) {
            // Listeners run in HashSet iteration order, not in the order they were added.
            listener.onActivityResult(requestCode, resultCode, data);
        }
        switch(requestCode)
        {
            case ImageGallery.REQUEST_IMAGE_ACTIVITY_REQUEST_CODE:
                onImageActity(resultCode, data);
                break;
            case ImageGallery.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
                onImageCapture(resultCode);
                break;
            default:
                break;
        }

    }
    /**
     * Copies the picked content Uri into savePath, compresses that file in place and reports it to
     * Lua as RequestGallery; if the copy throws, it returns and Lua is never called.
     */
    private void onImageActity(int resultCode,Intent data){
        // 选择照片
        if (resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            File photo = new File(ImageGallery.savePath);
            if (photo.exists()) {
                // Any earlier image at the path is removed before the new copy is written.
                photo.delete();
            }
            try {
                ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
                FileInputStream fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
                FileOutputStream fileOutputStream = new FileOutputStream(photo);

                byte[] buffer = new byte[1024];
                int readsize = 0;
                // Copying stops when read returns 0 or -1; each chunk is written with its actual
                // length, so the last short read is not padded.
                while ((readsize = fileInputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, readsize);
                }
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            if(!photo.exists()){
                return;
            }
            // Source and destination are the same path, so the compressed image replaces the copy,
            // and Lua is told only when compressImage returns true.
            if (IMImageUtils.compressImage(ImageGallery.savePath, ImageGallery.savePath)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("savePath", ImageGallery.savePath);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The payload is a single-key object, for example {"savePath": "<savePath>"}.
                HandMachine.getHandMachine().callLua("RequestGallery", jsonObject.toString());
            }
        }
    }
    /**
     * True for API 23 and below, where the camera image is read from saveExternalPath instead of
     * savePath.
     */
    public static boolean needCopyCaptureFileToExternal()
    {
        return Build.VERSION.SDK_INT <=23?true:false;
    }
    /**
     * An empty savePath returns early even on API 23 and below, because the compressed result is
     * always written to savePath, wherever the source is.
     */
    private void onImageCapture(int resultCode){
        // 拍照
        if (resultCode == RESULT_OK) {
            if(TextUtils.isEmpty(ImageGallery.savePath)){
                return;
            }
            File photo = new File(ImageGallery.savePath);
            if(needCopyCaptureFileToExternal()){
                photo = new File(ImageGallery.saveExternalPath);
            }
            if(!photo.exists()){
                Log.d("lanveria_kefu","image file is not exist");
                return;
            }
            // On API 23 this compresses saveExternalPath into savePath; on API 24 and above,
            // source and destination are both savePath.
            if (IMImageUtils.compressImage(photo.getAbsolutePath(), ImageGallery.savePath)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("savePath", ImageGallery.savePath);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HandMachine.getHandMachine().callLua("RequestCapture", jsonObject.toString());

            }
        }
    }


    /**
     * Runs for every request code that ends in RESULT_OK, and sets the context again before each
     * forward.
     */
    private void onSaveBitmap(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            SaveImage.getInstance().setContext(mActivity);
            SaveImage.getInstance().onFeedBackForResult(requestCode, resultCode, data);
        }
    }

    /**
     * The set is static, so a listener added here receives results for every later Game instance;
     * adding the same listener twice keeps one entry.
     */
    public static void addOnActivityResultListener(PreferenceManager.OnActivityResultListener listener) {
        onActivityResultListeners.add(listener);
    }

    /**
     * A launch intent with no extras counts as not agreed; when "agree" is true, the flag is
     * stored on the Lua thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        boolean agree = bundle !=null ? bundle.getBoolean("agree") :false;
        if(agree) {
            runOnLuaThread(new Runnable() {
                @Override
                public void run() {
                    // Records the agreement as "1" and saves the ServiceAndPrivacy dictionary
                    // straight away so the value persists.
                    Dict.setString("ServiceAndPrivacy", "agree", "1");
                    Dict.save("ServiceAndPrivacy");
                }
            });
        }
    }

    /**
     * If plugin 2 is missing or is not a GodSDKPlugin, the exception is caught before
     * PluginManager.onCreate runs, so the plugins' onCreate is skipped as well.
     */
    private void init(Bundle savedInstanceState) {
        DownloadManager.getInstance().init(Game.this);
        PluginManager.getInstance().setActivity(Game.this);
        PluginManager.getInstance().setSdkCallEntrance("com.lanveria.scmj.GameActivity", "OnSdkCall");
        try {
            ((GodSDKPlugin) PluginManager.getInstance().getPluginById(2)).setGodInitListener(new GodInitListener() {

                @Override
                public void initSuccess() {
                    // 29 is below TIMEOUT_MSG_ID_BEGIN, so SetTimeout can never register it and
                    // onHandleMessage here never treats it as a timeout.
                    getHandler().sendEmptyMessage(29);
                }

                @Override
                public void initFailed() {

                }
            });
            // 监听先设好，插件 onCreate 里才开始初始化SDK
            PluginManager.getInstance().onCreate(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The clipboard is read after the intent data, so a fid found on the clipboard replaces
        // one taken from the browser link.
        checkDataFormBrowser();
        checkClipBoard();
    }


    /**
     * The id is removed under the lock before the Lua task is posted, so each timeout reaches Lua
     * once, and a ClearTimeout that comes after removal no longer stops the callback.
     */
    @Override
    public void onHandleMessage(Message msg) {
        synchronized (mSyncMsgIds) {
            if (mTimeoutMsgIds.containsKey(msg.what)) {
                final int id = msg.what;
                mTimeoutMsgIds.remove(id);
                mActivity.runOnLuaThread(new Runnable() {
                    @Override
                    public void run() {
                        // The id is written into OSTimeout before the callback runs, so
                        // OSTimeoutCallback can read which timeout fired.
                        Dict.setInt("OSTimeout", "id", id);
                        Sys.callLua("OSTimeoutCallback");
                    }
                });
            }
        }
    }

    /**
     * A missing type, or "1", stores fid; "2" stores matchtype and level, and leaves
     * GlobalData.fid unchanged. Any other type only sets GlobalData.type. For example,
     * ?type=2&matchtype=a&level=3 sets matchType "a" and level "3".
     */
    private void checkDataFormBrowser() {

        if (getIntent() != null) {
            Uri uri = getIntent().getData();// this is a browser
            LogUtils.print("数据传过来的是：" + uri);
            if (uri != null) {
                String type = uri.getQueryParameter("type");
                // GlobalData.type is overwritten even when the link has no type parameter, in
                // which case it becomes null.
                GlobalData.type = type;
                if (type == null || type.equals("1")) {
                    String fid = uri.getQueryParameter("fid");
                    GlobalData.fid = fid;
                } else if (type.equals("2")) {
                    // 进入比赛
                    String matchtype = uri.getQueryParameter("matchtype");
                    String level = uri.getQueryParameter("level");
                    GlobalData.matchType = matchtype;
                    GlobalData.level = level;
                }
            }
        }
    }

    /**
     * Any non-null result found with the 【 and 】 markers becomes the fid, and the clipboard is
     * then set to empty text.
     */
    private void checkClipBoard() {
        if (GlobalUtils.checkClipBoard(this, "【", "】") != null) {
            GlobalData.fid = GlobalUtils.checkClipBoard(this, "【", "】");
            GlobalUtils.setClipBoardText(this, "");
        }
    }

    /**
     * A null or whitespace-only fid sends nothing; otherwise Lua receives {"type":1,"fid":...}.
     * GlobalData.fid is not cleared here, so a later onNewIntent sends it again while it is still
     * set.
     */
    private void enterRoom() {
        String fid = GlobalData.fid;
        if (fid != null && fid.trim().length() > 0) {
            try {
                JSONObject jsonObjec = new JSONObject();
                jsonObjec.put("type", 1);
                jsonObjec.put("fid", fid);
                HandMachine.getHandMachine().callLua("enterRoom", jsonObjec.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both values must be non-empty. Matches use the same Lua entry point as rooms, distinguished
     * by type 2, and if both a fid and match data are present, onNewIntent sends both calls.
     */
    private void enterMatch() {
        String matchType = GlobalData.matchType;
        String level = GlobalData.level;
        if (matchType != null && !matchType.equals("")
                && level != null && !level.equals("")) {
            try {
                JSONObject jsonObjec = new JSONObject();
                jsonObjec.put("type", 2);
                jsonObjec.put("matchType", matchType);
                jsonObjec.put("level", level);
                HandMachine.getHandMachine().callLua("enterRoom", jsonObjec.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Plugins and popups are released on every destroy, but the process is ended only when the
     * activity is finishing, not when it is being recreated.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PluginManager.getInstance().onDestroy();
        PopupwindowManager.release();
        if (isFinishing()) {
            terminateProcess();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PluginManager.getInstance().onNewIntent(intent);
        setIntent(intent);// must store the new intent, otherwise
        // getIntent() will return the old one
        checkDataFormBrowser();
        checkClipBoard();
        // The room request is sent before the match request.
        enterRoom();
        enterMatch();
    }

    @Override
    protected void onStart() {
        super.onStart();
        PluginManager.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PluginManager.getInstance().onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PluginManager.getInstance().onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PluginManager.getInstance().onPause();
        SendImageIntentShare.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PluginManager.getInstance().onResume();
        DownloadManager.getInstance().onResume();
        SendImageIntentShare.onResume();
    }

    /**
     * The superclass result is ignored; only the back key can be intercepted, and returning true
     * consumes it.
     */
    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        boolean keyIntercept = false;
        switch (keyCode) {
            /* 返回键 */
            case KeyEvent.KEYCODE_BACK:
                // Popup 1 is tried before popup 4; popup 4 closes when popup 1 did not. If
                // neither closes, the key is not intercepted.
                if (PopupwindowManager.getInstance().getPopupWindow(PopupwindowManager.POPUPWINDOW_SERVICE_OR_USERRULE) != null) {
                    keyIntercept = PopupwindowManager.getInstance()
                            .getPopupWindow(PopupwindowManager.POPUPWINDOW_SERVICE_OR_USERRULE)
                            .close(
                                    PopupwindowManager.getInstance()
                                            .getPopupWindow(PopupwindowManager.POPUPWINDOW_SERVICE_OR_USERRULE).closeKey);
                }
                if (!keyIntercept && PopupwindowManager.getInstance().getPopupWindow(PopupwindowManager.POPUWINDOW_WEBVIEW) != null) {
                    keyIntercept = PopupwindowManager.getInstance()
                            .getPopupWindow(PopupwindowManager.POPUWINDOW_WEBVIEW)
                            .close(
                                    PopupwindowManager.getInstance()
                                            .getPopupWindow(PopupwindowManager.POPUWINDOW_WEBVIEW).closeKey);
                }
                break;
        }

        return keyIntercept;
    }

    /**
     * Without a cancel action, a denied request shows deniedTips as a toast.
     */
    public static void alertBeforePermissionRequest(final String dialogTitle,
                                                    final String deniedTips,
                                                    final Runnable runnable,
                                                    final String... requestPermissions) {
        alertBeforePermissionRequest(dialogTitle, deniedTips, runnable, null, requestPermissions);
    }

    /**
     * When every permission is already held, runnable runs at once on the calling thread.
     * Otherwise a dialog asks first: on confirm the permissions are requested, a grant runs
     * runnable on the Lua thread and refreshes Lua's permission flags, and a denial runs
     * cancleRunnable or, if it is null, shows a toast.
     */
    public static void alertBeforePermissionRequest(final String dialogTitle,
                                                    final String deniedTips,
                                                    final Runnable runnable,
                                                    final Runnable cancleRunnable,
                                                    final String... requestPermissions) {
        if(!PermissionsUtil.hasPermission(mActivity, requestPermissions)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AlertDialog);
            builder.setMessage(dialogTitle);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    PermissionsUtil.requestPermission(mActivity, new PermissionListener() {

                        @Override
                        public void permissionGranted(String[] permissions) {
                            mActivity.runOnLuaThread(runnable);
                            checkSettingPermission(null, null);
                        }

                        @Override
                        public void permissionDenied(String[] permissions) {
                            if(cancleRunnable == null)
                            {
                                ToastUtils.showToast(mActivity,deniedTips);
                            }else {
                                cancleRunnable.run();
                            }
                        }
                    }, requestPermissions);
                }
            });

            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                // The cancel button always shows the toast and never runs cancleRunnable.
                public void onClick(DialogInterface dialog, int which) {
                    ToastUtils.showToast(mActivity,deniedTips);
                }
            });
            // The dialog is created and shown on the UI thread, whatever thread calls this method.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    builder.create().show();
                }
            });
        } else {
            runnable.run();
        }

    }


    /**
     * key and value are not used. On the Lua thread it stores 1 or 0 for storage, camera and phone
     * in permissionSetting, saves the dictionary, then calls refreshPermission.
     */
    static public void checkSettingPermission(String key, String value ) {

        mActivity.runOnLuaThread(new Runnable() {

            @Override
            public void run() {
                PackageManager pkgManager = mActivity.getPackageManager();
                boolean storage = pkgManager.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", mActivity.getPackageName()) == PackageManager.PERMISSION_GRANTED;
                boolean camera = pkgManager.checkPermission("android.permission.CAMERA", mActivity.getPackageName()) == PackageManager.PERMISSION_GRANTED;
                boolean phone = pkgManager.checkPermission("android.permission.READ_PHONE_STATE", mActivity.getPackageName()) == PackageManager.PERMISSION_GRANTED;
                Dict.setInt("permissionSetting", "storage", storage ? 1 : 0);
                Dict.setInt("permissionSetting", "camera", camera ? 1 : 0);
                Dict.setInt("permissionSetting", "phone", phone ? 1 : 0);
                Dict.save("permissionSetting");
                GlobalUtils.commonToCallLua("refreshPermission",null);
            }
        });
    }

    /**
     * Returns false when the source does not exist or an IOException occurs; otherwise the
     * destination is overwritten with the whole source, read in 1024-byte chunks until -1.
     */
    public static boolean copyFile(String strSrcFileName, String strDestFileName)
    {
        File file = new File(strSrcFileName);
        if (!file.exists())
        {
            return false;
        } else
        {
            try
            {
                InputStream inputStream = new FileInputStream(file);
                OutputStream outputStream = new FileOutputStream(strDestFileName);
                byte buf[] = new byte[1024];
                int iLen;
                while ((iLen = inputStream.read(buf)) != -1)
                {
                    outputStream.write(buf, 0, iLen);
                }
                inputStream.close();
                outputStream.flush();
                outputStream.close();
            } catch (IOException e)
            {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }

    /**
     * Returns an empty string when hasAndroidMExternalPermission is false, otherwise
     * "<externalCacheDir>/.<packageName>/cache_android_m"; the directory itself is not created
     * here.
     */
    public static String getAndroidMExternalPath()
    {
        return hasAndroidMExternalPermission() ? (mActivity.getExternalCacheDir().getAbsolutePath()  + "/." + GlobalData.packageName + "/cache_android_m" ): "";
    }
    /**
     * Uses the same API 23 cutoff as needCopyCaptureFileToExternal.
     */
    public static boolean needCopyInstallFileToExternal()
    {
        return Build.VERSION.SDK_INT <=23? true:false;
    }
    /**
     * Storage permissions are checked only on API 23 to 28. For example, API 28 without both read
     * and write permission returns false, while API 22 and API 29 always return true.
     */
    public static boolean hasAndroidMExternalPermission()
    {
        if(Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 29)
        {
            if(!PermissionsUtil.hasPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
                return false;
        }
        return true;
    }

}
