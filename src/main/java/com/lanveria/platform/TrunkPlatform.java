/*
 * Ties the app's platform lifecycle hooks to the shared AdvertiseObserver singleton: init sets it
 * up with the Activity, the float-sprite hooks show or hide its float bar, and destroy tears it
 * down, while the remaining hooks do nothing and return 1.
 */
package com.lanveria.platform;

import android.app.Activity;
import android.content.Context;

import com.lanveria.advertise.AdvertiseObserver;
import com.lanveria.constant.ConstantValue;

public class TrunkPlatform extends BasePlatform {

	/**
	 * The context must be an Activity, because it is cast before init; any other Context throws
	 * ClassCastException.
	 */
	@Override
	public int platformInit(Context context) {
		//广告初始化
		AdvertiseObserver.getInstance().init((Activity)context);
		return 1;

	}
	@Override
	public int[] defaultProductPays() {
		// Offers three payment methods, in this fixed order.
		return new int[]{ ConstantValue.MINISTDALI_PAY, ConstantValue.WE_CHAT_PAY, ConstantValue.YINLIAN_PAY };
	}
	@Override
	public void attachBaseContext(Context base) {
		
	}

	@Override
	public void getPlatformBaseInfo() {
		
		
	}

	@Override
	public int platformBeforeInit(Context context) {
		return 1;
	}
	@Override
	public void showFloatSprite() {
		// The bar is shown only when the observer reports the float view as enabled;
		// hideFloatSprite applies the same check.
		if(AdvertiseObserver.getInstance().isShowFloatView()) AdvertiseObserver.getInstance().showFloatBar();
	}
	
	@Override
	public void hideFloatSprite() {
		if(AdvertiseObserver.getInstance().isShowFloatView()) AdvertiseObserver.getInstance().hideFloatBar();
	}
	@Override
	public void platformDestory() {
		AdvertiseObserver.getInstance().destroy();
		
	}

	@Override
	public int platformExit() {
		return 1;
	}

	@Override
	public int platformCreate() {
		return 1;
	}

	@Override
	public int platformPause() {
		return 1;
	}

	@Override
	public int platformResume() {
		return 1;
	}

	
}
