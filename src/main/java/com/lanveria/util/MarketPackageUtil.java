/*
 * Checks whether packages are installed, launches an installed app, lists the app stores that
 * handle a market details link, and opens an app's store page. Installation is handed to
 * UpdateManager.installApp. Every lookup goes through the caller's PackageManager, and
 * filterInstalledPkgs reuses isExistPackage for each name.
 */
package com.lanveria.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.lanveria.scmj.update.UpdateManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用包与应用市场
 */
public class MarketPackageUtil {

    public static boolean isExistPackage(Context context, String packageName) {
        try {
            // Only whether the lookup succeeds matters: flags 0 asks for no extra details, and an
            // absent package shows up as NameNotFoundException.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void installPackage(Activity activity, String apkPath) {
        UpdateManager.installApp(activity, apkPath);
    }

    public static void openPackage(Activity activity, String packageName) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage gives null when the package is absent or has no launcher
        // activity, and in that case nothing is started.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    /**
     * 已安装的应用市场包名
     */
    public static List<String> queryInstalledMarketPkgs(Activity activity) {
        List<String> pkgs = new ArrayList<String>();
        // The link names this app's own package only to find which stores answer market details
        // links.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(intent, 0)) {
            // One store can expose several matching activities, so names are deduplicated while
            // keeping first-seen order.
            if (!pkgs.contains(info.activityInfo.packageName)) {
                pkgs.add(info.activityInfo.packageName);
            }
        }
        return pkgs;
    }

    /**
     * pkgs 中已安装的包，顺序不变
     */
    public static ArrayList<String> filterInstalledPkgs(Activity activity, ArrayList<String> pkgs) {
        ArrayList<String> installed = new ArrayList<String>();
        if (pkgs != null) {
            for (String pkg : pkgs) {
                if (isExistPackage(activity, pkg)) {
                    installed.add(pkg);
                }
            }
        }
        return installed;
    }

    /**
     * 在应用市场打开 appPkg 的详情页；marketPkg 为空时由系统选择市场
     */
    public static void launchMarketApp(Activity activity, String appPkg, String marketPkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
        // A null or empty marketPkg leaves the intent unbound, so the system resolves it. If
        // nothing handles it, the ActivityNotFoundException is printed and swallowed.
        if (!TextUtils.isEmpty(marketPkg)) {
            intent.setPackage(marketPkg);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
