/*
 * Keeps one shared ad manager tied to a game activity. The first call to getInstance creates it,
 * and later calls return that same object, ignoring the activity they pass.
 */
package com.lanveria.entity.ad;

import com.lanveria.scmj.GameActivity;

/**
 * 广告管理类
 */
public class AdManager {
    private static AdManager instance;
    private final GameActivity context;

    private AdManager(GameActivity context) {
        this.context = context;
    }

    /**
     * Synchronized, so two threads calling at once still create only one instance.
     */
    public static synchronized AdManager getInstance(GameActivity context) {
        if (instance == null) {
            instance = new AdManager(context);
        }
        return instance;
    }

    private void callback(String callName, String param) {
    }

    /**
     * 加载广告
     */
    public void loadVideo() {
    }


    /**
     * 展示广告
     */
    public void showVideo(String params) {
    }
}
