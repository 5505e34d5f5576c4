/*
 * Hosts the game in a landscape, full-screen activity and passes calls between Android and the Lua
 * side through the Dict store and the Lua handler classes. onCreate sets the window flags and then
 * calls initData, which stores the static mActivity, builds the shared handler, records screen
 * size and channel data into GlobalData and creates the notification channel. The engine hooks
 * OnSetEnv and OnBeforeLuaLoad publish app info and prepare the update, image and audio folders.
 * Lua requests arrive in OnLuaCall and are routed by their JSON payload, and SDK callbacks arrive
 * in OnSdkCall. The network receiver registered in onCreate is unregistered in onDestroy.
 */
package com.lanveria.scmj;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lanveria.constant.GlobalData;
import com.lanveria.engine.common.UploadDumpFile;
import com.lanveria.engine.made.AppActivity;
import com.lanveria.engine.made.AppGLSurfaceView;
import com.lanveria.engine.made.AppSound;
import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.GhostLib;
import com.lanveria.engine.made.Sys;
import com.lanveria.engine.made.SystemInfo;
import com.lanveria.entity.ad.AdManager;
import com.lanveria.entity.common.SimplePreferences;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.core.KeyDispose;
import com.lanveria.godsdk.core.GodSDK;
import com.lanveria.godsdk.core.GodSDKShare;
import com.lanveria.handler.HandleThreadPool;
import com.lanveria.handler.LuaHandler;
import com.lanveria.scmj.voice.VoiceManager;
import com.lanveria.util.CommonUtils;
import com.lanveria.util.GlobalUtils;
import com.lanveria.util.LogUtils;
import com.lanveria.util.NotchUtils;
import com.lanveria.util.SDTools;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONObject;

public class GameActivity extends AppActivity {

    /**
     * Identifier passed to UploadDumpFile.execute, both from OnBeforeLuaLoad and from initData.
     */
    public static final String APP_ID = "9";

    private LinearLayout loadingLayout;
    // 网络切换通知Lua（CONNECTIVITY_CHANGE 只能动态注册）
    private NetSwitchReceiver netSwitchReceiver = new NetSwitchReceiver();

