/*
 * Routes the app's login, logout, payment selection, activity results and lifecycle events to
 * login and payment SDK singletons. The shared value ConstantValue.currentLogin chooses which
 * branch login() and logout() take. Both login() with value 12 and regist() open PassActivity
 * under LANVERIA_PASS_REQUEST_CODE. callback() then turns the returned PassUser data into JSON and
 * hands it to the Lua side as a "loginPlatform" event on the Lua thread. makePayment() maps a
 * numeric payType from JSON to a payment singleton.
 */
package com.lanveria.entity.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.login.GuestLogin;
import com.lanveria.entity.login.NewGuestLogin;
import com.lanveria.entity.login.QQLogin;
import com.lanveria.entity.login.SinaLogin;
import com.lanveria.entity.login.WeChatLogin;
import com.lanveria.entity.payment.Alipay;
import com.lanveria.entity.payment.BasePay;
import com.lanveria.entity.payment.EGamePay;
import com.lanveria.entity.payment.HuaFuBaoComPay;
import com.lanveria.entity.payment.HuaFuBaoPay;
import com.lanveria.entity.payment.MiniAlipay;
import com.lanveria.entity.payment.MiniStdAlipay;
import com.lanveria.entity.payment.MobileBarePay;
import com.lanveria.entity.payment.MobileMMPay;
import com.lanveria.entity.payment.ReadBasePay;
import com.lanveria.entity.payment.TeleBarePay;
import com.lanveria.entity.payment.TelecomPay;
import com.lanveria.entity.payment.UnicomBare2ndPay;
import com.lanveria.entity.payment.UnicomBare3rdPay;
import com.lanveria.entity.payment.UnicomBarePay;
import com.lanveria.entity.payment.UnicomPay;
import com.lanveria.entity.payment.WeChatPay;
import com.lanveria.entity.payment.YinLianPay;
import com.lanveria.entity.payment.utils.PayResult;
import com.lanveria.made.AppActivity;
import com.lanveria.pass.PassActivity;
import com.lanveria.pass.PassUser;
import com.lanveria.scmj.constant.ConstantValue;

import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 主通道平台
 */
public class TrunkPlatform extends BasePlatform {
	
	/**
	 * Tag for the Log.d calls in callback(), which trace how the pass screen returned.
	 */
	private static final String TRUNK_LOG = "主平台日志:";
	
	/* (非 Javadoc)
	 * <p>描述: init</p>
	 * @see com.lanveria.entity.platform.BasePlatform#init()
	 */
	@Override
	public void init() {
		//初始化电信计费SDK
		EGamePay.getInstance().init();
		//初始化移动MM计费SDK
		MobileMMPay.getInstance().init();
	}
	
	/* (非 Javadoc)
	 * <p>描述: login</p>
	 * @see com.lanveria.entity.platform.BasePlatform#login()
	 */
	@Override
	public void login() {
		// Chooses the login provider from currentLogin: 1 guest, 12 pass screen, 2 Sina, 3 QQ, 24
		// WeChat, -1 NewGuestLogin. Any other value falls through to the final else.
		if (ConstantValue.currentLogin == 1) {
			GuestLogin guest = new GuestLogin();
			guest.login();
		} else if(ConstantValue.currentLogin == 12) {
			 // The result comes back through callback() with LANVERIA_PASS_REQUEST_CODE. regist()
			 // opens the same screen with the same extra.
			 Intent intent = new Intent(AppActivity.mActivity, PassActivity.class);
			 intent.putExtra("change_pass_account", true);
			 AppActivity.mActivity.startActivityForResult(intent, ConstantValue.LANVERIA_PASS_REQUEST_CODE);
		} else if (ConstantValue.currentLogin == 2) {
			SinaLogin sinaLogin = SinaLogin.getInstance();
			sinaLogin.login();
		} else if (ConstantValue.currentLogin == 3) {
			QQLogin qqLogin = QQLogin.getInstance();
			qqLogin.login();
		} else if (ConstantValue.currentLogin == 24) {
			WeChatLogin weChatLogin = WeChatLogin.getInstance();
			weChatLogin.login();
		} else if (ConstantValue.currentLogin == -1) {
			NewGuestLogin guest = new NewGuestLogin();
			guest.login();
		} else {
			// Unrecognised currentLogin values, such as 0 or 5, are not an error to the caller;
			// they log and log in as a plain GuestLogin.
			System.out.println("登录出错，默认游客登录");
			GuestLogin guest = new GuestLogin();
			guest.login();
		}
		
	}
	
	/* (非 Javadoc)
	 * <p>描述: unicomIsExtended</p>
	 * @return
	 * @see com.lanveria.entity.platform.BasePlatform#unicomIsExtended()
	 */
	@Override
	public boolean unicomIsExtended() {
		// Always false here, whatever the pay type or login state.
		return false;
	}
	
