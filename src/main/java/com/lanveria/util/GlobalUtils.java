/*
 * Static helpers for the game side: reading and writing the system clipboard and pulling a tagged
 * code out of it, calling into other classes by reflection, and managing files under the app's
 * internal update folder and a hidden folder on outer storage. checkClipBoard builds on
 * getClipBoardText. deleteUpdateFiles reads the version from the downloaded Version.lua and calls
 * deleteAllOldFiles to wipe the update folder when that version differs. Both update helpers
 * resolve their paths through GameActivity.mActivity.
 */
package com.lanveria.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;

import com.lanveria.constant.GlobalData;
import com.lanveria.engine.made.SystemInfo;
import com.lanveria.scmj.GameActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 1.剪切板控制
 * 2.提供公有的调取lua方法，由lua提供具体的事件
 */
public class GlobalUtils {
    private static final String TAG = GlobalUtils.class.getName();
    /**
     * Returns the text between the last head and the last bottom. Example: "x[abc]" with "[" and
     * "]" gives headIndex 1, bottomIndex 5, result "abc". Only one character after headIndex is
     * skipped, so a one-character head is excluded cleanly. If bottom's last occurrence comes
     * before head's, there is no code and null is returned.
     */
    public static String checkClipBoard(Activity activity, String head,
            String bottom) {

        // A null or whitespace-only clip returns null without any search.
        if (getClipBoardText(activity) != null
                && getClipBoardText(activity).trim().length() > 0) {

            String temp = getClipBoardText(activity);
            int headIndex = temp.lastIndexOf(head);
            int bottomIndex = temp.lastIndexOf(bottom);

            // Both searches use lastIndexOf, so in "[a]x[b]" with "[" and "]" headIndex is 3 and
            // bottomIndex 5, giving "b".
            if (headIndex != -1 && bottomIndex > headIndex) {
                return temp.substring(headIndex + 1, bottomIndex);
            }
        }
        return null;
    }

    public static String getClipBoardText(Activity activity) {
        String content = null;

        // API 11 and above use android.content.ClipboardManager; older devices fall back to the
        // android.text version, which only holds plain text.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

            ClipboardManager clipBoard = (ClipboardManager) activity
                    .getSystemService(Context.CLIPBOARD_SERVICE);

            // Only the first item of the primary clip is read, and a clip whose item has no text
            // gives null.
            if (clipBoard.hasPrimaryClip()
                    && clipBoard.getPrimaryClip() != null
                    && clipBoard.getPrimaryClip().getItemAt(0) != null
                    && clipBoard.getPrimaryClip().getItemAt(0).getText() != null) {
                content = clipBoard.getPrimaryClip().getItemAt(0).getText()
                        .toString();
            }

        } else {

            android.text.ClipboardManager clipBoard = (android.text.ClipboardManager) activity
                    .getSystemService(Context.CLIPBOARD_SERVICE);

            if (clipBoard.hasText() && clipBoard.getText() != null
                    && clipBoard.getText() != null) {
                content = clipBoard.getText().toString();
            }

        }

