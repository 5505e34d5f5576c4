/*
 * Starts a WeChat authorization request for login. init reads the state prefix and app id from the
 * login properties file, makes the state unique with the current time, creates the IWXAPI and
 * stores both the API and the state in the WXTools singleton. Code outside this class can then
 * handle WeChat's reply with the same API and check the state. login checks that WeChat is
 * installed, registers the app and sends the auth request, and it unregisters if either step
 * fails. A 1 from login means the request was sent, not that the user granted access.
 */
package com.lanveria.login;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanveria.constant.ConstantValue;
import com.lanveria.tools.WXTools;
import com.lanveria.util.ControllerUtils;
import com.lanveria.util.PropertyUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.FileNotFoundException;
import java.io.IOException;

public class WeChatLogin extends BaseLogin
{

	private IWXAPI mApi;
	private Context m_context;
	public static final String CALLBACK_STATE = "callback_state";
	private static final String APPID = "wechatappid";
	private String appid;
	private String callbackState;

	@Override
	public int init(Context context)
	{
		m_context = context;
		int result = 0;
		ControllerUtils.LOG_D("loginLog", "微信登录初始化");
		try
		{
			callbackState = PropertyUtils.getPropertyByStringKey(context,
					ConstantValue.LOGIN_PROPERTIES, CALLBACK_STATE);
			// Appends the millisecond clock to the prefix, so a property value "s" becomes "s"
			// followed by the current millisecond count, giving each init its own state.
			callbackState = callbackState + System.currentTimeMillis();
			appid = PropertyUtils.getPropertyByStringKey(context,
					ConstantValue.LOGIN_PROPERTIES, APPID);
	    
			// 创建微信实例
			mApi = WXAPIFactory.createWXAPI(context, appid);
			WXTools.getIntance().setOweApi(mApi);
			WXTools.getIntance().setWxCallBackState(callbackState);

			result = 1;
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
			ControllerUtils.LOG_D("loginLog", "微信登录初始化异常，文件没有找到异常");
		} catch (IOException e)
		{
			e.printStackTrace();
			ControllerUtils.LOG_D("loginLog", "新浪登录初始化异常，文件信息异常");
		}

		return result;
	}

	@Override
	public int behindInit(Context context)
	{
		return 1;
	}

	@Override
	public int login()
	{
		// Becomes 1 only when WeChat is installed, registration succeeds and the request is sent.
		int result = 0;

		// 先判断是否安装微信APP
		if (isWxAppInstalled())
		{
			// 注册微信并请求授权
			if (register() && requestAuth())
			{
				// 成功
				ControllerUtils.LOG_D("loginLog", "微信登录成功");
				result = 1;
			} else
			{
				unRegister();
				ControllerUtils.LOG_D("loginLog", "微信登录回调错误，微信授权失败");
			}

		} else
		{
			// 失败
			ControllerUtils.LOG_D("loginLog", "微信登录回调错误，没有安装微信结束");
		}
		return result;
	}

	/**
	 * 向微信注册app
	 * 
	 * @return boolean,false为注册失败
	 */
	public boolean register()
	{

		ControllerUtils.LOG_D("loginLog", "微信register");
		// 将该app注册到微信
		return mApi == null ? false : mApi.registerApp(appid);
	}

	/**
	 * 微信授权登录
	 * 
	 * @return boolean,返回false为微信授权失败
	 */
	public boolean requestAuth()
	{
		boolean flag = false;
		try
		{

			ControllerUtils.LOG_D("loginLog", "微信requestAuth");
			final SendAuth.Req req = new SendAuth.Req();
			// Asks for the user-info scope; the state lets the reply be matched to this init.
			req.scope = "snsapi_userinfo";
			req.state = callbackState;
			// True here means WeChat accepted the request, not that the user approved it.
			flag = mApi.sendReq(req);
		} catch (Exception e)
		{
			// Any exception, including one from a missing API, is reported as a failed request.
			flag = false;
			Log.e("", e.toString());
		}

		return flag;
	}

	/**
	 * 向微信注销app
	 */
	public void unRegister()
	{
		ControllerUtils.LOG_D("loginLog", "微信unRegister");
		// 将该app从微信解注册
		if (mApi != null)
		{
			ControllerUtils.LOG_D("loginLog", "微信 ，mApi已初始化了 ");
			mApi.unregisterApp();
		}

	}

	/**
	 * 判断是否安装微信应用
	 * 
	 * @return true为已经安装，反之暂无安装
	 */

	public boolean isWxAppInstalled()
	{
		boolean isWXAppInstalled = false;
		try
		{
			ControllerUtils.LOG_D("loginLog", "微信 isWxAppInstalled ");
			// 判读是否安装微信
			isWXAppInstalled = mApi == null ? false : mApi.isWXAppInstalled();
		} catch (Exception e)
		{

			ControllerUtils.LOG_D("loginLog", "微信 isWxAppInstalled异常 ");
		}

		return isWXAppInstalled;
	}

	@Override
	public int loginCallBack(int requestCode, int resultCode, Intent data)
	{
		ControllerUtils.LOG_D("loginLog", "微信登录回调loginCallBack结束");
		// Always returns 1 because the WeChat reply does not arrive through this activity-result
		// path.
		return 1;
	}

	@Override
	public int logout()
	{
		ControllerUtils.LOG_D("loginLog", "微信登出");
		// Logout only unregisters from WeChat; this class stores no token, so there is nothing
		// else to clear.
		unRegister();
		return 1;

	}

}
