/*
 * Sends an image file straight to a fixed target activity with an ACTION_SEND intent and judges
 * success from the activity lifecycle. Each public share method stores the caller's listener in a
 * static field and calls sendImageIntent. The host must forward onPause and onResume here:
 * shareState moves from 0 to 1 on pause and from 1 to 2 on the next resume, and only that sequence
 * reports success. All state is static, so one share is tracked at a time and each new share
 * replaces the listener.
 */
package com.lanveria.scmj.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lanveria.godsdk.core.GodSDK;
import com.lanveria.muti.inteface.IResultListener;
import com.lanveria.scmj.Game;

import java.io.File;
import java.util.List;

/**
 * 通过对应应用的Intent来分享
 */
public class SendImageIntentShare {

    private static IResultListener resultListener;
    public static boolean use = true;
    private static int shareState = -1;// 0:调用分享后未知状态，1:分享已经结束但未知是否成功，2:分享成功

    /**
     * Set to the requested type only once the chooser has started, and reset to -1 at the start of
     * each attempt.
     */
    private static int shareType = -1;

    private static void sendImageIntent(Activity activity, String fileName, String packageName, String className, int type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File file = new File(fileName);
        // The authority is the app's package name plus .fileProvider, so the manifest's provider
        // must declare that authority. A file outside the provider's paths makes this call throw
        // before the try below.
        Uri fileUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".fileProvider", file);
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        intent.setComponent(new ComponentName(packageName, className));
        // Reset before trying, so a failed attempt never keeps state from an earlier share.
        shareState = -1;
        shareType = -1;
        try {
            PackageManager pm = activity.getPackageManager();
            // Checks that the target activity is installed. Because the component is set
            // explicitly, the list holds that one activity or is empty.
            List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // 授予目标应用对图片文件的读写权限
            for (ResolveInfo resolveInfo : list) {
                activity.grantUriPermission(
                        resolveInfo.activityInfo.packageName, fileUri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            if (list.size() > 0) {
                activity.startActivity(Intent.createChooser(intent, "分享"));
                // Tracking is armed only after startActivity returns, so an exception from it
                // reaches onShareFailure with the state still at -1.
                shareState = 0;
                shareType = type;
            } else {
                onShareFailure(type);
            }
        } catch (Exception e) {
            e.printStackTrace();
            onShareFailure(type);
        }
    }

    public static void onPause() {
        if (shareState == 0) {
            shareState = 1;
        }
    }

    /**
     * Example: chooser started (0), app paused (1), app resumed (2) reports success. A resume
     * without a prior pause finds 0 and only resets. Either way the state returns to -1, so one
     * share reports success at most once.
     */
    public static void onResume() {
        if (shareState == 1) {
            shareState = 2;
            onShareSuccess();
        }

        shareState = -1;
    }

    private static void onShareFailure(final int shareType) {

        // Failure shows only a short toast, posted to the main thread; the stored listener is not
        // called.
        GodSDK.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(Game.getInstance(), "分享错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static void onShareSuccess() {
        GodSDK.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                if (resultListener != null) {
                    // The listener receives a successful, tipable result tagged MutiShare; when no
                    // listener is stored, a toast is shown instead.
                    IResultListener.Result result = new IResultListener.Result("MutiShare", 0, true, "分享成功");
                    result.setSuccess(true);
                    result.setTipable(true);
                    resultListener.onResult(result);
                } else {
                    Toast.makeText(Game.getInstance(), "分享成功", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void shareFriend(Activity activity, String fileName, IResultListener resultListener) {
        SendImageIntentShare.resultListener = resultListener;
        sendImageIntent(activity, fileName, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI", 1);
    }

    public static void shareWeChat(Activity activity, String fileName, IResultListener resultListener) {
        SendImageIntentShare.resultListener = resultListener;
        sendImageIntent(activity, fileName, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", 1);
    }

    public static void shareQQShare(Activity activity, String fileName, IResultListener resultListener) {
        SendImageIntentShare.resultListener = resultListener;
        sendImageIntent(activity, fileName, "com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity", 1);
    }

    public static void shareQQActivities(Activity activity, String fileName, IResultListener resultListener) {
        SendImageIntentShare.resultListener = resultListener;
        onShareFailure(2);
    }
}
