/*
 * Receives each edit of a LanveriaValiditedItemLayout and validates its trimmed text by view id.
 */
package com.lanveria.customer.service.widget;

import android.text.Editable;

/**
 * LanveriaValiditedItemLayout的输入监听与校验
 */
public interface InputWatcher {
	void onTextChanged(Editable s);

	boolean validateField(int viewId, String value);
}