    /**
     * Reads the whole asset at picturePath into memory in 4 KiB chunks and then decodes it.
     * Returns null when opening or reading throws; BitmapFactory also yields null when the bytes
     * are not a decodable image.
     */
    public static Bitmap createBmpFormAssertFile(Context context, String picturePath) {
        byte[] bytes = null;
        InputStream is;
        try {
            is = context.getResources().getAssets().open(picturePath);
            BufferedInputStream bi = new BufferedInputStream(is);
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[4 * 1024];
            int count = 0;
            while ((count = bi.read(buf)) != -1) {
                bo.write(buf, 0, count);
            }
            bi.close();
            bytes = bo.toByteArray();
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void showMessageBox(String title, String message) {
    }

    public static void end() {
        AppSound.end();
    }

    /**
     * Reads from Dict only when checkThread() passes; otherwise it returns null instead of a
     * value.
     */
    public static String dict_get_string(String key, String type) {
        if (!checkThread()) {
            return null;
        }

        return Dict.getString(key, type);
    }

    public static void logString(String tag, String log) {
        Log.d(tag, log);
    }

    /**
     * Finishes the registered activity first, if there is one, and then kills this process by its
     * own pid, so nothing after the kill runs in this process.
     */
    public static void terminateProcess() {
        if (mActivity != null) {
            mActivity.finish();
        }

        Process.killProcess(Process.myPid());
    }

    /**
     * Entry point for SDK callbacks. The key "MutiExit" goes to KeyDispose.exit with its data, and
     * every other key is forwarded unchanged to Lua through HandMachine. key must be non-null
     * because equals is called on it.
     */
    public static void OnSdkCall(String key, String data) {
        Log.i("mahjong", "OnSdkCall, key:" + key + ", data:" + data);
		if(key.equals("MutiExit"))
		{
			KeyDispose dispose = new KeyDispose();
			dispose.exit(key, data);
		}else {
			HandMachine.getHandMachine().callLua(key, data);
		}
    }

    /**
     * Returns the package versionName, or an empty string if the lookup throws. deleteUpdateFiles
     * strips the dots from this value to compare it with update file names.
     */
    public String getVersion() {
        String version = "";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Lets other code replace the start dialog that initData creates on a fresh launch.
     */
    public void setStartDialog(AppStartDialog dialog) {
        this.mStartDialog = dialog;
    }

    public AppStartDialog getStartDialog() {
        return this.mStartDialog;
    }

    /**
     * Engine hook run before Lua loads. Stale update files are removed before
     * super.OnBeforeLuaLoad runs; after it, dump files are uploaded and the user image, dictionary
     * and audio folders are created if missing.
     */
    @Override
    public void OnBeforeLuaLoad() {
        deleteUpdateFiles();
        super.OnBeforeLuaLoad();
        UploadDumpFile.getInstance().execute(this, APP_ID);

        mImagePath = Sys.getString("storage_user_images");
        if (mImagePath != null && mImagePath.length() > 0) {
            // The trailing separator lets callers append file names directly, e.g. ".../images"
            // becomes ".../images/".
            mImagePath += File.separator;
        }
        File fileImages = new File(mImagePath);
        if (!fileImages.exists()) {
            // mkdirs also creates missing parent folders, unlike the mkdir calls below, which
            // succeed only when the parent already exists.
            fileImages.mkdirs();
        }
        LogUtils.print("图片文件路径" + mImagePath);

        // The dictionary folder is derived by text replacement: ".../user/images/" becomes
        // ".../user/dic/". String.replace changes every occurrence of "images" in the path, not
        // just the last folder name.
        fileImages = new File(mImagePath.replace("images", "dic"));
        if (!fileImages.exists()) {
            fileImages.mkdir();
        }

        // Follows the same trailing-separator rule as the image path; getAudioPath returns this
        // value.
        mAudioPath = Sys.getString("storage_user_audio");
        if (mAudioPath != null && mAudioPath.length() > 0) {
            mAudioPath += File.separator;
        }
        File fileAudio = new File(mAudioPath);
        if (!fileAudio.exists()) {
            fileAudio.mkdir();
        }
    }

    /**
     * Both paths start empty and are filled in OnBeforeLuaLoad, so the getters return "" until
     * that hook has run.
     */
    private String mImagePath = "";
    private String mAudioPath = "";

    /**
     * Shows an in-app alert whose Ok button only dismisses it, and posts the same title and
     * message as a notification. On Android O and later the builder uses GlobalData.appid as the
     * channel id, which is the channel setInitThings creates, so setInitThings must have run
     * first.
     */
    protected void showDialog(String strTitle, String strMessage) {
        new AlertDialog.Builder(this)
                .setTitle(strTitle)
                .setMessage(strMessage)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                .create()
                .show();
        // The tap action wraps an empty Intent.
        PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), 0);
        // 创建一个Notification  
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder notBuilder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notBuilder = new Notification.Builder(this, GlobalData.appid);
        } else {
            notBuilder = new Notification.Builder(this);
        }
        notBuilder.setContentInfo(strMessage);
        notBuilder.setContentText(strMessage);
        notBuilder.setContentTitle(strTitle);
        notBuilder.setSmallIcon(android.R.drawable.stat_notify_chat);
        notBuilder.setAutoCancel(true);
        notBuilder.setWhen(System.currentTimeMillis());
        notBuilder.setContentIntent(pending);
        Notification notify = notBuilder.getNotification();
        // 点击时自动消除  
        notify.flags |= Notification.FLAG_AUTO_CANCEL;
        // The notification id is fixed at 0, so each call cancels and replaces the previous
        // notification instead of adding another one.
        notificationManager.cancel(0);
        notificationManager.notify(0, notify);
    }

