/*
 * Defines the contract each platform implementation fulfils. Lifecycle and login hooks are
 * abstract, while the remaining hooks default to no-ops or fixed answers. pay routes a payment
 * string through the makePayment hook and keeps the resulting BasePay. isAppOnForeground asks
 * ActivityManager whether this package's process is in the foreground, and getMachineId picks a
 * device identifier with fallbacks. Both of these read static activity fields of GameActivity or
 * Game, so those fields must be set before either is called.
 */
package com.lanveria.entity.platform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.lanveria.entity.payment.BasePay;
import com.lanveria.scmj.GameActivity;
import com.lanveria.scmj.Game;

import java.util.List;

/**
 * 反射工厂基类
 ***/
@SuppressLint("UseSparseArrays")
public abstract class BasePlatform {
	/**
	 * Only setIsAppForeGround changes this flag; isAppOnForeground computes its answer fresh and
	 * never updates it.
	 */
	protected boolean isAppForeground = false;	
	public abstract void onCreate(Activity activity);
	
	/**
	 * Stays false unless a subclass assigns it.
	 */
	protected  boolean initSuccess = false;
	
	public boolean isInitSuccess() {
		return initSuccess;
	}
	/**
	 * initOnApplicationCreate 在Application Create时执行
	 */
	public abstract void initOnApplicationCreate(Context application);
	public abstract void init();
	public abstract void destroy();
	public abstract void pause();
	public abstract void resume();
	public abstract void exit();
	/**
	 * Default no-op, like the other non-abstract hooks below; subclasses override the ones they
	 * support.
	 */
	public void regist(){
		
	}
	
	public void switchLogin(){
		
	}
	
	public void checkLogin(){
		
	}
	
	public abstract void login();

	public abstract void logout();
	
	public void showSprite(){
		
	}
	
	public void hideSprite(){
		
	}
	public boolean isNeedFirstStart()
	{
		return false;
	}
/***
 * 回调
 */
	public void callback(int actionCode,int resultCode,Intent data)
	{
		
	}
	
	/**
	 * 是否支持音乐
	 *
	 * @return 默认返回false
	 */
	public boolean isSupportMusic()
	{
		return false;
	}
	
	/**
	 * 是否支持快捷方式
	 *
	 * @return 默认返回true
	 */
	public boolean isSupportShortCut()
	{
		return true;
	}

	/** more game **/
	public void moreGame(){
	
	}
	
	public boolean unicomIsExtended(){
		return true;
	}
	
	/**
	 * The default makePayment returns null, so pay does nothing unless a subclass returns a
	 * BasePay for the same payParam. The result replaces the stored payment even when it is null.
	 */
	public void pay(String payParam) {
		payment = makePayment(payParam);
		if (payment != null) {
			payment.pay(payParam);
		}
	}
	
	public void quickPay(String payParam) {

	}

	public BasePay makePayment(String payParam) {
		return null;
	}

	/**
	 * Holds the BasePay from the most recent pay call.
	 */
	private BasePay payment;

	/**
	 * 判断app是否在前台运行
	 * @return true:目前屏幕显示本app false:否
	 */
	public boolean isAppOnForeground(){
		boolean isForeground=false;
		// Requires GameActivity.mActivity to be set before this is called.
		ActivityManager activityManager = 
				(ActivityManager)GameActivity.mActivity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = GameActivity.mActivity.getApplicationContext().getPackageName();

		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return isForeground;

		// Stops at the first process whose name equals the package name and whose importance is
		// IMPORTANCE_FOREGROUND. A matching process with any other importance gives false, as does
		// a null process list.
		for(RunningAppProcessInfo appProcess:appProcesses){
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				isForeground = true;
				break;
			}
		}
		return isForeground;
	}

	public boolean getIsAppForeGround() {
		return isAppForeground;
	}

	public void setIsAppForeGround(boolean foreground) {
		isAppForeground = foreground;
	}
	
	/**
	 * Tries the telephony device id first, then the MAC address of the current Wi-Fi connection.
	 * It reads Game.mActivity rather than GameActivity.mActivity.
	 */
	protected String getMachineId() {
		String deviceId = null;

		TelephonyManager tm = (TelephonyManager) Game.mActivity.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (null != tm) {
			deviceId = tm.getDeviceId();
		}

		if (deviceId == null) {
			WifiManager wm = (WifiManager) Game.mActivity.getApplication()
					.getSystemService(Context.WIFI_SERVICE);
			if (null != wm) {
				WifiInfo wi = wm.getConnectionInfo();
				if (null != wi) {
					deviceId = wi.getMacAddress();
				}
			}
		}

		// Callers get an empty string, never null, when both sources yield nothing.
		if (deviceId == null) {
			deviceId = "";
		}

		return deviceId;
	}
	
}
