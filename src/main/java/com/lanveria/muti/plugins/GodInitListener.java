/*
 * Reports whether channel initialisation succeeded or failed.
 */
package com.lanveria.muti.plugins;

/**
 * GodSDK 渠道初始化结果回调
 */
public interface GodInitListener {

    void initSuccess();

    void initFailed();
}