    /**
     * Handles a call from Lua. The event name is read from Dict under "LuaEventCall", and its
     * parameters come from the entry named after the event with "_parm" appended. Data that parses
     * as a JSON object with "isGetValue" true goes to LuaHandler, and everything else goes to
     * HandleThreadPool. For example, {"isGetValue":true} reaches LuaHandler, while {"a":1} or
     * plain text goes to the pool.
     */
    @Override
    public void OnLuaCall() {
        String key = Dict.getString("LuaEventCall", "LuaEventCall");
        String data = GameActivity.dict_get_string(key, key + "_parm");
        Log.i("mahjong", "OnLuaCall, key:" + key + ", data:" + data);

        boolean bJson = true;
        JSONObject json = null;
        try {
            // Any exception from parsing, not only malformed JSON, sets bJson to false and takes
            // the pool route.
            json = new JSONObject(data);
        } catch (Exception ex) {
            bJson = false;
        }

        if (!bJson) {
            HandleThreadPool.getInstance(GameActivity.mActivity).handleLuaEvent(key, data);
        } else {
            if (json.optBoolean("isGetValue", false)) {
                LuaHandler.getInstance(GameActivity.mActivity).handleLuaEvent(key, data);
            } else {
                HandleThreadPool.getInstance(GameActivity.mActivity).handleLuaEvent(key, data);
            }
        }
    }

    /**
     * Engine hook that writes package, path, locale and device id values into the Dict group
     * "android_app_info" after the superclass sets up its environment. If the package lookup
     * throws, version_code stays 1, version_name stays "1.0.1" and apk_path stays empty.
     */
    @Override
    public void OnSetEnv() {
        super.OnSetEnv();
        Log.d("mahjong", "AppActivity OnSetEnv");

        String strPackage = getPackageName();

        int nVersionCode = 1;
        String strVersionName = "1.0.1";
        String strApkPath = "";
        PackageManager pm = getApplication().getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(strPackage, 0);
            PackageInfo packageInfo = pm.getPackageInfo(strPackage, 0);
            nVersionCode = packageInfo.versionCode;
            strVersionName = packageInfo.versionName;
            strApkPath = appInfo.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String libraryPath = getApplicationInfo().nativeLibraryDir;
        String strFilePath = getApplication().getFilesDir().toString();
        String strSDPath = SystemInfo.getOuterStoragePath();
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        String uuid = SystemInfo.getUUID();

        Dict.setInt("android_app_info", "version_code", nVersionCode);
        Dict.setString("android_app_info", "version_name", strVersionName);
        Dict.setString("android_app_info", "packages", strPackage);
        Dict.setString("android_app_info", "apk_path", strApkPath);
        Dict.setString("android_app_info", "lib_path", libraryPath);
        Dict.setString("android_app_info", "files_path", strFilePath);
        Dict.setString("android_app_info", "sd_path", strSDPath);
        Dict.setString("android_app_info", "lang", language);
        Dict.setString("android_app_info", "country", country);
        Dict.setString("android_app_info", "uuid", uuid);

        Log.e("benny strSDPath ", strSDPath);
        Log.e("benny libraryPath ", libraryPath);
        Log.e("benny strFilePath ", strFilePath);
        Log.e("benny apkFilePath ", strApkPath);
        String strInnerSDPath = SystemInfo.getInnerStoragePath();
        Log.e("benny InnerStoragePath ", strInnerSDPath);
        String strOuterSDPath = SystemInfo.getOuterStoragePath();
        Log.e("benny OuterStoragePath ", strOuterSDPath);

        // Sets the Sys entry "call_native_class_name" to "LuaEvent"; this step runs last, after
        // all the Dict values are written.
        Sys.setString("call_native_class_name", "LuaEvent");
    }

