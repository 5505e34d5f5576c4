/*
 * Connects a launch-and-payment layer to the Lua game code. init reads a user_info JSON extra from
 * the launch intent into five fields and preloads payment config. login later packs those fields
 * into JSON and fires the Lua event loginPlatform. pay and quickPay pick a flow from
 * ConstantValue.currentPay, and each flow first builds a request map with getPayMap, which also
 * fills the shared payScene, before calling a LanveriaPayUtil entry point. Callbacks report to Lua
 * on its own thread: success fires SubmitPay, and order creation completes payScene and sends it
 * as UpdatePayScenePHP, while uniconPay and smsPay's callbacks coordinate through the
 * isNotThroughSMSPay flag.
 */
package com.lanveria.entity.platform;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.lanveria.entity.common.PayScene;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.lanveria.payment.model.PayModelEnum;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BPayConfigUtil;
import com.lanveria.payment.util.LanveriaPayUtil;
import com.lanveria.scmj.constant.ConstantValue;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Platform adapter for the Baidu DK channel: reads the login data passed in the launch intent,
 * forwards it to Lua, and routes pay requests to the LanveriaPayUtil flows chosen by
 * ConstantValue.currentPay.
 */
public class BaiduDKPlatform extends BasePlatform {
	private static final String TRUNKINIT_APPID = "185";
	private static final String TRUNKINIT_SID = "7";
	private static final String BAIDU_LOG = "百度平台日志:";
	/**
	 * One PayScene instance is reused by every pay call: getPayMap overwrites its scene fields and
	 * each onOrderCreated callback overwrites pmode, sitemid and order id before sending it to
	 * Lua, so overlapping payments share the same values.
	 */
	private PayScene payScene = new PayScene();
	/**
	 * Only uniconPay sets this to true. While it is true, smsPay's failure path skips its
	 * general-pay fallback, and smsPay's callbacks reset it to false.
	 */
	private boolean isNotThroughSMSPay = false;

	/**
	 * Login fields start empty, so if login runs before init has filled them, or parsing stops
	 * early, Lua receives empty strings for the missing ones.
	 */
	private String timestamp = "";
	private String uid = "";
	private String sid = "";
	private String validation = "";
	private String nickname = "";

	public BaiduDKPlatform() {
		super();
	}

	@Override
	public void init() {
	     // The login data arrives as a JSON string in the user_info extra of the activity's launch
	     // intent.
	     Intent intent = AppActivity.mActivity.getIntent();  
	     try{
	    	 String userInfo = intent.getStringExtra("user_info");
	         
	    	 try {
					// Fields are assigned one at a time, so a JSONException partway leaves the
					// earlier ones set and the later ones unchanged. For example, if sid is
					// missing, timestamp and uid are filled while sid, validation and nickname
					// keep their previous values.
					JSONObject user_infoJsonObject = new JSONObject(userInfo);
					timestamp = user_infoJsonObject.getString("timestamp");
					uid = user_infoJsonObject.getString("uid");
					sid = user_infoJsonObject.getString("sid");
					validation = user_infoJsonObject.getString("validation");
					nickname = user_infoJsonObject.getString("nickname");
	
	         } catch (JSONException e) {
	             e.printStackTrace();
	          }
	     }catch(Exception ex){
	    	 // Only exceptions other than JSONException reach this point. They mark uid and sid
	    	 // with "-" and leave the other fields as they were.
	    	 uid = "-";
	    	 sid = "-";
	     }
	     
		// The config preload uses the two class constants, not the sid read from the intent, and
		// it runs whether or not parsing succeeded.
		HashMap<String, String>						requestMap		= new HashMap<String, String>();
		requestMap.put("appid", TRUNKINIT_APPID);
		requestMap.put("sid", TRUNKINIT_SID);
		BPayConfigUtil.preLoadConfigInfo(AppActivity.mActivity, requestMap);
	}

