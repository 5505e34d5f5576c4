/*
 * Plugs the platform lifecycle into the AdvertiseObserver singleton and, on init, also sends a
 * report through To2345Request; the float-sprite hooks show or hide the float bar and destroy
 * releases the observer, while the remaining hooks do nothing and return 1.
 */
package com.lanveria.platform;

import android.app.Activity;
import android.content.Context;

import com.lanveria.advertise.AdvertiseObserver;
import com.lanveria.constant.ConstantValue;
import com.lanveria.entity.to2345.To2345Request;

/**
 * 2345渠道
 */
public class TrunkPlatform2345 extends BasePlatform {

	/**
	 * The context is cast to Activity for the observer, so a non-Activity Context throws
	 * ClassCastException before the report is sent.
	 */
	@Override
	public int platformInit(Context context) {
		AdvertiseObserver.getInstance().init((Activity)context);
		//上报给TO(渠道)
		To2345Request.getInstance().sendHTTPRequest(context);
		return 1;
	}
	@Override
	public int[] defaultProductPays() {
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
		// Shows the float bar without asking the observer whether the float view is enabled;
		// hideFloatSprite likewise hides it unconditionally.
		AdvertiseObserver.getInstance().showFloatBar();
	}
	
	@Override
	public void hideFloatSprite() {
		AdvertiseObserver.getInstance().hideFloatBar();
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
