/*
 * Connects one Activity to the ad SDK through a single lazily created instance. init stores the
 * Activity and starts the ad data manager with the channel prefix read from manifest meta-data,
 * and the other methods reuse that stored Activity, so init should come first. showInsertAdDialog
 * picks one of two interstitial styles from the static currentINSERT and reports the SDK's return
 * code to an optional listener. The float and exit flags are only stored and returned; the class
 * itself never consults them.
 */
package com.lanveria.advertise;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lanveria.boyaaad.admanager.AdDataManagement;
import com.lanveria.boyaaad.admanager.AdWallManager;
import com.lanveria.boyaaad.admanager.InterstitialAdManager;
import com.lanveria.boyaaad.widget.InterstitialAdView;
import com.lanveria.util.ControllerUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public class AdvertiseObserver {

	 public static final String ADVERTISE_APPID = "YOUR_ADVERTISE_APPID";
	 public static final String ADVERTISE_APPSEC = "YOUR_ADVERTISE_APPSEC";
	/**
	 * 第一个插屏广告
	 */
	public static final int INSERT_ADVERTISEMENT1 = 0x01;
	/**
	 * 第二个插屏广告 
	 */
	public static final int INSERT_ADVERTISEMENT2 = 0x02;
	
	/**
	 *  退出插屏中使用哪个广告，默认第一个广告
	 */
	public static int currentINSERT = 0x01;
	
	public boolean isShowFloatView() {
		return isShowFloatView;
	}

	public void setShowFloatView(boolean isShowFloatView) {
		this.isShowFloatView = isShowFloatView;
	}

	public boolean isShowExitView() {
		return isShowExitView;
	}

	public void setShowExitView(boolean isShowExitView) {
		this.isShowExitView = isShowExitView;
	}

	private boolean isShowFloatView = false;
	private boolean isShowExitView = false;

	/**
	 * Set by init and null until then; showFloatBar and hideFloatBar skip on null, but
	 * showInsertAdDialog and destroy pass it on as it is.
	 */
	private Activity context;
	private static AdvertiseObserver instance;

	private AdvertiseObserver() {
	}

	/**
	 * Created on the first call, with no locking around the check and the assignment.
	 */
	public static AdvertiseObserver getInstance() {
		if (instance == null) {
			instance = new AdvertiseObserver();
		}
		return instance;
	}

	/**
	 * 初始化广告，渠道取自 meta-data 中的 CHANNEL
	 * 
	 * @param context
	 */
	public void init(Activity context) {
		this.context = context;
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// No meta-data, or a missing or empty CHANNEL value, skips the ad SDK init without
			// reporting it.
			Object object = appInfo.metaData == null ? null : appInfo.metaData.get("CHANNEL");
			// A non-string value such as a numeric CHANNEL of 1001 passes this test and becomes
			// "1001" through toString below.
			if (object == null || "".equals(object))
				return;

			String str_channel = object.toString();
			// The SDK gets the text before the first hyphen: "abc-01" gives "abc", a value with no
			// hyphen is used whole, and "-abc" gives an empty channel.
			String[] channelParts = str_channel.split("-");
			String channel = "";
			try {
				channel = channelParts[0] == null ? "" : channelParts[0];
				AdDataManagement.getInstance().init(context, ADVERTISE_APPID,
						ADVERTISE_APPSEC, channel);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public interface OnShowExitDialogListener {
		void onShowExitDialog(boolean isShow, int msg);
	};

	/**
	 * 显示插屏广告 退出游戏时弹出
	 * 
	 * @param listener
	 */
	public void showInsertAdDialog(final OnShowExitDialogListener listener) {
		int msg = 0;
		// A currentINSERT value other than the two constants shows nothing and never calls the
		// listener.
		switch (currentINSERT) {
			case INSERT_ADVERTISEMENT1:
				// Closing this dialog cancels it first and then asks for the app to exit. Each
				// checked exception from the exit call is only printed, so the dialog is already
				// gone even when the exit fails.
				final InterstitialAdManager firstAdManager = new InterstitialAdManager();
				msg = firstAdManager.showInterstitialAdDialog(context,
						new InterstitialAdView.OnInterstitiaSinglelListener() {
							@Override
							public void closeDialogListerer() {
								firstAdManager.cancelInterstitialAdDialog();
								try {
									ControllerUtils.commonTOCallExit();
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								} catch (ClassNotFoundException e) {
									e.printStackTrace();
								} catch (NoSuchMethodException e) {
									e.printStackTrace();
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								} catch (InvocationTargetException e) {
									e.printStackTrace();
								} catch (InstantiationException e) {
									e.printStackTrace();
								}
							}
						});
				// The listener always receives true together with whatever code the manager
				// returned, whatever that code's value.
				if (listener != null) {
					listener.onShowExitDialog(true, msg);
				}
				break;
			case INSERT_ADVERTISEMENT2:
				final InterstitialAdManager secondAdManager = new InterstitialAdManager();
				// Confirm and cancel both only close the dialog; unlike the first style, neither
				// leads to the exit call.
				msg = secondAdManager.showInterstitialAdDialog(context, new InterstitialAdView.OnInterstitialListener() {

					@Override
					public void onSureListener() {
						secondAdManager.cancelInterstitialAdDialog();
					}

					@Override
					public void onCancelListener() {
						secondAdManager.cancelInterstitialAdDialog();
					}
				}, -1, -1);
				if (listener != null) {
					listener.onShowExitDialog(true, msg);
				}
				break;
		}
	}

	/**
	 * 显示悬浮小广告
	 */
	public void showFloatBar() {
		if (context != null) {
			AdWallManager.getInstance().showRecommendBar(context);
		}
	}

	/**
	 * 移除悬浮小广告
	 */
	public void hideFloatBar() {
		if (context != null) {
			AdWallManager.getInstance().removeRecommendBar(context);
		}
	}

	/**
	 * 清除广告数据
	 * 
	 */
	public void destroy() {
		// Runs even if init never ran, in which case a null context is passed.
		AdDataManagement.getInstance().clearAll(context);
	}
	
	
}
