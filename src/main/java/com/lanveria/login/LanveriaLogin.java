/*
 * Runs a login through PassActivity and passes the resulting user data to LoginResult. init stores
 * the Context, and login and loginCallBack both use it, so init must run first. login starts
 * PassActivity for a result with request code 100. The host must forward the activity result to
 * loginCallBack, which picks a branch by result code. Those branches are OK, guest (code 1), and
 * cancel, where cancel still counts as success if PassUser reports a logged-in user. Each success
 * branch builds a sorted TreeMap and a HashMap with the same fields, and only the TreeMap also
 * carries loginType.
 */
package com.lanveria.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lanveria.constant.ConstantValue;
import com.lanveria.pass.PassActivity;
import com.lanveria.pass.PassUser;
import com.lanveria.result.LoginResult;
import com.lanveria.util.CommonUtils;
import com.lanveria.util.ControllerUtils;

import java.util.HashMap;
import java.util.TreeMap;

public class LanveriaLogin extends BaseLogin{
	/**
	 * Set only by init, and cast to Activity in login, so it must be an Activity for login to
	 * start anything.
	 */
	private Context context;
	/**
	 * loginCallBack ignores every result whose request code is not this value.
	 */
	private static final int BOYAALOGIN_REQUEST_NUMBER = 100;
	private static final String AVATAR = "avatar";
	private static final String CITY = "city";
	private static final String CODE = "code";
	private static final String COUNTRY = "country";
	private static final String GENDER = "gender";
	private static final String PROVINCE = "province";
	private static final String SIG = "sig";
	private static final String BID = "bid";
	private static final String EMAIL = "email";
	private static final String PHONE = "phone";
	private static final String GUEST_IMEI = "imei";
	public static final String NAME = "name";
	private static final String DEVICETYPE = "deviceType";
	private static final String GUEST = "guest";
	
	/**
	 * Used on its own, with nothing appended, as the display name when Build.MODEL is null.
	 */
	private static final String GUEST_PREFIX = "Guest_";
	
	
	@Override
	public int init(Context c) {
		// Kept for the Intent in login and for reading the machine id in loginCallBack.
		this.context = c;
		
		ControllerUtils.LOG_D("loginLog", "博雅通行证登录无初始化逻辑");
		
		return 1;
	}

	@Override
	public int login() {
		ControllerUtils.LOG_D("loginLog", "博雅通行证登录操作开始");
		
		try {
			// If context is not an Activity, the cast on the next line throws, and the catch
			// returns 0.
			Intent i = new Intent(context, PassActivity.class);
	    	// Always asks PassActivity to allow switching accounts.
	    	i.putExtra("change_pass_account", true);
			((Activity) context).startActivityForResult(i, BOYAALOGIN_REQUEST_NUMBER);
			
			ControllerUtils.LOG_D("loginLog", "博雅通行证登录操作完成");
			
		} catch (Exception e) {
			e.printStackTrace();
			ControllerUtils.LOG_D("loginLog", "博雅通行证登录操作异常");
			
			// 0 tells the caller the activity was not started; no LoginResult call is made here.
			return 0;
		}
		
		return 1;
	}

	@Override
	public int logout() {
		// Does nothing and always returns 1, so any PassUser login state stays in place.
		ControllerUtils.LOG_D("loginLog", "博雅通行证无登出操作逻辑");
		
		return 1;
	}

