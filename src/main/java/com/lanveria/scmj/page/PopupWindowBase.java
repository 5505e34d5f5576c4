/*
 * Base for the popup windows: its show overloads and initView do nothing, and close(key) only
 * stores the key and returns false.
 */
package com.lanveria.scmj.page;

import android.widget.PopupWindow;

public class PopupWindowBase {
	
	protected PopupWindow popupWindow;
	
	public String closeKey;
	
	public void show(String data){
		
	}

	/** 活动页: 活动API与用户mid */
	public void show(String api, String mid){
	}
	
	protected void initView(){
		
	}

	public boolean close(String key) {
		closeKey = key;
		return false;
	}

}