    /**
     * Finds this process in the running-process list and reads its total PSS, in kilobytes, from
     * getProcessMemoryInfo. When isCallBack is true, the value is sent to the Lua function named
     * callbackFun as {"memory": n}; the value is logged in either case.
     */
    public void getRunningAppProcessInfo(String callbackFun, boolean isCallBack) {
        //得到系统Service  
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        //通过调用ActivityManager的getRunningAppProcesses()方法获得系统里所有正在运行的进程  
        List<ActivityManager.RunningAppProcessInfo> appProcessList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessList) {
            //进程ID号  
            int pid = appProcessInfo.pid;
            //用户ID  
            int uid = appProcessInfo.uid;
            //进程名  
            String processName = appProcessInfo.processName;

            if (pid == android.os.Process.myPid()) {

                // getProcessMemoryInfo takes an array of pids and returns one entry per pid, so
                // index 0 is this process.
                int myMempid[] = {pid};
                Integer memorySize = am.getProcessMemoryInfo(myMempid)[0].getTotalPss();
                if (isCallBack) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("memory", memorySize);
                        GlobalUtils.commonToCallLua(callbackFun, json.toString());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                Log.d("mahjong", "processName=" + processName + ",pid=" + pid + ",uid=" + uid + ",memorySize=" + memorySize + "kb");
            }
        }
    }

    public void clearAllExternalStorageWhenInstall() {
        super.clearAllExternalStorageWhenInstall();
    }

    /**
     * Removes downloaded update files that belong to another app version. The dotted versionName
     * is flattened, e.g. "1.2.3" becomes "123". A file is deleted when its name has at least three
     * "_"-separated parts and the second part differs: "up_122_a.zip" is deleted, "up_123_a.zip"
     * is kept, and "up_122.zip" is kept because it has only two parts.
     */
    private void deleteUpdateFiles() {
        LogUtils.print("执行删除update操作");
        String realVersion = getVersion().replace(".", "");
        // The folder is <outer storage>/.<package name>/update, a hidden folder named after the
        // package.
        String updateDir = SystemInfo.getOuterStoragePath() + File.separator + "." + getPackageName() + File.separator + "update";
        File file = new File(updateDir);
        LogUtils.print("删除的文件夹目录：" + updateDir + ", realVersion:" + realVersion + ", isDir:" + file.isDirectory());
        if (file.exists() && file.isDirectory()
                && null != file.list())
        {
            LogUtils.print("开始删除操作，文件个数为：" + file.list().length);
            String[] fileNames = file.list();
            for (String fileName : fileNames) {
                String[] nameParts = fileName.split("_");
                // 删除不属于当前版本的更新文件
                if (nameParts.length > 2 && !nameParts[1].equals(realVersion)) {
                    File deleteFile = new File(updateDir + File.separator + fileName);
                    if (deleteFile.exists()) {
                        deleteFile.delete();
                        System.out.println("删除的文件名为：" + deleteFile);
                    }
                }
            }
        }

        // These GlobalUtils cleanups run whether or not the update folder exists.
        GlobalUtils.deleteSignFile(getPackageName(), realVersion);
        GlobalUtils.deleteUpdateFiles(getPackageName(), realVersion);
    }


    public String getAudioPath() {
        return mAudioPath;
    }

    public String getImagePath() {
        return mImagePath;
    }

    protected boolean onHandleKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void onBeforeKillProcess() {
        super.onBeforeKillProcess();
    }

    /**
     * The window setup runs before super.onCreate because requestWindowFeature must be called
     * before any content is added to the window. Notch handling, the hidden navigation UI,
     * initData, receiver registration and video ad loading then follow in that order.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );


        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On Android P and later, the notch setting waits for the first insets pass; the
            // listener then removes itself, so it runs only once.
            getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                    NotchUtils.setNotchEnable(GameActivity.this, true);
                    getWindow().getDecorView().setOnApplyWindowInsetsListener(null);
                    return view.onApplyWindowInsets(insets);
                }
            });
        } else {
            NotchUtils.setNotchEnable(this, true);
        }
        // The navigation UI is hidden again on every system UI visibility change and in onResume,
        // so it returns to hidden after the system shows it.
        CommonUtils.hideBottomUI(this.getWindow().getDecorView());
        if (Build.VERSION.SDK_INT >= 11) {
            this.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    CommonUtils.hideBottomUI(GameActivity.this.getWindow().getDecorView());
                }
            });
        }
        // initData may call finish() and return early when the keyguard is active, but the
        // receiver registration and ad loading below still run.
        initData(savedInstanceState);
        registerReceiver(netSwitchReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        AdManager.getInstance(this).loadVideo();
    }

    /**
     * Builds the activity's shared state. The start dialog is shown only on a fresh launch, not
     * when restoring from savedInstanceState. mActivity must be set before setInitThings, which
     * passes it to GodSDK.
     */
    private void initData(Bundle savedInstanceState) {

        if (savedInstanceState == null) {
            mStartDialog = new AppStartDialog(this);
            mStartDialog.show();
        } else {
            mStartDialog = null;
        }

        mActivity = this;

        // In keyguard-restricted input mode the activity finishes here, and the handler, screen
        // size, channel data, GL setup and cleanup below are all skipped.
        KeyguardManager keyguardMgr = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardMgr.inKeyguardRestrictedInputMode() == true) {
            finish();
            return;
        }


        // The handler is static, so it is built once on the main looper and kept across activity
        // instances; its activity is set only when it is created.
        if (mHandler == null) {
            mHandler = new com.lanveria.handler.AppHandler(Looper.getMainLooper());
            mHandler.setActivity(this);
        }

        // getRealMetrics reports the full display including the system bars, e.g. a whole
        // 2340x1080 panel. The values are copied into GlobalData for other classes to read.
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(realDisplayMetrics);
        mWidth = realDisplayMetrics.widthPixels;
        mHeight = realDisplayMetrics.heightPixels;
        GlobalData.mWidth = mWidth;
        GlobalData.mHeight = mHeight;

        setInitThings(this);
        mGLView = AppActivity.getInstance().getGLView();
        FrameLayout.LayoutParams rl_params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The layout is inflated without a parent and only its ll_loading child is kept; onResume
        // changes its visibility and getLoadingLayout returns it.
        loadingLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.by_main,
                null);
        loadingLayout = (LinearLayout) loadingLayout.findViewById(R.id.ll_loading);
        addBgMusicEndListener();

        // The orientation call is queued onto the GL view's thread instead of running on the UI
        // thread.
        this.getGLView().queueEvent(new Runnable() {
            @Override
            public void run() {
                GhostLib.setOrientation(2);
            }
        });
        UploadDumpFile.getInstance().execute(this, APP_ID);

        VoiceManager.getInstance().deleteAllFiles();
    }

    /**
     * Reads channel settings and version data into GlobalData and creates the notification channel
     * that showDialog uses. The channel symbol is split on "-" and used only when it has exactly
     * four parts: "p-1-k-a" gives platformTag "p", appid "1", appkey "k" and api "a". With any
     * other part count, GlobalData keeps its existing values.
     */
    private void setInitThings(Context context) {
        String channelSymbol = GodSDK.getInstance().getChannelSymbol(GameActivity.mActivity);
        Log.d("channelSymbol", "channelSymbol=" + channelSymbol);
        String[] channelSymbolSplit = channelSymbol.split("-");
        GlobalData.packageName = context.getPackageName();
        PackageInfo pi;
        try {
            if (channelSymbolSplit.length > 1 && channelSymbolSplit.length == 4) {
                GlobalData.platformTag = channelSymbolSplit[0] == null ? "main" : channelSymbolSplit[0];
                GlobalData.appid = channelSymbolSplit[1] == null ? "" : channelSymbolSplit[1];
                GlobalData.appkey = channelSymbolSplit[2] == null ? "" : channelSymbolSplit[2];
                GlobalData.api = channelSymbolSplit[3] == null ? "" : channelSymbolSplit[3];
            }
            pi = context.getPackageManager().getPackageInfo(GlobalData.packageName, 0);
            GlobalData.versionName = pi.versionName;
            GlobalData.versionCode = pi.versionCode;
            GlobalData.isCreateShortcut = SimplePreferences.getInt(context, "isCreateShortcut", 0);

            // When the stored appid or appkey is empty, the current pair is saved and the old
            // values are reported empty. On later runs the stored pair becomes old_appid and
            // old_appkey. Only empty preferences are overwritten here, so the stored pair stays
            // the first one saved.
            String tempOldAppid = SimplePreferences.getString(context,
                    "appid", "");
            String tempOldAppkey = SimplePreferences.getString(context,
                    "appkey", "");
            if ("".equals(tempOldAppid) || "".equals(tempOldAppkey)) {
                SimplePreferences.putString(context, "appid", GlobalData.appid);
                SimplePreferences.putString(context, "appkey", GlobalData.appkey);
                GlobalData.old_appid = "";
                GlobalData.old_appkey = "";
            } else {
                GlobalData.old_appid = tempOldAppid;
                GlobalData.old_appkey = tempOldAppkey;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // isSdCard is kept as the int 1 or 0 rather than a boolean.
        if (SDTools.isExternalStorageWriteable()) {
            GlobalData.isSdCard = 1;
        } else {
            GlobalData.isSdCard = 0;
        }

        // The channel id is read after the channel symbol is parsed, so it is the four-part
        // symbol's appid when that symbol was present.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            NotificationChannel mChannel = new NotificationChannel(GlobalData.appid, name, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mChannel);
        }

    }

    // 添加声音播放结束监听
    private void addBgMusicEndListener() {
        // When the current music finishes, its file name is sent to Lua through notifyLoopCallLua
        // as {"musicName": ...}, with the folder and the last four characters removed. For
        // example, "/sdcard/bgm/main_bg.mp3" gives "main_bg". A null or empty path sends nothing.
        AppSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

                String bgMusicPath = AppSound.getCurrentMusicPath();
                if (bgMusicPath != null && !bgMusicPath.equals("")) {

                    String musicName = bgMusicPath.substring(
                            bgMusicPath.lastIndexOf("/") + 1, bgMusicPath.length() - 4);

                    JSONObject json = new JSONObject();
                    try {
                        json.put("musicName", musicName);
                        GlobalUtils.commonToCallLua("notifyLoopCallLua", json.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sends a "closeLoadingView" event with empty data through LuaHandler, the handler OnLuaCall
     * uses for value requests.
     */
    public void closeLoadingView() {
        LuaHandler.getInstance(mActivity).handleLuaEvent("closeLoadingView", "");
    }

    protected void onPause() {
        super.onPause();

    }

    protected void onRestart() {

        super.onRestart();
        Log.d("mahjong", "Game onRestart");

    }

    protected void onStart() {
        super.onStart();

    }

    /**
     * The first resume only sets mNotFirstTime; each later resume marks the loading view as shown
     * and makes it visible. The supported share channels are fetched once and cached in
     * GlobalData.
     */
    protected void onResume() {
        super.onResume();
        CommonUtils.hideBottomUI(this.getWindow().getDecorView());

        if (mNotFirstTime) {
            mIsLoadingShow = true;
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mNotFirstTime = true;
        }

        if (GlobalData.ShareChannelSet == null) {
            GlobalData.ShareChannelSet = GodSDKShare.getInstance().getSupportingShareChannels();
        }
    }

    /**
     * Unregisters the receiver registered in onCreate. Unregistering a receiver that was never
     * registered throws, so the two calls must stay paired.
     */
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(netSwitchReceiver);
    }

    public LinearLayout getLoadingLayout() {
        return loadingLayout;
    }

    /**
     * Returns the static handler, which stays null until initData creates it.
     */
    public static com.lanveria.handler.AppHandler getHandler() {
        return mHandler;
    }

    public void onHandleMessage(Message msg) {
    }

    /**
     * Set in initData and read by the static helpers and by the handler classes it is passed to;
     * null before the first onCreate.
     */
    public static GameActivity mActivity;
    public AppGLSurfaceView mGLView;

    private boolean mNotFirstTime = false;
    public boolean mIsLoadingShow = false;
    /**
     * Created in initData on a fresh launch, null after a restore, and replaceable through
     * setStartDialog.
     */
    public AppStartDialog mStartDialog;

    /**
     * Real display size in pixels from initData; the same values are also copied to GlobalData.
     */
    public int mWidth;
    public int mHeight;
    public boolean stopRender = false;
    public boolean renderFinish = false;

    public void runOnLuaThread(Runnable runnable) {
        super.runOnLuaThread(runnable);
    }

    protected void onPrepareDialog(int id, Dialog dialog) {

        super.onPrepareDialog(id, dialog);

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return null;
    }

    private static com.lanveria.handler.AppHandler mHandler = null;

    private Timer timer = null;

    private static final String PARAM_POSTIFIX = "_parm";
    private static final String RESULT_POSTFIX = "_result";
}
