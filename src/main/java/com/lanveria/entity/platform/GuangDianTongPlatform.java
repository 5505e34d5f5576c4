/*
 * Routes login, logout, activity results and payments for this platform by reading shared
 * ConstantValue fields. currentLogin picks Guest, SinaWyx or QQConnectLogin, and currentPay picks
 * which BasePlatform payment backend handles quickPay. callback forwards each activity result to
 * whichever of the two login SDK handlers is non-null. quickPay clears currentPay to 0 after
 * dispatching, so a caller must set it before each payment.
 */
package com.lanveria.entity.platform;

import android.content.Intent;
import android.util.Log;

import com.lanveria.entity.guest.Guest;
import com.lanveria.entity.qqconnect.QQConnectLogin;
import com.lanveria.entity.sina.SinaWyx;
import com.lanveria.scmj.constant.ConstantValue;

public class GuangDianTongPlatform extends BasePlatform {
	public static final String GUANGDIANTONG_LOG = "广点通版本";
	private static final int TIANYI_PAY_SMS_NOTLINE_REQUEST_CODE = 202;

	public GuangDianTongPlatform() {
		super();
	}

	@Override
	public boolean unicomIsExtended() {
		return false;
	}

	@Override
	public void login() {
		if (ConstantValue.currentLogin == 1) {
			new Guest().login("loginPlatform");
		} else if (ConstantValue.currentLogin == 2) {
			new SinaWyx().login("loginPlatform");
		} else if (ConstantValue.currentLogin == 3) {
			QQConnectLogin qqConnectLogin = QQConnectLogin.getInstance();
			qqConnectLogin.login();
		}
		 else {
			System.out.println("登录出错，默认游客登录");
			new Guest().login("loginPlatform");
		}
	}

	@Override
	public void logout() {
		if (ConstantValue.currentLogin == 2) {
			new SinaWyx().logout("logoutPlatform", "");
		} else if (ConstantValue.currentLogin == 3) {
			QQConnectLogin connectLogin = QQConnectLogin.getInstance();
			connectLogin.logout();
		}
		 else {
			System.out.println("登出失败");
		}
	}

	@Override
	public void callback(int requestCode, int resultCode, Intent data) {
		// Both handlers get every result. The boolean from onActivityResult is ignored, so the
		// Sina handler still sees codes the Tencent one already handled.
		if (QQConnectLogin.mTencent != null) {
			if (QQConnectLogin.mTencent.onActivityResult(requestCode, resultCode, data)) {

			}
		}
		if (SinaWyx.mSsoHandler != null) {
			SinaWyx.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

	}

	@Override
	public void pay(String payData) {
		int currentPay = ConstantValue.currentPay;
		ConstantValue.currentPay=0;
	
	}

	@Override
	public void quickPay(String payData) {
		switch (ConstantValue.currentPay) {
		case 17:
			telePay(payData);
			break;
		case 19:
			unicomPay(payData);
			break;
		case 15:
			yidongMMPay(payData);
			break;

		// Unknown codes, including 0 left by an earlier reset, fall back to yidongMMPay rather
		// than failing.
		default:
			Log.i(GUANGDIANTONG_LOG, "平台支付码错误！");
			yidongMMPay(payData);
			break;
		}
		// Reset after every dispatch, so a second quickPay without setting currentPay again goes
		// to the default branch.
		ConstantValue.currentPay=0;
	}
	
	private void yidongMMPay(String payData){
		// Each call builds a fresh BasePlatform with argument 13 and calls init and then pay on
		// whatever its getInstance returns, so init runs again on every payment.
		BasePlatform yidongMMPlatform=new BasePlatform(13);
		yidongMMPlatform.getInstance().init();
		yidongMMPlatform.getInstance().pay(payData);
	}
	
	private void unicomPay(String payData){
		BasePlatform unicomPlatform=new BasePlatform(9);
		unicomPlatform.getInstance().init();
		unicomPlatform.getInstance().pay(payData);
	}
	
	private void telePay(String payData){
		BasePlatform telePlatform=new BasePlatform(2);
		telePlatform.getInstance().init();
		telePlatform.getInstance().pay(payData);
	}

}
