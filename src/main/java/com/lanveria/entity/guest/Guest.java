/*
 * Provides a guest login that needs no account. It builds a display name from the device model and
 * a machine identifier from telephony or Wi-Fi, packs both into a JSON string and delivers it to
 * Lua as an event on the Lua thread.
 */
package com.lanveria.entity.guest;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lanveria.entity.common.IThirdPartySdk;
import com.lanveria.util.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.scmj.GameActivity;
import com.lanveria.scmj.Game;

import java.util.TreeMap;

public class Guest  implements IThirdPartySdk{
	public void GuestLoginZh(){

	}
	@Override
	public int login(final String key, String data) { 
		final String gueststr;
		// Model strings of three or more space-separated words keep only the last two, so "A B C
		// D" becomes "C D"; one- or two-word models pass through unchanged.
		String name = Build.MODEL; 
		if(name!=null){
			  String[] words=name.split(" ");
			  int len = words.length;
			  if(len>=3){
				  name=words[len-2]+" "+words[len-1];
			   }
		}
		else{
			name= "Guest_";
		}
		TreeMap<String,Object>map=new TreeMap<String,Object>(); 
		map.put("imei",getMachineId()); 
		map.put("name",name); 
		JsonUtil json= new JsonUtil(map); 
		gueststr = json.toString(); 
		// The result is posted rather than sent inline, so login returns 0 before Lua receives the
		// event named by key.
		GameActivity.mActivity.runOnLuaThread(new Runnable() { 
			@Override 
			public void run() { 
				Log.i("LanveriaSiChuan","回调游客信息:"+key);
				HandMachine.getHandMachine().luaCallEvent(key, gueststr); 
			} 
		});
		return 0;
	}
	/**
	 * Tries the telephony device id first, then the Wi-Fi MAC address, then an empty string, so
	 * callers never receive null.
	 */
	public String getMachineId() {
		
		String id = null;
		
		TelephonyManager telephonyManager = (TelephonyManager) Game.mActivity.getApplication()
		.getSystemService(Context.TELEPHONY_SERVICE); 
		if (telephonyManager != null) 
		{ 
			id = telephonyManager.getDeviceId();
		} 
		if (id == null) 
		{
			WifiManager wifiManager = (WifiManager) Game.mActivity.getApplication()
			.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null) 
			{ 
				WifiInfo wifiInfo = wifiManager.getConnectionInfo(); 
				if (wifiInfo != null) 
				{ 
					id = wifiInfo.getMacAddress();
				} 
			}
		} 
		if (id == null) 
		{
			id = "";
		} 
		return id;
		
	}
	/**
	 * Logout, sharing, payment and freunde do nothing and only report 0.
	 */
	@Override
	public int logout(String key, String data) {
		return 0;
	}
	@Override
	public int Share(String key, String data) {
		return 0;
	}

	@Override
	public int pay(String key, String data) {
		return 0;
	}
	@Override
	public int freunde(String key, String data) {
		return 0;
	}
}
