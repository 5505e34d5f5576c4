/*
 * Collects compile-time constants shared between the Java side and a Lua script layer: event and
 * method names passed in calls, suffixes for building result keys, integer message codes for
 * dispatch, plugin identifiers, log tags and package names. As interface fields they are
 * implicitly public static final, and String and int constants are inlined into the classes that
 * use them at compile time, so changing a value means recompiling every class that reads it. Some
 * names share one value, such as kluaCallEvent and kcallEvent, so either can be used.
 */
package com.lanveria.constant;

/**
 * Holds only constants, so a class can implement it to use the names unqualified or refer to them
 * as Constants.NAME.
 */
public interface Constants {
    //--------------------------------------------------------------------------
    // LUA返回常量字段
    //--------------------------------------------------------------------------
    // 传递事件约定字段
    public final static String kluaCallEvent = "LuaEventCall";
    // 函数名
    public final static String kEnterRoom = "enterRoom";
    // 参数
    public final static String kActivityGoFunction = "ActivityGoFunction";
    
    //--------------------------------------------------------------------------
    // 前缀
    public final static String PARAM_POSTIFIX = "_parm";
    /**
     * Appending it to a name builds a result key; for example kEnterRoom followed by this suffix
     * gives "enterRoom_result". kResultPostfix holds the same text, so keys built with either
     * match.
     */
    public final static String RESULT_POSTFIX = "_result";
    
    //--------------------------------------------------------------------------
    // Lua事件
    //--------------------------------------------------------------------------
    // 回调资源库解压等操作LUA方法
    public static final String LUA_METHOD = "callLua";
    /**
     * The value is the literal event text, so it must equal, character for character, the string
     * the receiving side compares against.
     */
    public static final String callLua_updating = "Updating";  //版本更新状态监听
    /**
     * The update flow has two states, this finished one and callLua_updating. Each holds its own
     * distinct string, so a receiver can tell them apart.
     */
    public static final String callLua_updateSuccess = "UpdateSuccess";
    //--------------------------------------------------------------------------
    // 传递事件约定字段
    //--------------------------------------------------------------------------
    //返回 lua层
    public final static String kCallResult = "CallResult";
    //调用lua
    public final static String kcallEvent = "LuaEventCall";
    /**
     * The modifier order differs from its neighbours but has no effect. Every field of an
     * interface is public static final whatever is written.
     */
    final static public String kCloseLoadingView = "closeLoadingView";
    // 传递事件约定字段
    public final static String kLuacallEvent = "event_call";
    // 当前call lua的类型，callEvent scheduler
    public final static String CURRENT_CALLLUA_TYPE = "callType";
    //lua调用java方法的反射类名
    public static final String HAND_MACHINE_CLASS = "com.lanveria.entity.core.HandMachine";
    //lua 更新version
    public static final String callLua_updateVersion = "updateVersion";
    //lua 安装apk
    public static final String callLua_installPackage = "installPackage";
    /**
     * Sits with callLua_updateVersion and callLua_installPackage as another update-related event
     * name. Its value is a plain identifier string.
     */
    public static final String callLua_umengUpdate = "umengUpdate";
    /**
     * Event name string. It is the same in every build, since it is a compile-time constant.
     */
    final static public String kNetSwitch = "NetSwitch";

    /** 播放背景音乐  **/
    final static public String callLua_notifyMusicBg = "notifyLoopCallLua";

    /**
     * Key name string, kept here so senders and receivers share one spelling.
     */
    final static public String kGetuiClientId = "GetuiClientId";
    
    //--------------------------------------------------------------------------
    // 平台常量
    //--------------------------------------------------------------------------
    // 社交分享页面消失字段
    public static final String kCloseNativeShareView = "CloseNativeShareView";

    //--------------------------------------------------------------------------
    // 系统常量
    //--------------------------------------------------------------------------
    final static public String kResultPostfix= "_result";

    // 分发message的Key值
    public static final int HANDLER_GAME_SHARE = 100;
    /**
     * The codes 1 and 6 through 31, together with HANDLER_GAME_SHARE at 100, are all different
     * values. A receiver that switches on them can therefore tell each one apart. Codes 2 to 5 are
     * not used in this group.
     */
    public static final int HANDLE_SCREENSHOT_FINISH = 1;
    public static final int HANDLE_UPDATE_VERSION = 6;
    public static final int HANDLE_MUTI_LOGIN = 7;
    public static final int HANDLE_MUTI_PAY = 8;
    public static final int HANDLE_MUTI_EXIT = 9;
    public static final int HANDLE_SHOW_SPRITE=10;
    public static final int HANDLE_HIDE_SPRITE=11;
    public static final int HANDLE_SHOW_EDIT_TEXT = 12;
    public static final int HANDLE_CALL_PHONE=13;
    public static final int HANDLE_QQ_ADD_GROUP=14;//添加QQ群
    public static final int HANDLE_CLOSE_START_SCREEN=15;
    public static final int HANDLE_START_ACTIVITY=16;
    public static final int HANDLE_INIT_WEB_VIEW=17;
    public static final int HANDLE_REPORT_MID=18;
    public static final int HANDLE_REPORT_ERROR_ACTIVE=19;
    public static final int HANDLE_USER_SERVICE=20;
    public static final int HANDLE_CLOSE_USER_SERVICE=21;
    public static final int HANDLE_OPENGL_NOT_SUPPORT=22;
    public static final int HANDLE_REPORT_ERROR=23;
    public static final int HANDLE_MUTI_LOGOUT=24;
    public static final int HANDLE_OPEN_START_SCREEN=25;
    public static final int HANDLE_SUBMIT_ROLE_DATA=26;
    public static final int HANDLE_ACTIVITY_IMAGE_CODE=27;//修改headIcon
    public static final int HANDLE_CAPTURE_IMAGE_CODE=28;//修改headIcon
    /**
     * Uses the HANDLER_ prefix like HANDLER_GAME_SHARE, but its value, 29, falls inside the 1 to
     * 31 run of HANDLE_ codes.
     */
    public static final int HANDLER_GOD_INIT_SUCCESS=29;//糖果支付sdk初始化成功
    public static final int HANDLE_OPEN_WEBVIEW=30;//打开webview
    /**
     * Highest code in the run. A new code must take a value no other code here uses, such as 32,
     * or a receiver would mistake one message for another.
     */
    public static final int HANDLE_CLOSE_WEBVIEW=31;//关闭webview
    // 糖果支付的key
    public static final int GODSDK_PLUGIN_ID = 2;
    // 腾讯bugly的key
    public static final int BUGLY_PLUGIN_ID = 4;
    // 友盟的key
    public static final int UMENG_PLUGIN_ID = 5;

    //--------------------------------------------------------------------------
    // 下载资源库完成
    //--------------------------------------------------------------------------
    public final static String DOWNLOAD_LOG = "downloadRes";
    // 下载的资源文件
    public final static String DOWNLOAD_RES_FILE = "downloadResFile",
            MAHJONG_LOG = "mahjong";
    /**
     *QQ 包名 
     */
    public static final String QQ_PACKAGE_NAME = "com.tencent.mobileqq";

    /**
     * An Android application package identifier in reverse-domain form, compared as an exact
     * string.
     */
    public static final String WECHAT_PACKAGE_NAME = "com.tencent.mm";
}
