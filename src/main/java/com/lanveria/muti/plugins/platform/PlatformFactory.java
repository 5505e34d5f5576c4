/*
 * Maps channel tags to platform handler classes and builds one handler per tag on demand. The
 * singleton fills its tag-to-class-name table once, in the private constructor. initContext must
 * then supply the Activity and plugin before getPlatform is used. getPlatform checks the per-tag
 * cache first. Otherwise it loads the class by name through the Activity's class loader, invokes
 * its (Activity, GodSDKPlugin, String) constructor with the tag, and caches the result.
 */
package com.lanveria.muti.plugins.platform;

import android.app.Activity;

import com.lanveria.muti.plugins.GodSDKPlugin;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class PlatformFactory {

	/**
	 * Created lazily on the first getInstance call and kept for the life of the process.
	 */
	private static PlatformFactory instance;

	/**
	 * Cache of built handlers keyed by tag, not by class: "threeNetTencentYYB" and
	 * "threeNetTencentJS" both name TencentPlatform, yet they get two separate instances, each
	 * holding its own tag.
	 */
	private HashMap<String, BasePlatform> platformMap;
	
	private Activity mActivity;
	
	private GodSDKPlugin mGodSdkPlugin;

	private PlatformFactory() {
		init();
	}

	public static PlatformFactory getInstance() {
		if (instance == null) {
			instance = new PlatformFactory();
		}
		return instance;
	}

	private static String CLASS_PREFIX = "com.lanveria.muti.plugins.platform.";

	/**
	 * Tag to fully qualified class name; several tags may share one class. A tag absent from this
	 * table has no class name to load, so getPlatform cannot build a handler for it.
	 */
	private HashMap<String, String> platformTagMap = new HashMap<String, String>();

	private void init() {
		platformMap = new HashMap<String, BasePlatform>();
		platformTagMap.put("qq", CLASS_PREFIX + "QQPlatform");
		platformTagMap.put("weixin", CLASS_PREFIX + "WechatPlatform");
		platformTagMap.put("oppo", CLASS_PREFIX + "OppoPlatform");
		platformTagMap.put("baidu", CLASS_PREFIX + "BaiduPlatform");
		platformTagMap.put("baiducps", CLASS_PREFIX + "BaiduCPSPlatform");
		platformTagMap.put("huawei", CLASS_PREFIX + "HuaweiPlatform");
		platformTagMap.put("huawei_hms_cn", CLASS_PREFIX + "HuaweiPlatform");

		platformTagMap.put("360", CLASS_PREFIX + "QihooPlatform");
		platformTagMap.put("samsung", CLASS_PREFIX + "SamSungPlatform");

		platformTagMap.put("threeNetTencentYYB", CLASS_PREFIX + "TencentPlatform");
		platformTagMap.put("threeNetTencentYXZX", CLASS_PREFIX + "TencentPlatform");
		platformTagMap.put("threeNetTencentYYSC", CLASS_PREFIX + "TencentPlatform");
		
		platformTagMap.put("threeNetTencentJS", CLASS_PREFIX + "TencentPlatform");
		platformTagMap.put("threeNetTencentQQBrowser", CLASS_PREFIX + "TencentPlatform");
		platformTagMap.put("threeNetTencentSJJL", CLASS_PREFIX + "TencentPlatform");
		platformTagMap.put("threeNetTencentTXSP", CLASS_PREFIX + "TencentPlatform");
		platformTagMap.put("threeNetTencentQQGJ", CLASS_PREFIX + "TencentPlatform");
		platformTagMap.put("threeNetTencentCustom", CLASS_PREFIX + "TencentPlatform");

		// 安智
		platformTagMap.put("anzhi", CLASS_PREFIX + "AnzhiPlatform");

		// 豌豆荚
		platformTagMap.put("ali_wandoujia", CLASS_PREFIX + "WdjPlatform");

		platformTagMap.put("chubao", CLASS_PREFIX + "ChubaoPlatform");

		// 小米
		platformTagMap.put("xiaomi", CLASS_PREFIX + "MiNetPlatform");

		// 魅族
		platformTagMap.put("meizu", CLASS_PREFIX + "MeizuPlatform");

		// 丝凯CPS渠道
		platformTagMap.put("sikaimpzm", CLASS_PREFIX + "SikaiCPSPlatform");
		platformTagMap.put("sikaimpsc", CLASS_PREFIX + "SikaiCPSPlatform");
		platformTagMap.put("sikaimpyx", CLASS_PREFIX + "SikaiCPSPlatform");
		platformTagMap.put("sikaimpllq", CLASS_PREFIX + "SikaiCPSPlatform");

		// 快雅
		platformTagMap.put("kuaiya", CLASS_PREFIX + "KuaiyaPlatform");

		// 九游->UC九游
		platformTagMap.put("ali_uc", CLASS_PREFIX + "JiuyouPlatform");

		// 易信SDK
		platformTagMap.put("yixin", CLASS_PREFIX + "YixinPlatform");

		// 联想
		platformTagMap.put("lenovo", CLASS_PREFIX + "LenovoPlatform");
		
		platformTagMap.put("aihui", CLASS_PREFIX + "AiHuiPlatform");
		
		//vivo
		platformTagMap.put("vivo_online", CLASS_PREFIX + "VivoPlatform");
	}

	/**
	 * Call initContext first, because the class is loaded through mActivity's class loader. A
	 * missing class or constructor is only printed and returns null. Nothing is cached then, so
	 * the next call retries.
	 */
	public BasePlatform getPlatform(String tag) {
		BasePlatform target = null;
		try {
			target = platformMap.get(tag);
			if (target == null) {
				Class<?> clz = mActivity.getClassLoader().loadClass(
						platformTagMap.get(tag));
				// getConstructor finds only a public constructor with exactly these parameter
				// types, so every handler class must declare one.
				Constructor<?> constructor = clz.getConstructor(Activity.class, GodSDKPlugin.class, String.class);
				target = (BasePlatform) constructor.newInstance(mActivity, mGodSdkPlugin, tag);
				platformMap.put(tag, target);
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return target;
	}

	/**
	 * Stores the Activity whose class loader and instance every new handler is built with, and the
	 * plugin handed to each one; handlers already cached keep the values they were built with.
	 */
	public void initContext(Activity activity, GodSDKPlugin godSdkPlugin) {
		mActivity = activity;
		mGodSdkPlugin = godSdkPlugin;
	}

}
