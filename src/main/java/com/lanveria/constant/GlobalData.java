/*
 * Holds process-wide state as public static fields that any class reads and overwrites directly,
 * with no accessors or locking. Most strings start as the empty string and numbers and flags as 0
 * or false. feedImagePath and ShareChannelSet start null, and imageDownloadMap starts as an empty
 * map.
 */
package com.lanveria.constant;

import java.util.HashMap;
import java.util.Set;

/**
 * 存放全局变量
 */
public class GlobalData {

    /**
     * Has no initializer, so it is null until assigned.
     */
    public static String feedImagePath;

    /**
     * Created when the class loads, so it starts empty rather than null. It maps a String key to
     * an Integer.
     */
    public static HashMap<String, Integer> imageDownloadMap = new HashMap<String, Integer>();
    /**
     * Has no initializer, so it is 0 until set.
     */
    public static int SMS_LIMIT_TIME; //短信验证码的间隔时间,秒单位
    public static int tips = 0; //游戏tip值
   
    public static boolean isTest = false; //是否是测试模式
    public static String resVer = ""; //当前客户端资源版本号
    public static boolean downloadResing = false; //正在下载更新资源
    public static boolean isInGame = false; //是否在游戏里
    public static boolean isInActivity = false; //activity是否没退到后台

    public static int update_control = 0;      //更新控制

    public static String fid = "";
    public static String matchType = "";
    public static String level = "";
    public static String type = "";

    public static String versionName = "";
    public static int versionCode = 0; // 应用程序版本号
    public static String packageName = ""; //包名
    public static String platformTag = ""; //平台标识
    public static String appid = ""; //应用APPID
    public static String appkey = ""; //应用APPKEY
    public static String old_appid = ""; // 兼容旧系统使用
    public static String old_appkey = ""; // 兼容旧系统使用
    public static String api = ""; //登录API地址
    public static String imei = ""; //用户接入设备号
    public static String imsi = "";
    public static String mac = "";  //用户接入网卡号
    public static int isSdCard = 0;    //是否有SD卡 0没有sd卡 1有sd卡
    public static String gameName = "";   //游戏名称
    public static int mWidth = 0;   //主窗口的宽度
    public static int mHeight = 0;   //主窗口的高度
    public static int isCreateShortcut = 0;                 //是否已经创建桌面快捷方式 0未创建

    public static boolean luaVMStarted = false;             // Lua VM开始运行
    /**
     * Starts null, unlike the empty-string fields. Code that reads it must check for null before
     * iterating.
     */
    public static Set<String> ShareChannelSet = null;
}
