/*
 * Maps integer platform ids to fully qualified class names and builds the matching BasePlatform
 * subclass by reflection. getPlatform caches the first successfully created platform in a static
 * field, so one instance serves the whole process. Creation loads the class by name and calls its
 * public no-argument constructor. Reflective failures are printed and yield null rather than
 * propagating.
 */
package com.lanveria.entity.platform;

import android.annotation.SuppressLint;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class PlatformFactory {
	/**
	 * Keys are platform ids and values are class names; different keys may share one class, as 35
	 * and 37 do.
	 */
	private static Map<Integer, String> platformsMap = new HashMap<Integer, String>();
	/**
	 * Shared by every getPlatform call and null until a creation succeeds.
	 */
	private static BasePlatform platform;
	static {
		// Filled once when the class initializes, before any getPlatform call can read the map;
		// the ids are not contiguous.
		platformsMap.put(3, "com.lanveria.entity.platform.QihuPlatform");
		 platformsMap.put(13, "com.lanveria.entity.platform.YidongMMPlatform");
		 platformsMap.put(14, "com.lanveria.entity.platform.Assistant91Platform");
		 platformsMap.put(16, "com.lanveria.entity.platform.SougouPlatform");
		platformsMap.put(7, "com.lanveria.entity.platform.MobilePlatform");
		platformsMap.put(12, "com.lanveria.entity.platform.HuaWeiPlatform");
		platformsMap.put(8, "com.lanveria.entity.platform.EGamePlatform");
		platformsMap.put(5, "com.lanveria.entity.platform.OppoPlatform");
		platformsMap.put(1, "com.lanveria.entity.platform.TrunkPlatform");
		platformsMap.put(9, "com.lanveria.entity.platform.UnicomPlatform");
		platformsMap.put(17, "com.lanveria.entity.platform.BaiduDKPlatform");
		platformsMap.put(18, "com.lanveria.entity.platform.LenovoPlatform");
		platformsMap.put(20, "com.lanveria.entity.platform.ContestPlatform");
		platformsMap.put(19, "com.lanveria.entity.platform.AnZhiPlatform");
		platformsMap.put(2, "com.lanveria.entity.platform.TelePlatform");
		platformsMap.put(21,"com.lanveria.entity.platform.GuangDianTongPlatform");
		platformsMap.put(23, "com.lanveria.entity.platform.UnicomKdPlatform");
		platformsMap.put(24, "com.lanveria.entity.platform.DingkaiPlatform");
		platformsMap.put(25,"com.lanveria.entity.platform.FetionPlatform");
		platformsMap.put(26, "com.lanveria.entity.platform.JinLiPlatform");
		platformsMap.put(27, "com.lanveria.entity.platform.Wan37Platform");
		platformsMap.put(28, "com.lanveria.entity.platform.BaiduChannelPlatform");
		platformsMap.put(29, "com.lanveria.entity.platform.SkyPlatform");
		 platformsMap.put(30, "com.lanveria.entity.platform.YingYongBaoPlatform");
		 platformsMap.put(31, "com.lanveria.entity.platform.WDJPlatform");
		 platformsMap.put(32, "com.lanveria.entity.platform.BuBuGaoPlatform");
		

		platformsMap.put(33, "com.lanveria.entity.platform.ThreeNetPLatform");
		platformsMap.put(28, "com.lanveria.entity.platform.BaiduChannelPlatform");
		platformsMap.put(34, "com.lanveria.entity.platform.SuNingPlatform");
		platformsMap.put(35, "com.lanveria.entity.platform.LenovoBarePlatform");
		platformsMap.put(37, "com.lanveria.entity.platform.LenovoBarePlatform");
		platformsMap.put(36,"com.lanveria.entity.platform.ThreeNetJiDiPlatform");
		platformsMap.put(38, "com.lanveria.entity.platform.ThreenetXiaoMiPlatform");
		platformsMap.put(39, "com.lanveria.entity.platform.YiXinPlatform");
		platformsMap.put(40, "com.lanveria.entity.platform.ThreenetYYHPlatform");
		platformsMap.put(41, "com.lanveria.entity.platform.Threenet3636Platform");
		platformsMap.put(42,"com.lanveria.entity.platform.ThreenetTencentPlatform");
	}
	
	/**
	 * The id only matters while nothing is cached. After getPlatform(3) succeeds, getPlatform(7)
	 * still returns that same instance. If creation returned null, the next call tries again with
	 * its own id.
	 */
	public static BasePlatform getPlatform(int platformId) {
		if(platform == null) {
			platform = createPlatform(platformId);
		}
		return platform;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static BasePlatform createPlatform(int platformId) {
		BasePlatform instance = null;
		String platformName = platformsMap.get(platformId);
		try {
			// Class.forName also runs the loaded class's static initializers.
			Class classType = Class.forName(platformName);
			// Only a public constructor with no parameters is found; otherwise the
			// NoSuchMethodException is caught below.
			Constructor constructor = classType.getConstructor();
			instance = (BasePlatform) constructor.newInstance();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return instance;
	}
}
