/*
 * A plugin takes every manager call, plus raw string messages that come with a listener.
 */
package com.lanveria.muti.inteface;

/**
 * 插件接口：管理器的全部调用，加上插件自己处理的消息
 */
public interface IPlugin extends IManager {

	void onHandMessage(String message, String params, IResultListener listener);
}