	@Override
	public void login() {
		
		// loginType is the only numeric entry; the rest are the strings captured by init.
		TreeMap<String,Object> map = new TreeMap<String,Object>();
		map.put("timestamp", timestamp);
		map.put("uid", uid);
		map.put("sid", sid);
		map.put("validation", validation);
		map.put("nickname", nickname);
		map.put("loginType", 18);
		
		JsonUtil userData = new JsonUtil(map);
		System.out.println("百度多酷登录...timestamp:" + timestamp + ";uid:" + uid
				+ ";sid:" + sid + ";validation:" + validation + "nickname" + nickname);
		final String loginData = userData.toString();
		// The JSON is built here and passed as a final string, so the Lua-thread task carries a
		// fixed copy of the login data.
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				HandMachine.getHandMachine().luaCallEvent("loginPlatform",
						loginData);
			}
		});

		
	}

	@Override
	public void pay(String payData) {
		// Both case 1 and the default branch call uniconPay, so every value of currentPay ends in
		// the same flow; other values only add a log line.
		switch (ConstantValue.currentPay) {
		case 1:
			uniconPay(payData);
			break;
		default:
			Log.i(BAIDU_LOG, "支付方式有误!");
			uniconPay(payData);
			break;
		}

	}
	
	@Override
	public void quickPay(String payData) {
		// Maps currentPay to a flow: 2 smsPay, 3 zhifubaoPay, 5 yinlianPay, 7 creditCardPay, 10
		// smsPayNotReturnMainPayScene. Any other value is logged and handled the same as 2.
		switch (ConstantValue.currentPay) {
			case 2:
				smsPay(payData);
				break;
			case 3:
				zhifubaoPay(payData);
				break;
				
			case 5:
				yinlianPay(payData);
				break;
				
			case 7:
				creditCardPay(payData);
				break;
				
			case 10:
				smsPayNotReturnMainPayScene(payData);
				break;
				
			default:
				Log.i(BAIDU_LOG, "支付方式有误!");
				smsPay(payData);
				break;
		}
	}

	@Override
	public boolean isSupportShortCut() {
		return false;
	}

	/**
	 * Converts the Lua pay JSON into the string map that LanveriaPayUtil takes. As a side effect,
	 * it loads the scene fields into the shared payScene.
	 */
	private HashMap<String, String> getPayMap(String params) {
		HashMap<String, String> selfPayMap = new HashMap<String, String>();
		String amt;
		String sid;
		String ptype;
		String appid;
		String sitemid;
		String desc;
		String mid;
		String flow;
		String payCnHost;
		
		try {
			// All ten strings are read before any put, so a missing key throws before the map is
			// touched and the method returns an empty map.
			JSONObject webPayJson = new JSONObject(params);
			amt = webPayJson.getString("amt");
			sid = webPayJson.getString("sid");
			ptype = webPayJson.getString("ptype");
			appid = webPayJson.getString("appid");
			sitemid = webPayJson.getString("sitemid");
			desc = webPayJson.getString("desc");
			mid = webPayJson.getString("mid");
			flow = webPayJson.getString("flow");
			// The JSON key post_url becomes payCnHost, and host_Array becomes backupHosts, in the
			// request map.
			payCnHost = webPayJson.getString("post_url");
			String hostArray = webPayJson.getString("host_Array");
			
			Log.i("lanveria_sichuan", "支付数据如下："
					+ "amt:" + amt 
					+ ";sid:" + sid
					+ ";ptype:" + ptype
					+ ";appid:" + appid
					+ ";sitemid:" + sitemid
					+ ";desc:" + desc
					+ ";mid:" + mid
					+ ";flow:" + flow
					+ ";gameVersion:" + getVersionName()
					+ ";payCnHost:" + payCnHost
					+ ";backUpHosts:" + hostArray
					+ ";usesDebugApi:" + ConstantValue.isPayTest
					+ ";isPrintLog:" + ConstantValue.isPayLog);

			selfPayMap.put("amt", amt);
			selfPayMap.put("sid", sid);
			selfPayMap.put("ptype", ptype);
			selfPayMap.put("appid", appid);
			selfPayMap.put("sitemid", sitemid);
			selfPayMap.put("desc", desc);
			selfPayMap.put("mid", mid);
			selfPayMap.put("flow", flow);
			// gameVersion comes from the installed package and is null when the package lookup
			// fails.
			selfPayMap.put("gameVersion", getVersionName());
			selfPayMap.put("payCnHost", payCnHost);
			selfPayMap.put("backupHosts", hostArray);
			selfPayMap.put("useDebugApi", ConstantValue.isPayTest);
			selfPayMap.put("isPrintLog", ConstantValue.isPayLog);
			
			// Scene fields arrive as strings and are parsed with Integer.parseInt. A missing key
			// or a non-integer such as "1.5" throws into the catch below after the request map is
			// already full, so the full map is still returned and payScene keeps earlier values
			// for the fields not yet parsed.
			payScene.setSceneId(Integer.parseInt(webPayJson.getString("scene_id")));
			payScene.setParty_type(Integer.parseInt(webPayJson.getString("party_type")));
			payScene.setParty_level(Integer.parseInt(webPayJson.getString("party_level")));
			payScene.setBasechip(Integer.parseInt(webPayJson.getString("basechip")));
			payScene.setBankrupt(Integer.parseInt(webPayJson.getString("bankrupt")));
			payScene.setPcoins(Integer.parseInt(webPayJson.getString("pcoins")));
			payScene.setPchips(Integer.parseInt(webPayJson.getString("pchips")));
			payScene.setCurrency_num(Integer.parseInt(webPayJson.getString("currency_num")));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return selfPayMap;
	}
	
	/**
	 * Sends the same request as smsPay, but a failure is only logged: there is no fallback to
	 * LanveriaPayUtil.pay, and isNotThroughSMSPay is neither read nor changed.
	 */
	private void smsPayNotReturnMainPayScene(String params) {
		HashMap<String, String> payDataMap = getPayMap(params);
		LanveriaPayUtil.paySms(AppActivity.mActivity, payDataMap,
				new LanveriaPayResultCallback() {

					@Override
					public void onSuccess(LanveriaPayResultCodes resultCode,
							String des) {
						// Success shows a toast on the Java side, then tells Lua through SubmitPay
						// with an empty payload.
						Toast.makeText(AppActivity.mActivity, "订单提交成功!",
								Toast.LENGTH_SHORT).show();
						AppActivity.mActivity.runOnLuaThread(new Runnable() {

							@Override
							public void run() {
								HandMachine.getHandMachine().luaCallEvent(
										"SubmitPay", "");
							}
						});
					}

					@Override
					public void onFailure(
							LanveriaPayResultCodes result, String str) {
						Log.i("LanveriaSichuan", "code:" + result + "msg:" + str);
					}

					@SuppressWarnings("rawtypes")
					@Override
					public void onOrderCreated(String orderId, String pmode,
							HashMap paramsMap) {
						// pmode arrives as a string and must parse as an integer. sitemid is taken
						// from the library's params map rather than the request map, and then the
						// completed scene is pushed to Lua.
						payScene.setPmode(Integer.parseInt(pmode));
						payScene.setSitemid((String) paramsMap.get("sitemid"));
						payScene.setOrder_id(orderId);
						toLuaForWebPay(payScene);
					}
				});
	}
	
	/**
	 * Tries Alipay directly (PayModelEnum.zhifubao). On failure it reruns the same map through
	 * LanveriaPayUtil.pay.
	 */
	private void zhifubaoPay(String params) {
		// Declared final so the onFailure fallback can resend this exact map.
		final HashMap<String, String> payDataMap = getPayMap(params);
		LanveriaPayUtil.payDirectly(AppActivity.mActivity, payDataMap, PayModelEnum.zhifubao,
				new LanveriaPayResultCallback() {

					@Override
					public void onSuccess(LanveriaPayResultCodes resultCode,
							String des) {
						Toast.makeText(AppActivity.mActivity, "订单提交成功!",
								Toast.LENGTH_SHORT).show();
						AppActivity.mActivity.runOnLuaThread(new Runnable() {

							@Override
							public void run() {
								HandMachine.getHandMachine().luaCallEvent(
										"SubmitPay", "");
							}
						});
					}

					@Override
					public void onFailure(
							LanveriaPayResultCodes result, String str) {
						// Direct payment failed: fall back to the general payment flow
						LanveriaPayUtil.pay(AppActivity.mActivity, payDataMap, new LanveriaPayResultCallback(){

							@Override
							public void onSuccess(
									LanveriaPayResultCodes resultCode, String des) {
								Toast.makeText(AppActivity.mActivity, "订单提交成功!",
										Toast.LENGTH_SHORT).show();
								AppActivity.mActivity.runOnLuaThread(new Runnable() {

									@Override
									public void run() {
										HandMachine.getHandMachine().luaCallEvent(
												"SubmitPay", "");
									}
								});
								
							}

							@Override
							public void onFailure(
									LanveriaPayResultCodes result, String str) {
								Log.i("LanveriaSichuan", "code:" + result + "msg:" + str);
							}

							@SuppressWarnings("rawtypes")
							@Override
							public void onOrderCreated(String orderId, String pmode,
									HashMap paramsMap) {
								payScene.setPmode(Integer.parseInt(pmode));
								payScene.setSitemid((String) paramsMap.get("sitemid"));
								payScene.setOrder_id(orderId);
								toLuaForWebPay(payScene);
							}});
					}
					@SuppressWarnings("rawtypes")
					@Override
					public void onOrderCreated(String orderId, String pmode,
							HashMap paramsMap) {
						payScene.setPmode(Integer.parseInt(pmode));
						payScene.setSitemid((String) paramsMap.get("sitemid"));
						payScene.setOrder_id(orderId);
						toLuaForWebPay(payScene);
					}
				});
	}

	
	/**
	 * Same shape as zhifubaoPay, with PayModelEnum.yinlian. A direct failure retries through
	 * LanveriaPayUtil.pay with the same map.
	 */
	private void yinlianPay(String params) {
		final HashMap<String, String> payDataMap = getPayMap(params);
		LanveriaPayUtil.payDirectly(AppActivity.mActivity, payDataMap, PayModelEnum.yinlian,
				new LanveriaPayResultCallback() {

					@Override
					public void onSuccess(LanveriaPayResultCodes resultCode,
							String des) {
						Toast.makeText(AppActivity.mActivity, "订单提交成功!",
								Toast.LENGTH_SHORT).show();
						AppActivity.mActivity.runOnLuaThread(new Runnable() {

							@Override
							public void run() {
								HandMachine.getHandMachine().luaCallEvent(
										"SubmitPay", "");
							}
						});
					}

					@Override
					public void onFailure(
							LanveriaPayResultCodes result, String str) {
						// The fallback's own failure ends the chain with a log line; there is no
						// further retry.
						LanveriaPayUtil.pay(AppActivity.mActivity, payDataMap, new LanveriaPayResultCallback(){
							@Override
							public void onSuccess(
									LanveriaPayResultCodes resultCode, String des) {
								Toast.makeText(AppActivity.mActivity, "订单提交成功!",
										Toast.LENGTH_SHORT).show();
								AppActivity.mActivity.runOnLuaThread(new Runnable() {

									@Override
									public void run() {
										HandMachine.getHandMachine().luaCallEvent(
												"SubmitPay", "");
									}
								});
								
							}

							@Override
							public void onFailure(
									LanveriaPayResultCodes result, String str) {
								Log.i("LanveriaSichuan", "code:" + result + "msg:" + str);
							}

							@SuppressWarnings("rawtypes")
							@Override
							public void onOrderCreated(String orderId, String pmode,
									HashMap paramsMap) {
								payScene.setPmode(Integer.parseInt(pmode));
								payScene.setSitemid((String) paramsMap.get("sitemid"));
								payScene.setOrder_id(orderId);
								toLuaForWebPay(payScene);
							}});
					}

					@SuppressWarnings("rawtypes")
					@Override
					public void onOrderCreated(String orderId, String pmode,
							HashMap paramsMap) {
						payScene.setPmode(Integer.parseInt(pmode));
						payScene.setSitemid((String) paramsMap.get("sitemid"));
						payScene.setOrder_id(orderId);
						toLuaForWebPay(payScene);
					}
				});
	}
	/**
	 * Same direct-then-general shape as yinlianPay, using PayModelEnum.xinyongka. A direct failure
	 * reruns the same map through LanveriaPayUtil.pay, whose own failure is only logged.
	 */
	private void creditCardPay(String params) {
		final HashMap<String, String> payDataMap = getPayMap(params);
		LanveriaPayUtil.payDirectly(AppActivity.mActivity, payDataMap, PayModelEnum.xinyongka,
				new LanveriaPayResultCallback() {

					@Override
					public void onSuccess(LanveriaPayResultCodes resultCode,
							String des) {
						Toast.makeText(AppActivity.mActivity, "订单提交成功!",
								Toast.LENGTH_SHORT).show();
						AppActivity.mActivity.runOnLuaThread(new Runnable() {

							@Override
							public void run() {
								HandMachine.getHandMachine().luaCallEvent(
										"SubmitPay", "");
							}
						});
					}

					@Override
					public void onFailure(
							LanveriaPayResultCodes result, String str) {
						LanveriaPayUtil.pay(AppActivity.mActivity, payDataMap, new LanveriaPayResultCallback(){

							@Override
							public void onSuccess(
									LanveriaPayResultCodes resultCode, String des) {
								Toast.makeText(AppActivity.mActivity, "订单提交成功!",
										Toast.LENGTH_SHORT).show();
								AppActivity.mActivity.runOnLuaThread(new Runnable() {

									@Override
									public void run() {
										HandMachine.getHandMachine().luaCallEvent(
												"SubmitPay", "");
									}
								});
								
							}

							@Override
							public void onFailure(
									LanveriaPayResultCodes result, String str) {
								Log.i("LanveriaSichuan", "code:" + result + "msg:" + str);
							}

							@SuppressWarnings("rawtypes")
							@Override
							public void onOrderCreated(String orderId, String pmode,
									HashMap paramsMap) {
								payScene.setPmode(Integer.parseInt(pmode));
								payScene.setSitemid((String) paramsMap.get("sitemid"));
								payScene.setOrder_id(orderId);
								toLuaForWebPay(payScene);
							}});
					}
					@SuppressWarnings("rawtypes")
					@Override
					public void onOrderCreated(String orderId, String pmode,
							HashMap paramsMap) {
						payScene.setPmode(Integer.parseInt(pmode));
						payScene.setSitemid((String) paramsMap.get("sitemid"));
						payScene.setOrder_id(orderId);
						toLuaForWebPay(payScene);
					}
				});
	}

	private void smsPay(String params) {
		System.out.println("AAAAAAAAAAAAAAAAAAAAAAAAAAAA");
		// Declared final so the failure callback can reuse the map for the general-pay fallback.
		final HashMap<String, String> payDataMap = getPayMap(params);
		LanveriaPayUtil.paySms(AppActivity.mActivity, payDataMap,
				new LanveriaPayResultCallback() {

					@Override
					public void onSuccess(LanveriaPayResultCodes resultCode,
							String des) {
						Toast.makeText(AppActivity.mActivity, "订单提交成功!",
								Toast.LENGTH_SHORT).show();
						// A success clears any flag left by uniconPay, so a later SMS failure can
						// fall back again.
						if (isNotThroughSMSPay) {
							isNotThroughSMSPay = false;
						}
						AppActivity.mActivity.runOnLuaThread(new Runnable() {

							@Override
							public void run() {
								HandMachine.getHandMachine().luaCallEvent(
										"SubmitPay", "");
							}
						});
					}

					@Override
					public void onFailure(
							LanveriaPayResultCodes result, String str) {
						// Falls back to LanveriaPayUtil.pay only when BConstant.isShowSms is true
						// and the flag is false. For example, if pay() ran uniconPay and this SMS
						// attempt then fails, the flag is true, so the else branch logs, clears
						// the flag and skips the fallback; the next SMS failure would fall back.
						if (BConstant.isShowSms(AppActivity.mActivity)
								&& !isNotThroughSMSPay) {

							LanveriaPayUtil.pay(AppActivity.mActivity, payDataMap,
									new LanveriaPayResultCallback() {

										@Override
										public void onSuccess(
												LanveriaPayResultCodes resultCode,
												String des) {
											Toast.makeText(AppActivity.mActivity,
													"订单提交成功!",
													Toast.LENGTH_SHORT).show();
											AppActivity.mActivity
													.runOnLuaThread(new Runnable() {

														@Override
														public void run() {
															HandMachine
																	.getHandMachine()
																	.luaCallEvent(
																			"SubmitPay",
																			"");
														}
													});
										}

										// A failure of the fallback ends here without any log or
										// Lua event.
										@Override
										public void onFailure(
												LanveriaPayResultCodes result,
												String str) {

										}
										@SuppressWarnings("rawtypes")
										@Override
										public void onOrderCreated(String orderId,
												String pmode, HashMap paramsMap) {
											payScene.setPmode(Integer.parseInt(pmode));
											payScene.setSitemid((String) paramsMap.get("sitemid"));
											payScene.setOrder_id(orderId);
											toLuaForWebPay(payScene);
										}
									});
						} else {
							Log.i("LanveriaSichuan", "没有打开过Sms");
							if (isNotThroughSMSPay) {
								isNotThroughSMSPay = false;
							}
						}
					}

					
					@SuppressWarnings("rawtypes")
					@Override
					public void onOrderCreated(String orderId, String pmode,
							HashMap paramsMap) {
						System.out.println("LanveriaPayUtil.smspay");
						payScene.setPmode(Integer.parseInt(pmode));
						payScene.setSitemid((String) paramsMap.get("sitemid"));
						payScene.setOrder_id(orderId);
						toLuaForWebPay(payScene);
					}
					
				});
	}

	/**
	 * The general-pay flow that pay() uses for every currentPay value; its failure is only logged.
	 */
	private void uniconPay(String params) {
		final HashMap<String, String> payDataMap = getPayMap(params);
		// Set before the call and never cleared here. Only smsPay's callbacks reset it, so it
		// stays true across later quickPay calls until one of them runs.
		isNotThroughSMSPay = true;
		LanveriaPayUtil.pay(AppActivity.mActivity, payDataMap, new LanveriaPayResultCallback() {
			@Override
			public void onSuccess(LanveriaPayResultCodes resultCode, String des) {
				Toast.makeText(AppActivity.mActivity, "订单提交成功!", Toast.LENGTH_SHORT).show();
				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						HandMachine.getHandMachine().luaCallEvent("SubmitPay",
								"");
					}
				});
			}

			@Override
			public void onFailure(LanveriaPayResultCodes result, String str) {
				Log.i("LanveriaSichuan", "code:" + result + "msg:" + str);
			}

			@SuppressWarnings("rawtypes")
			@Override
			public void onOrderCreated(String orderId, String pmode,
					HashMap paramsMap) {
				System.out.println("LanveriaPayUtil.pay");
				payScene.setPmode(Integer.parseInt(pmode));
				payScene.setSitemid((String) paramsMap.get("sitemid"));
				payScene.setOrder_id(orderId);
				toLuaForWebPay(payScene);
			}
		});
	}

	
	/**
	 * Reads the app's versionName from the package manager. Flag 0 requests no extra package data,
	 * and a NameNotFoundException makes the method return null.
	 */
	private String getVersionName() {
		// 获取packagemanager的实例
		PackageManager packageManager = AppActivity.mActivity.getPackageManager();
		PackageInfo packInfo;
		String version = null;
		try {
			packInfo = packageManager.getPackageInfo(AppActivity.mActivity.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;

	}

	/**
	 * The method is static and takes the scene explicitly. It serializes the scene into a JSON
	 * string before posting, so the Lua-thread task sends the values from the time of this call
	 * even if a later payment changes payScene.
	 */
	private static void toLuaForWebPay(PayScene payScene) {
		System.out.println(payScene);
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("scene_id", payScene.getSceneId());
		map.put("sitemid", payScene.getSitemid());
		map.put("order_id", payScene.getOrder_id());
		map.put("party_type", payScene.getParty_type());
		map.put("party_level", payScene.getParty_level());
		// PayScene's basechip goes out as base_chip, while the other keys match the names read in
		// getPayMap.
		map.put("base_chip", payScene.getBasechip());
		map.put("bankrupt", payScene.getBankrupt());
		map.put("pmode", payScene.getPmode());
		map.put("pcoins", payScene.getPcoins());
		map.put("pchips", payScene.getPchips());
		// Nothing in this class sets currency_type, so Lua gets whatever PayScene holds for it.
		map.put("currency_type", payScene.getCurrency_type());
		map.put("currency_num", payScene.getCurrency_num());
		JsonUtil paySceneDataJson = new JsonUtil(map);
		final String paySceneData = paySceneDataJson.toString();
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				// Lua receives this as the UpdatePayScenePHP event, which is separate from the
				// SubmitPay event fired on success.
				HandMachine.getHandMachine().luaCallEvent("UpdatePayScenePHP",
						paySceneData);
			}

		});

	}
}