	@Override
	public int loginCallBack(int requestCode, int resultCode, Intent data) {
		// Starts as the bare prefix and only becomes the name when the device model is null.
		String guestName = GUEST_PREFIX;
		
		// Any other request code skips all branches and returns 0 without reporting to
		// LoginResult.
		if (requestCode == BOYAALOGIN_REQUEST_NUMBER) {
			
			ControllerUtils.LOG_D("loginLog", "博雅通行证登录回调开始");
			
			//处理登录成功的逻辑
			if (resultCode == Activity.RESULT_OK) {
				
				// All profile fields for the success maps come from this singleton.
				PassUser pu = PassUser.getInstance();
				
				// Both maps get the same keys; only the TreeMap gets loginType, and its keys
				// iterate in sorted order.
				TreeMap<String, String> dataMap = new TreeMap<String, String>();
				HashMap<String, String> dataMap2 = new HashMap<String, String>();
				
				// Null strings become "", while code, gender and bid are turned into text by
				// concatenation; for example a code of 0 becomes "0".
				dataMap.put(AVATAR, pu.getAvatar() == null ? "" : pu.getAvatar());
				dataMap.put(CITY, pu.getCity() == null ? "" : pu.getCity());
				dataMap.put(CODE, "" + pu.getCode());
				dataMap.put(COUNTRY, pu.getCountry() == null ? "" : pu.getCountry());
				dataMap.put(GENDER, "" + pu.getGender());
				dataMap.put(PROVINCE, pu.getProvince() == null ? "" : pu.getProvince());
				dataMap.put(SIG, pu.getSig() == null ? "" : pu.getSig());
				dataMap.put(BID, "" + pu.getBid());
				dataMap.put(EMAIL, pu.getEmail() == null ? "" : pu.getEmail());
				dataMap.put(PHONE, pu.getPhone() == null ? "" : pu.getPhone());
				dataMap.put(DEVICETYPE, pu.getType() == null ? "" : pu.getType());
				
				dataMap2.put(AVATAR, pu.getAvatar() == null ? "" : pu.getAvatar());
				dataMap2.put(CITY, pu.getCity() == null ? "" : pu.getCity());
				dataMap2.put(CODE, "" + pu.getCode());
				dataMap2.put(COUNTRY, pu.getCountry() == null ? "" : pu.getCountry());
				dataMap2.put(GENDER, "" + pu.getGender());
				dataMap2.put(PROVINCE, pu.getProvince() == null ? "" : pu.getProvince());
				dataMap2.put(SIG, pu.getSig() == null ? "" : pu.getSig());
				dataMap2.put(BID, "" + pu.getBid());
				dataMap2.put(EMAIL, pu.getEmail() == null ? "" : pu.getEmail());
				dataMap2.put(PHONE, pu.getPhone() == null ? "" : pu.getPhone());
				dataMap2.put(DEVICETYPE, pu.getType() == null ? "" : pu.getType());
				
				// Name from the last two words of the device model
				String gName = Build.MODEL;
				
				// The name is the last two space-separated words of the model. For example, "A B C
				// D" gives "C D", while a two-word model "X Y" is kept whole.
				if (gName != null) {
					String[] words = gName.split(" ");
					
					if (words.length >= 3) {
						gName = words[words.length - 2] + " " + words[words.length - 1];
					}
				}else {
					gName = guestName;
				}
				
				// The machine id goes under the "imei" key in both maps.
				dataMap.put(GUEST_IMEI, CommonUtils.getMachineId(context));
				dataMap.put(NAME, gName);
				// This tag lets the receiver tell this login apart from other login types.
				dataMap.put("loginType", ConstantValue.LANVERIA_LOGIN + "");
				
				dataMap2.put(GUEST_IMEI, CommonUtils.getMachineId(context));
				dataMap2.put(NAME, gName);
				
				// Both maps must be complete before this call, since they are handed over here.
				LoginResult.loginSuccess(dataMap, dataMap2);
				
				String dataDis = "imei:" + CommonUtils.getMachineId(context) + "," + "name:" + gName;
				
				ControllerUtils.LOG_D("loginLog", "博雅通行证登录回调结束 传入lua的数据打印->" + dataDis);
				
				return 1;

			} else if (resultCode == 1) {
				// 处理游客登录
				
				ControllerUtils.LOG_D("loginLog", "博雅通行证登录回调开始");
				
				// Result code 1 is the guest path and sends only guest=1, with no PassUser data
				// and no machine id.
				TreeMap<String, String> dataMap = new TreeMap<String, String>();
				HashMap<String, String> dataMap2 = new HashMap<String, String>();
				dataMap.put(GUEST, "1");
				dataMap.put("loginType", ConstantValue.LANVERIA_LOGIN + "");
				
				dataMap2.put(GUEST, "1");
				
				String dataDis = "guest:1";
				
				ControllerUtils.LOG_D("loginLog", "博雅通行证登录回调结束 传入lua的数据打印->" + dataDis);
				
				LoginResult.loginSuccess(dataMap, dataMap2);
				
				return 1;
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// 处理登录取消
				
				ControllerUtils.LOG_D("loginLog", "博雅通行证登录回调开始");
				
				// A cancel while PassUser still reports a login counts as success. It builds the
				// same fields as the RESULT_OK branch.
				PassUser pu = PassUser.getInstance();
				if(pu.isLogined()) {
					
					TreeMap<String, String> dataMap = new TreeMap<String, String>();	
					HashMap<String, String> dataMap2 = new HashMap<String, String>();
					
					dataMap.put(AVATAR, pu.getAvatar() == null ? "" : pu.getAvatar());
					dataMap.put(CITY, pu.getCity() == null ? "" : pu.getCity());
					dataMap.put(CODE, "" + pu.getCode());
					dataMap.put(COUNTRY, pu.getCountry() == null ? "" : pu.getCountry());
					dataMap.put(GENDER, "" + pu.getGender());
					dataMap.put(PROVINCE, pu.getProvince() == null ? "" : pu.getProvince());
					dataMap.put(SIG, pu.getSig() == null ? "" : pu.getSig());
					dataMap.put(BID, "" + pu.getBid());
					dataMap.put(EMAIL, pu.getEmail() == null ? "" : pu.getEmail());
					dataMap.put(PHONE, pu.getPhone() == null ? "" : pu.getPhone());
					dataMap.put(DEVICETYPE, pu.getType() == null ? "" : pu.getType());
					
					dataMap2.put(AVATAR, pu.getAvatar() == null ? "" : pu.getAvatar());
					dataMap2.put(CITY, pu.getCity() == null ? "" : pu.getCity());
					dataMap2.put(CODE, "" + pu.getCode());
					dataMap2.put(COUNTRY, pu.getCountry() == null ? "" : pu.getCountry());
					dataMap2.put(GENDER, "" + pu.getGender());
					dataMap2.put(PROVINCE, pu.getProvince() == null ? "" : pu.getProvince());
					dataMap2.put(SIG, pu.getSig() == null ? "" : pu.getSig());
					dataMap2.put(BID, "" + pu.getBid());
					dataMap2.put(EMAIL, pu.getEmail() == null ? "" : pu.getEmail());
					dataMap2.put(PHONE, pu.getPhone() == null ? "" : pu.getPhone());
					dataMap2.put(DEVICETYPE, pu.getType() == null ? "" : pu.getType());
					
					String gName = Build.MODEL;
					
					if(gName != null) {
						String[] words = gName.split(" ");
						
						if(words.length >= 3) {
							gName = words[words.length - 2] + " " + words[words.length - 1];
						}
					}else {
						gName = guestName;
					}
					
					dataMap2.put(GUEST_IMEI, CommonUtils.getMachineId(context));
					dataMap2.put(NAME, gName);
					
					dataMap.put(GUEST_IMEI, CommonUtils.getMachineId(context));
					dataMap.put(NAME, gName);
					dataMap.put("loginType", ConstantValue.LANVERIA_LOGIN + "");
					
					String dataDis = "imei:" + CommonUtils.getMachineId(context) + "," + "name:" + gName;
					
					ControllerUtils.LOG_D("loginLog", "博雅通行证登录回调结束 传入lua的数据打印->" + dataDis);
					
					LoginResult.loginSuccess(dataMap, dataMap2);
					
					return 1;
				} else {
					
					// A real cancel sends only loginType, through loginCancel instead of
					// loginSuccess.
					TreeMap<String, String> dataMap = new TreeMap<String, String>();
					dataMap.put("loginType", ConstantValue.LANVERIA_LOGIN + "");
					
					ControllerUtils.LOG_D("loginLog", "博雅通行证登录取消返回");
					
					LoginResult.loginCancel(dataMap);
					
					return 1;
				}

			}	
		}
		
		// Also reached when the request code matches but the result code is none of OK, 1 or
		// canceled.
		return 0;
	}

	@Override
	public int behindInit(Context c) {
		return 1;
	}


}
