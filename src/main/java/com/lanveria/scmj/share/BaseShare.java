/*
 * Defines the common base for the share classes: subclasses build a share payload and send it down
 * one of three doShare routes. The routes are a PluginManager share by plugin id, the plugin
 * registered under id 2 given a JSONObject and a platform tag, or a three-argument hook that does
 * nothing unless overridden. The listener set before sharing is the one passed to the plugin.
 */
package com.lanveria.scmj.share;

import com.lanveria.muti.impl.BasePlugin;
import com.lanveria.muti.inteface.IResultListener;
import com.lanveria.plugin.PluginManager;

import java.text.SimpleDateFormat;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseShare {

    public static final String QQ_TAG = "qq";
    public static final String WECHAT_TAG = "weixin";
    public static final String YIXIN_TAG = "yixin";
    public static final int WECHAT_PLUGIN_ID = 3;//微信插件Id
    public static final int YIXIN_PLUGIN_SHARE_ID = 160;//易信分享插件id
    public static final String SHARE_IMAGE_PREFIX = "shareImage";
    public static final String SHARE_IMAGE_SUFFIX = ".png";
    /**
     * Shared by every subclass to name saved share images, giving names shaped like shareImage +
     * yyyyMMdd_HHmmss + .png.
     */
    public static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
    private IResultListener resultListener = null;

    /**
     * 默认不做任何处理
     */
    public void doShare(int pluginId, int shareType, Map<String, Object> params) {
    }

    public void doShare(int pluginId, Map<String, Object> params) {
        PluginManager.getInstance().startShare(pluginId, params);
    }

    /**
     * 通过分享插件分享
     * @param jsonData 分享数据
     * @param type 分享平台标识
     */
    public void doShare(JSONObject jsonData, String type) {
        // When no plugin is registered under id 2, the share is dropped with no callback and no
        // error.
        BasePlugin plugin = PluginManager.getInstance().getPluginById(2);
        if (plugin != null) {
            plugin.startShare(jsonData, type, resultListener);
        }
    }

    public IResultListener getResultListener() {
        return resultListener;
    }

    public void setResultListener(IResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public abstract void share(String filePath);

    public abstract void shareMessage(final String filePath, final String url, String message, String title);

    public abstract void shareMessage(final String filePath, final String url, String message);

    public abstract void shareMapMessage(Map<String, Object> params);

    public void share(String imagePath, String url) {

    }


    public void share(final String filePath, final String url, String message) {

    }
}
