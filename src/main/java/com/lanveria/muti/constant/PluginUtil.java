/*
 * Reads a res/raw properties file looked up by name at run time, and closes the stream even when
 * parsing fails.
 */
package com.lanveria.muti.constant;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 插件配置工具
 */
public class PluginUtil {

	/**
	 * 读取 res/raw 下以 name 命名的 properties 配置，没有该资源时抛 Resources.NotFoundException
	 */
	public static Properties getRawPropByName(Context context, String name) throws IOException {
		int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
		InputStream in = context.getResources().openRawResource(id);
		try {
			Properties prop = new Properties();
			// Properties.load(InputStream) reads ISO 8859-1, so any other characters in the file
			// need unicode escapes.
			prop.load(in);
			return prop;
		} finally {
			in.close();
		}
	}
}