	/* (非 Javadoc)
	 * <p>描述: callback</p>
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @see com.lanveria.entity.platform.BasePlatform#callback(int, int, android.content.Intent)
	 */
	@Override
	public void callback(final int requestCode, final int resultCode,final Intent data) {
		// 华付宝支付回调
		if(requestCode==5554){
			// Requests with code 5554 go to HuaFuBaoComPay. There is no return, so the same intent
			// still goes through the pay_result and login checks below.
			HuaFuBaoComPay.getInstance().onActivityCallback(requestCode, resultCode, data);
		}

		Bundle bundle = null;
		String strPayResault = "";
		// A "pay_result" extra equal to success, fail or cancel, in any letter case, shows a toast
		// and returns before any login handler runs. A null extra, a missing bundle or any other
		// value falls through to the login handling.
		if (data != null&&data.getExtras() != null) {
			bundle = data.getExtras();
			strPayResault =bundle.getString("pay_result"); 
			if(strPayResault!=null){
				// Only the success case also calls PayResult.submitPay(0, 6); fail and cancel show
				// a toast only.
				if (strPayResault.equalsIgnoreCase("success")) {
					// 支付成功
					Toast.makeText(AppActivity.mActivity, "支付成功！ ", Toast.LENGTH_LONG).show();
					// 上报成功日志
					PayResult.submitPay(0, 6);
					return;
				} else if (strPayResault.equalsIgnoreCase("fail")) {
					// 支付失败
					Toast.makeText(AppActivity.mActivity, "支付失败！ ", 1).show();
					return;
				} else if (strPayResault.equalsIgnoreCase("cancel")) {
					Toast.makeText(AppActivity.mActivity, "取消支付！ ", 1).show();
					return;
				}  
			}  
		}
  
		// qq 登录回调
		if (QQLogin.getInstance().isLogin()) {
			QQLogin.getInstance().onActivityResult(resultCode, requestCode, data);
		}

		// sina 登录回调
		if (SinaLogin.getInstance().isLogin()) {
			SinaLogin.getInstance().authorizeCallBack(requestCode, resultCode, data);
		}

		// Result of the PassActivity opened by login() or regist(). RESULT_OK sends the account
		// data, 1 means guest was chosen, and RESULT_CANCELED resends the data only if PassUser is
		// already logged in.
		if (requestCode == ConstantValue.LANVERIA_PASS_REQUEST_CODE) {
			// 通行证注册或登录
			if (resultCode == Activity.RESULT_OK) {
				Log.d(TRUNK_LOG, "onActivityResult 博雅通行证返回");
				PassUser pu = PassUser.getInstance();
				// The TreeMap keeps keys in sorted order. String fields that are null become "" so
				// every key is present. code, gender and bid are put as returned, with no null
				// check.
				TreeMap<String, Object> map = new TreeMap<String, Object>();
				map.put("avatar", (pu.getAvatar() == null ? "" : pu.getAvatar()));
				map.put("city", (pu.getCity() == null ? "" : pu.getCity()));
				map.put("code", pu.getCode());
				map.put("country", (pu.getCountry() == null ? "" : pu.getCountry()));
				map.put("gender", pu.getGender());
				map.put("province", (pu.getProvince() == null ? "" : pu.getProvince()));
				map.put("sig", (pu.getSig() == null ? "" : pu.getSig()));
				map.put("bid", pu.getBid());
				map.put("email", pu.getEmail() == null ? "" : pu.getEmail());
				map.put("phone", pu.getPhone() == null ? "" : pu.getPhone());
				map.put("deviceType", pu.getType() == null ? "" : pu.getType());

				// Shortens the device model to its last two space-separated words when it has
				// three or more. For example, "Alpha Beta Gamma Delta" becomes "Gamma Delta",
				// while "Pixel 7" stays unchanged. A null model gives "Guest_".
				String name = Build.MODEL;
				if (name != null) {
					String[] str = name.split(" ");
					int len = str.length;
					if (len >= 3) {
						name = str[len - 2] + " " + str[len - 1];
					}
				} else {
					name = "Guest_";
				}
				
				map.put("imei", getMachineId());
				map.put("name", name);
				// loginType 12 is the same value login() checks to open the pass screen, so Lua
				// can tell the source of the event.
				map.put("loginType", 12);
				// The JSON is built on the current thread. Only the finished string is captured by
				// the Runnable, so the Lua thread never reads PassUser itself.
				final JsonUtil byJson = new JsonUtil(map);
				final String str = byJson.toString();

				Log.d(TRUNK_LOG, "onActivityResult isLogined:" + pu.isLogined());
				// luaCallEvent is posted through runOnLuaThread rather than called directly, so
				// the Lua side receives the event on its own thread.
				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						HandMachine.getHandMachine().luaCallEvent("loginPlatform", str);
					}
				});
			} else if (resultCode == 1) {
				Log.d(TRUNK_LOG, "onActivityResult 游客登录");
				TreeMap<String, Object> map = new TreeMap<String, Object>();
				map.put("guest", 1);
				map.put("loginType", 12);
				final JsonUtil byJson = new JsonUtil(map);
				final String str = byJson.toString();

				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						HandMachine.getHandMachine().luaCallEvent("loginPlatform", str);
					}
				});
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// Closing the pass screen still counts as a login if PassUser already holds a
				// session. The same full payload as RESULT_OK is sent in that case; otherwise the
				// user only sees a "cancel login" toast.
				PassUser pu = PassUser.getInstance();
				if (pu.isLogined()) {
					Log.d(TRUNK_LOG, "关闭但之前已登录");
					TreeMap<String, Object> map = new TreeMap<String, Object>();
					map.put("avatar", (pu.getAvatar() == null ? "" : pu.getAvatar()));
					map.put("city", (pu.getCity() == null ? "" : pu.getCity()));
					map.put("code", pu.getCode());
					map.put("country", (pu.getCountry() == null ? "" : pu.getCountry()));
					map.put("gender", pu.getGender());
					map.put("province", (pu.getProvince() == null ? "" : pu.getProvince()));
					map.put("sig", (pu.getSig() == null ? "" : pu.getSig()));
					map.put("bid", pu.getBid());
					map.put("email", pu.getEmail() == null ? "" : pu.getEmail());
					map.put("phone", pu.getPhone() == null ? "" : pu.getPhone());
					map.put("deviceType", pu.getType() == null ? "" : pu.getType());

					String name = Build.MODEL;
					if (name != null) {
						String[] str = name.split(" ");
						int len = str.length;
						if (len >= 3) {
							name = str[len - 2] + " " + str[len - 1];
						}
					} else {
						name = "Guest_";
					}
					
					map.put("imei", getMachineId());
					map.put("name", name);
					map.put("loginType", 12);
					final JsonUtil byJson = new JsonUtil(map);
					final String str = byJson.toString();

					Log.d(TRUNK_LOG, "onActivityResult isLogined:" + pu.isLogined());
					AppActivity.mActivity.runOnLuaThread(new Runnable() {
						@Override
						public void run() {
							HandMachine.getHandMachine().luaCallEvent("loginPlatform", str);
						}
					});
				} else {
					Toast.makeText(AppActivity.mActivity, "取消登录", Toast.LENGTH_SHORT).show();
				}
			} else {
				// Any other result code is only logged; Lua gets no event.
				Log.d(TRUNK_LOG, "onActivityResult 未知结果");
			}
		}
	}

	/* (非 Javadoc)
	 * <p>描述: logout</p>
	 * @see com.lanveria.entity.platform.BasePlatform#logout()
	 */
	@Override
	public void logout() {
		// Only Sina (2), QQ (3) and WeChat (24) have a logout call. Values 1, 12, -1 and all
		// others only print a message.
		if (ConstantValue.currentLogin == 2) {
			SinaLogin sinalogout = SinaLogin.getInstance();
			sinalogout.logout();
		} else if (ConstantValue.currentLogin == 3) {
			QQLogin connectLogin = QQLogin.getInstance();
			connectLogin.logout();
		} else if (ConstantValue.currentLogin == 24) {
			WeChatLogin weChatLogin = WeChatLogin.getInstance();
			weChatLogin.logout();
		} else {
			System.out.println("登出失败");
		}
	}
	
	/* (非 Javadoc)
	 * <p>描述: regist</p>
	 * @see com.lanveria.entity.platform.BasePlatform#regist()
	 */
	@Override
	public void regist() {
		// Opens the same pass screen as login() with currentLogin 12. Its result is therefore
		// handled by the same LANVERIA_PASS_REQUEST_CODE branch of callback().
		Intent intent = new Intent(AppActivity.mActivity, PassActivity.class);
		intent.putExtra("change_pass_account", true);
		AppActivity.mActivity.startActivityForResult(intent, ConstantValue.LANVERIA_PASS_REQUEST_CODE);
	}
	
	/* (非 Javadoc)
	 * <p>描述: pause</p>
	 * @see com.lanveria.entity.platform.BasePlatform#pause()
	 */
	@Override
	public void pause() {
		//电信计费
		EGamePay.getInstance().pause();
		// 联通支付生命周期
		UnicomPay.getInstance().onPause();
	}
	
	/* (非 Javadoc)
	 * <p>描述: resume</p>
	 * @see com.lanveria.entity.platform.BasePlatform#resume()
	 */
	@Override
	public void resume() {
		// Resumes the same two SDKs that pause() suspends, EGamePay and UnicomPay, so the two
		// methods stay paired.
		EGamePay.getInstance().resume();
		// 联通支付生命周期
		UnicomPay.getInstance().onResume();
	}
	
	/* (非 Javadoc)
	 * <p>描述: makePayment</p>
	 * @param payData
	 * @return
	 * @see com.lanveria.entity.platform.BasePlatform#makePayment(java.lang.String)
	 */
	@Override
	public BasePay makePayment(String payData) {
		// Stays null unless payType matches a case. optInt returns 0 for a missing or non-numeric
		// payType, which reaches default. Invalid JSON throws inside the try and is only printed.
		// Callers must therefore handle a null result. For example, {"payType":8} yields
		// WeChatPay, while 11–18, 21 or 0 yield null.
		BasePay iPay = null;
		try {    	
			JSONObject json = new JSONObject(payData);  
			int payType = json.optInt("payType");  
			
			switch (payType) {
				case 1:
					System.out.println("PAY_TYPE_MINI_ALIPAY");
					iPay = MiniAlipay.getInstance();
					break;
				case 2:
					System.out.println("PAY_TYPE_ALIPAY");
					iPay = Alipay.getInstance();
					break;
				case 3:
					System.out.println("PAY_TYPE_MOBILE_BARE");
					iPay = MobileBarePay.getInstance();
					break;
				case 4:
					System.out.println("PAY_TYPE_MOBILEMM");
					iPay = MobileMMPay.getInstance();
					break;
				case 5:
					System.out.println("PAY_TYPE_UNICOM");
					iPay = UnicomPay.getInstance();
					break;
				case 6:
					System.out.println("PAY_TYPE_UNION");
					iPay = YinLianPay.getInstance();
					break;
				case 7:
					System.out.println("PAY_TYPE_TELECOM");
					iPay = TelecomPay.getInstance();
					break;
				case 8:
					System.out.println("PAY_TYPE_WECHAT");
					iPay = WeChatPay.getInstance();
					break;
				case 9:
					System.out.println("PAY_TYPE_HUAFUBAO");
					iPay = HuaFuBaoPay.getInstance();
					break;
				case 10:
					// Type 10 is the only mapped case that prints no pay-type name before choosing
					// its singleton.
					iPay = TeleBarePay.getInstance();
					break;
				case 19:
					System.out.println("PAY_TYPE_UNICOM_BARE");
					iPay = UnicomBarePay.getInstance();
					break;
				case 20:
					System.out.println("PAY_TYPE_UNICOM_BARE_2ND");
					iPay = UnicomBare2ndPay.getInstance();
					break;
				case 22:
					System.out.println("PAY_TYPE_EGAME");
					iPay = EGamePay.getInstance();
					break;	
				case 23:
					System.out.println("PAY_TYPE_UNICOM_BARE_3RD");
					iPay = UnicomBare3rdPay.getInstance();
					break;
				case 24:  
					System.out.println("PAY_TYPE_MINI_STD_ALIPAY");  
					iPay = MiniStdAlipay.getInstance();
					break;
				case 25:  
					System.out.println("PAY_TYPE_READ_BASE");  
					iPay = ReadBasePay.getInstance();
					break;
				case 26:
					System.out.println("PAY_TYPE_HUAFUBAO_COM");
					iPay = HuaFuBaoComPay.getInstance();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		 // Returns the shared singleton for the chosen type, not a new instance, so state set on
		 // it persists across payments.
		 return iPay;
    }
	
	
	
	/* (非 Javadoc)
	 * <p>描述: destroy</p>
	 * @see com.lanveria.entity.platform.BasePlatform#destroy()
	 */
	@Override
	public void destroy() {
	}
	
	/* (非 Javadoc)
	 * <p>描述: exit</p>
	 * @see com.lanveria.entity.platform.BasePlatform#exit()
	 */
	@Override
	public void exit() {
	}

	/**
	 * Runs at application creation with an application Context, before any Activity exists. It is
	 * separate from init(), which starts the telecom and MM SDKs.
	 */
	@Override
	public void initOnApplicationCreate(Context context) {
		// 联通支付初始化
		UnicomPay.getInstance().initOnApplicationCreate(context);
	}
	
	/**
	 * Hands the Activity to UnicomPay, which also gets onPause and onResume through pause() and
	 * resume().
	 */
	@Override
	public void onCreate(Activity context) {
		// 联通支付oncreate
		UnicomPay.getInstance().onCreate(context);
	}
}