        return content;
    }

    /**
     * 设置剪贴板数据
     * @param arg
     * @return boolean
     */
    public static boolean setClipBoardText(Activity activity, String arg) {
        System.out.println("剪切板数据:" + arg);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) activity
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip has a null label, and the new text replaces whatever was on the primary
            // clip.
            ClipData clip = ClipData.newPlainText(null, arg);
            clipboard.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager clip = (android.text.ClipboardManager) activity
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setText(arg);
        }
        return false;
    }


     //公有的调取lua层方法
    public static void commonEvent(){
        // Builds an ActivityUtils through its public no-arg constructor and invokes its
        // commonEvent by reflection, so this class has no compile-time reference to it. A missing
        // class, constructor or method ends as an exception that is printed and swallowed.
        try{
            Class<?> clazz = Class.forName("com.lanveria.util.ActivityUtils");
            Object instance = clazz.getConstructor().newInstance();
            Method method = clazz.getDeclaredMethod("commonEvent");
            if(method!=null){
                method.invoke(instance);
            }else {
                System.out.println("can not find class, name:" + clazz);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Creates a new HandMachine on every call and invokes its callLua(id, msg) by reflection;
     * failures are printed and swallowed, so the caller gets no signal that Lua was not reached.
     */
    public static void commonToCallLua(String id, String msg){
        try{

            //调取lua工具类
            Class<?> clazz = Class.forName("com.lanveria.entity.core.HandMachine");
            Method method = clazz.getDeclaredMethod("callLua",String.class,String.class);
            if(method!=null){
                Log.d(TAG, "commonToCallLua: find method");
                method.invoke(clazz.newInstance(), id, msg);
            }else {
                System.out.println("can not find class, name:" + clazz);
            }
        }catch (Exception e){
            e.printStackTrace();

        }

    }

    /**
     * 删除update路径下面文件夹
     */
    public static boolean deleteAllOldFiles(String fName) {

        //需要删除的文件
        String filePath=GameActivity.mActivity.getFilesDir().getAbsolutePath() + File.separator + "update";

        Log.d(TAG, "deleteAllOldFiles filePath=" + filePath);
        System.out.println("文件:" + filePath);

        // Returns true when the folder is absent or was deleted, and false only when
        // DataCleanManager reports a failed delete.
        if (new File(filePath).exists()) {
            if (DataCleanManager.deleteFolderAndFiles(filePath)) {
                System.out.println("删除" + filePath + "成功");
            } else {
                System.out.println("删除" + filePath + "失败");
                return false;
            }
        }
        return true;
    }

    /**
     * 删除版本不一致的lua替换文件
     * @param fName
     */
    public static void deleteUpdateFiles(String fName,String version) {
        // Reads the Version.lua inside the update folder; without that file there is nothing
        // downloaded to compare, so nothing is deleted.
        File file = new File(GameActivity.mActivity.getFilesDir().getAbsolutePath() + File.separator + "update"+File.separator+"scripts"+File.separator+"Version.lua");
        Log.d(TAG, "deleteUpdateFiles filePath=" + file.getAbsolutePath());
        if (!file.exists()) {
            return;
        }
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new FileReader(file));
            String tempString = null;
            while ((tempString = reader.readLine()) != null) {
                if(tempString.contains("Version.lua_ver")){
                    // Every non-digit is stripped, so a line such as Version.lua_ver = "1.2.3"
                    // yields "123"; the version argument must be in the same digit-only form, or
                    // the update folder is wiped.
                    Pattern p = Pattern.compile("[^0-9]");
                    Matcher m = p.matcher(tempString);
                    String versionName = m.replaceAll("").trim();
                    Log.d(TAG, "deleteUpdateFiles VersionName=" + versionName);

                    System.out.println("version：" + versionName);
                    if (!versionName.equals(version)) {
                        //删除所有老lua
                        deleteAllOldFiles(fName);
                    }
                }
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

    }

    /**
     * 保存dic中的_res_ver文件
     * @param resVerName
     */
    public static void saveResVerFile(String resVerName) {
        // The path is outer storage, then a hidden folder named after the package, then dic and
        // resVerName. The file is created empty and serves only as a marker checked by
        // isResVerFileExist. If the dic folder does not exist, createNewFile throws and the error
        // is only printed.
        String resVerPath = SystemInfo.getOuterStoragePath() + File.separator + "." + GlobalData.packageName
                + File.separator + "dic" + File.separator + resVerName;

        File file = new File(resVerPath);

        try {
            if(!file.exists()){
                file.createNewFile();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 是不是存在dic原始版本号文件
     * @param resVerName
     */
    public static boolean isResVerFileExist(String resVerName){
        // Same path as saveResVerFile; only existence is checked.
        String resVerPath = SystemInfo.getOuterStoragePath() + File.separator + "." + GlobalData.packageName
                + File.separator + "dic" + File.separator + resVerName;
        if(new File(resVerPath).exists()){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Deletes every entry in the rminfo folder under the hidden package folder except the one
     * named rminfo_ plus timeStr, so with timeStr "42" only rminfo_42 survives. A missing,
     * non-directory or empty folder returns at once. File.delete removes a subfolder only when it
     * is empty, and its result is not checked.
     */
    public static void deleteSignFile(String packageName, String timeStr) {

        String pathName = SystemInfo.getOuterStoragePath()
                + File.separator + "." + packageName + File.separator
                + "rminfo";

        File path = new File(pathName);
        if (path == null || !(path.isDirectory())
                || !(path.exists()) || (path.list() == null)
                || (path.list().length < 1)) {
            return;
        }

        for (String filename : path.list()) {
            if (!filename.equals("rminfo_" + timeStr)) {
                File file = new File(pathName + File.separator + filename);
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
        }
    }
}
