/*
 * Installs MultiDex as the base context is attached. On creation it starts the plugin manager with
 * the channel's platform tag and then reads the test host settings.
 */
package com.lanveria.scmj;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.lanveria.godsdk.core.GodSDK;
import com.lanveria.plugin.PluginManager;
import com.solmelor.data.StaticParameter;

public class GameApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Running install here lets classes from secondary dex files load before onCreate.
        MultiDex.install(this);

    }

    @Override
    public void onCreate() {
        super.onCreate();

        PluginManager.getInstance().onApplicationCreate(this, getPlatformTag());
        // 活动中心的测试服务器设置在启动时生效
        StaticParameter.readTestHosts(this);
    }

    /**
     * 获取渠道标识
     */
    private String getPlatformTag() {
        String platformTag = "main";
        try {
            // The tag is the first "-"-separated part of the symbol: "p-1-k-a" yields "p", and a
            // symbol without "-" is returned whole. Any exception keeps "main".
            String channelSymbol = GodSDK.getInstance().getChannelSymbol(this);
            String[] channelSymbolSplit = channelSymbol.split("-");
            platformTag = channelSymbolSplit[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return platformTag;
    }
}
