/*
 * Press feedback: alpha is 0.6 while the view is held and returns to 1 on release or cancel.
 */
package com.lanveria.scmj.page;

import android.view.MotionEvent;
import android.view.View;

/**
 * 分享按钮按下时变暗，不消费事件（点击照常响应）
 */
public class MyOnTouchListener implements View.OnTouchListener {

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setAlpha(0.6f);
				break;
			case MotionEvent.ACTION_UP:
			// CANCEL also restores the alpha when the gesture is taken over, for example by a
			// scrolling parent.
			case MotionEvent.ACTION_CANCEL:
				v.setAlpha(1f);
				break;
			default:
				break;
		}
		return false;
	}
}
