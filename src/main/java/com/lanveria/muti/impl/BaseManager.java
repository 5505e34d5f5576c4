/*
 * Loads a set of plugins listed in a raw "config" properties resource and forwards app and
 * activity events to them. onApplicationCreate reads the platform id, a class-name package prefix,
 * the full plugin table and the list of enabled ids. It then builds each enabled plugin by
 * reflection with the app's class loader, initializes it with its own raw properties, and stores
 * it keyed by plugin id. The lifecycle and event methods loop over the stored plugins in ascending
 * id order, since that is how SparseArray.valueAt iterates, and forward each call. Plugins call
 * back through sendSdkCall, which reflectively invokes a static two-string method. setCurSimType
 * must run before onApplicationCreate to affect which plugins load, and onApplicationCreate must
 * run before any forwarding call does anything.
 */
package com.lanveria.muti.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;

import com.lanveria.muti.constant.PluginUtil;
import com.lanveria.muti.inteface.IManager;
import com.lanveria.muti.inteface.IResultListener;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseManager implements IManager {

	public static final String TAG = BasePlugin.class.getName();

	private Activity mActivity = null;

	private Context appContext = null;

	/**
	 * Class and static method that sendSdkCall invokes by reflection; setSdkCallEntrance replaces
	 * both.
	 */
	private String sdkCallEntrance = "com.lanveria.made.LuaEvent";

	private String sdkCallMethod = "OnSdkCall";

	/**
	 * These four maps are keyed by plugin id. The first three are filled from every "allplugins"
	 * entry, while pluginList holds only plugins that were constructed and passed the sim-type
	 * check.
	 */
	private SparseArray<String> pluginConfigMap = new SparseArray<String>();
	private SparseArray<Integer> pluginLoginMap = new SparseArray<Integer>();
	private SparseArray<Integer> pluginPayMap = new SparseArray<Integer>();
	private SparseArray<BasePlugin> pluginList = new SparseArray<BasePlugin>();

	private ClassLoader pluginLoader;

	/**
	 * Replaced by the "currPlatform" config value, which defaults to "1".
	 */
	private int platformId = 1;

	/**
	 * Ids from the "plugins" key; each must also appear in "allplugins" so its config name and
	 * login and pay ids can be found.
	 */
	private String[] pluginIds;

	/**
	 * Compared with each plugin's getSimType in loadPlugin, so changing it affects only plugins
	 * loaded afterwards.
	 */
	private int curSimType = 0;

	/**
	 * Passed unchanged to every plugin's init.
	 */
	private boolean isDebug = true;

	private static final int YDJD_PLUGIN_ID = 3;

	/**
	 * Every integer read from the config is parsed as decimal.
	 */
	private static int PLUGIN_RADIX = 10;

	public SparseArray<String> getPluginConfigMap() {
		return pluginConfigMap;
	}

	public SparseArray<BasePlugin> getPluginList() {
		return pluginList;
	}

	public SparseArray<Integer> getPluginLoginMap() {
		return pluginLoginMap;
	}

	public SparseArray<Integer> getPluginPayMap() {
		return pluginPayMap;
	}

	@Override
	public void attachBaseContext(Context base) {
		// If this runs before onApplicationCreate has filled pluginList, the loop does nothing.
		for (int i = 0; i < pluginList.size(); ++i) {
			getPluginByIndex(i).attachBaseContext(base);
		}
	}

	public int getCurSimType() {
		return curSimType;
	}

	public BasePlugin getLoginPlugin(int loginId) {
		// Returns the first match in ascending plugin-id order, or null when no loaded plugin has
		// this login id.
		for (int i = 0; i < pluginList.size(); ++i) {
			if (getPluginByIndex(i).getLoginId() == loginId) {
				return getPluginByIndex(i);
			}
		}
		return null;
	}

	public BasePlugin getPayPlugin(int payId) {
		for (int i = 0; i < pluginList.size(); ++i) {
			if (getPluginByIndex(i).getPayId() == payId) {
				return getPluginByIndex(i);
			}
		}
		return null;
	}

	public int getPlatformId() {
		return platformId;
	}

	public BasePlugin getPlatformPlugin(int platformId) {
		for (int i = 0; i < pluginList.size(); ++i) {
			// BasePlugin.getPlatformId returns the plugin id, so unless a subclass overrides it
			// this matches the same way getPluginById does.
			if (getPluginByIndex(i).getPlatformId() == platformId) {
				return getPluginByIndex(i);
			}
		}
		return null;
	}

	public BasePlugin getPluginById(int pluginId) {
		for (int i = 0; i < pluginList.size(); ++i) {
			if (getPluginByIndex(i).getPluginId() == pluginId) {
				return getPluginByIndex(i);
			}
		}
		return null;
	}

	/**
	 * 获取相应插件
	 * 
	 * @param index
	 */
	public BasePlugin getPluginByIndex(int index) {
		// index is a position from 0 to size minus 1 in ascending-id order, not a plugin id; use
		// getPluginById for ids.
		return pluginList.valueAt(index);
	}

	@Override
	public void handleIntent(Intent intent, Object obj) {
		for (int i = 0; i < pluginList.size(); ++i) {
			getPluginByIndex(i).handleIntent(intent, obj);
		}
	}

	@Override
	public void hideSprite() {
		for (int i = 0; i < pluginList.size(); ++i) {
			getPluginByIndex(i).hideSprite();
		}
	}

	public boolean init(Context context) {
		// Does nothing and reports success; the plugins are set up in onApplicationCreate instead.
		return true;
	}

	public void isDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}

	@Override
	public boolean isWxInstalled() {
		for (int i = 0; i < pluginList.size(); ++i) {
			// Returns true as soon as any one plugin reports WeChat installed.
			if (getPluginByIndex(i).isWxInstalled()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 加载相应插件
	 * 
	 * @param pluginId
	 * @param className
	 */
	public BasePlugin loadPlugin(int pluginId, String className) {
		// Stays null when className is null. A plugin rejected by the sim-type check is still
		// returned, but it is neither initialized nor stored.
		BasePlugin plugin = null;
		if (className != null) {
			try {
				// This is a case-insensitive substring test, so a class name such as
				// "a.b.YdjdPlugin" loads the native library before the class is loaded.
				if (className.toLowerCase().contains("ydjd")) {
					System.loadLibrary("megjb");
				}
				// get returns Integer; for an id missing from "allplugins" the unboxing throws
				// NullPointerException, which the catch below rethrows.
				int loginId = pluginLoginMap.get(pluginId);
				int payId = pluginPayMap.get(pluginId);
				// The plugin class needs a public constructor taking (BaseManager, int, int, int),
				// matching BasePlugin's.
				plugin = (BasePlugin) pluginLoader
						.loadClass(className)
						.getConstructor(
								new Class<?>[] { BaseManager.class, int.class,
										int.class, int.class })
						.newInstance(this, pluginId, loginId, payId);
				// sim type 0 means the plugin works with any carrier
				if (plugin != null
						&& (plugin.getSimType() == 0 || plugin
								.getSimType() == getCurSimType())) {
					// Properties come from the raw resource named by the lowercased config name;
					// config name "Ydjd" reads raw "ydjd". The boolean that init returns is not
					// checked.
					plugin.init(
							appContext,
							PluginUtil.getRawPropByName(appContext,
									pluginConfigMap.get(pluginId)
											.toLowerCase()), isDebug);
					// put replaces any plugin already stored under the same id.
					pluginList.put(pluginId, plugin);
				}
			} catch (Exception e) {
				// Any exception from class lookup, construction or init is rethrown unchecked and
				// aborts application creation.
				throw new RuntimeException(e);
			}
		}
		return plugin;
	}

	/**
	 * login, logout and pay are empty here and left for subclasses.
	 */
	@Override
	public void login(JSONObject gcParams, IResultListener listener)
			throws JSONException {
	}

	@Override
	public void logout(JSONObject gcParams, IResultListener listener)
			throws JSONException {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (int i = 0; i < pluginList.size(); ++i) {
			getPluginByIndex(i).onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onApplicationCreate(Application app, String platformTag) {
		// Must be set before loadPlugin runs below, which uses both the loader and the context.
		pluginLoader = app.getClassLoader();
		appContext = app.getApplicationContext();
		try {
			Properties prop = PluginUtil.getRawPropByName(appContext, "config");
			String platform = prop.getProperty("currPlatform", "1");
			platformId = Integer.parseInt(platform, PLUGIN_RADIX);
			String pkgName = prop.getProperty("package");
			// Each entry has the form "configName-pluginId-loginId-payId"; "Ydjd-3-2-5" maps
			// plugin 3 to config "Ydjd", login 2 and pay 5. A missing "allplugins" or "plugins"
			// key makes split throw NullPointerException, which neither catch handles.
			String[] allPlugins = prop.getProperty("allplugins").split(",");
			pluginIds = prop.getProperty("plugins").split(",");
			for (int i = 0; i < allPlugins.length; ++i) {
				String plugin = allPlugins[i].trim();
				String[] info = plugin.split("-");
				String configName = info[0].trim();
				int pluginId = Integer.parseInt(info[1].trim(), PLUGIN_RADIX);
				int loginId = Integer.parseInt(info[2].trim(), PLUGIN_RADIX);
				int payId = Integer.parseInt(info[3].trim(), PLUGIN_RADIX);
				// append acts like put when ids arrive out of order, so entries may be listed in
				// any order; a repeated id overwrites the earlier entry.
				pluginConfigMap.append(pluginId, configName);
				pluginLoginMap.append(pluginId, loginId);
				pluginPayMap.append(pluginId, payId);
			}
			for (int i = 0; i < pluginIds.length; ++i) {
				int pluginId = Integer.parseInt(pluginIds[i].trim(), PLUGIN_RADIX);
				// The prefix and config name are joined directly, so the prefix must end with a
				// dot; for example "com.x.plugins." plus "Ydjd".
				loadPlugin(pluginId, pkgName.trim() + pluginConfigMap.get(pluginId));
			}
		} catch (Resources.NotFoundException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		// Forwarding runs only after every enabled plugin is loaded, so each stored plugin
		// receives onApplicationCreate exactly once.
		for (int i = 0; i < pluginList.size(); ++i) {
			getPluginByIndex(i).onApplicationCreate(app, platformTag);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		for (int i = 0; i < pluginList.size(); ++i) {
			getPluginByIndex(i).onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		for (int i = 0; i < pluginList.size(); ++i) {
			getPluginByIndex(i).onCreate(savedInstanceState);
		}
	}

	@Override
	public void onDestroy() {
		for (int i = 0; i < pluginList.size(); ++i) {
			getPluginByIndex(i).onDestroy();
		}
	}

	@Override
	public void onExitGame() {
		for (int i = 0; i < pluginList.size(); ++i) {
			getPluginByIndex(i).onExitGame();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		for (int i = 0; i < pluginList.size(); ++i) {
			// Stops at the first plugin that consumes the key, and plugins with higher ids never
			// see it.
			if (getPluginByIndex(i).onKeyDown(keyCode, event)) {
				return true;
			}
		}
		return false;
	}

	public void onNewIntent(Intent intent) {
		for (int i = 0; i < pluginList.size(); ++i) {
			getPluginByIndex(i).onNewIntent(intent);
		}
	}

	@Override
	public void onPause() {
		for (int i = 0; i < pluginList.size(); ++i) {
			getPluginByIndex(i).onPause();
		}
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		for (int i = 0; i < pluginList.size(); ++i) {
			getPluginByIndex(i).onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onRestart() {
		for (int i = 0; i < pluginList.size(); ++i) {
			getPluginByIndex(i).onRestart();
		}
	}

	@Override
	public void onResume() {
		for (int i = 0; i < pluginList.size(); ++i) {
			getPluginByIndex(i).onResume();
		}

	}

	@Override
	public void onStart() {
		for (int i = 0; i < pluginList.size(); ++i) {
			getPluginByIndex(i).onStart();
		}
	}

	@Override
	public void onStop() {
		for (int i = 0; i < pluginList.size(); ++i) {
			getPluginByIndex(i).onStop();
		}
	}

	@Override
	public void onWechatResp(Object obj) {
		for (int i = 0; i < pluginList.size(); ++i) {
			getPluginByIndex(i).onWechatResp(obj);
		}
	}

	@Override
	public void onYiXinResp(Object obj) {
		for (int i = 0; i < pluginList.size(); ++i) {
			getPluginByIndex(i).onYiXinResp(obj);
		}
	}

	@Override
	public void pay(JSONObject gcParams, IResultListener listener)
			throws JSONException {
	}

	public void sendSdkCall(String event, JSONObject params) {
		try {
			// Looked up on every call; the target must be a public static method with parameters
			// (String, String) because invoke below gets a null receiver.
			Method callMethod = Class.forName(sdkCallEntrance).getMethod(sdkCallMethod,
					new Class<?>[] { String.class, String.class });
			// A null params is sent as an empty string; otherwise the JSON text is sent.
			callMethod.invoke(null, event, params == null ? "" : params.toString());
		} catch (ClassNotFoundException e) {
			// Each failure is only printed, so the caller gets no signal that the call did not
			// happen.
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setActivity(Activity activity) {
		// The activity is kept here and also pushed to each loaded plugin.
		mActivity = activity;
		for (int i = 0; i < pluginList.size(); ++i) {
			getPluginByIndex(i).setActivity(activity);
		}
	}

	public void setCurSimType(int curSimType) {
		this.curSimType = curSimType;
	}

	/**
	 * The replacement method has the same requirements as the default: static, with parameters
	 * (String, String).
	 */
	public void setSdkCallEntrance(String entrance, String method) {
		sdkCallEntrance = entrance;
		sdkCallMethod = method;
	}

	@Override
	public void showSprite() {
		for (int i = 0; i < pluginList.size(); ++i) {
			getPluginByIndex(i).showSprite();
		}
	}

	public void startShare(int pluginId, int shareId, Object data) {
		// Sends the share to a single plugin and does nothing if that id is not loaded; the
		// two-argument overload sends it to every plugin.
		BasePlugin currPlugin = getPluginById(pluginId);
		if (currPlugin != null) {
			currPlugin.startShare(shareId, data);
		}
	}

	@Override
	public void startShare(int shareId, Object data) {
		for (int i = 0; i < pluginList.size(); ++i) {
			getPluginByIndex(i).startShare(shareId, data);
		}
	}

	@Override
	public void viewMore() {
		// Every loaded plugin receives the call in ascending id order.
		for (int i = 0; i < pluginList.size(); ++i) {
			getPluginByIndex(i).viewMore();
		}
	}
}
