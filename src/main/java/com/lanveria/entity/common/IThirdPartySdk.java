/*
 * One int-returning entry per SDK action, each taking the Lua callback key and data.
 */
package com.lanveria.entity.common;

/**
 * 第三方sdk接口：key为回调lua的方法名，data为lua传入的参数
 */
public interface IThirdPartySdk {
	int login(String key, String data);

	int logout(String key, String data);

	int Share(String key, String data);

	int pay(String key, String data);

	int freunde(String key, String data);
}
