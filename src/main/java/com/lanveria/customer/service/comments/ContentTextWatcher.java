/*
 * Text watcher for the content field that re-checks the fragment's submit button after every edit;
 * only afterTextChanged acts, so the button sees the final text.
 */
package com.lanveria.customer.service.comments;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 内容变化时刷新提交按钮
 */
class ContentTextWatcher implements TextWatcher {
	private final LanveriaKefuCommentsViewPagerFragment fragment;

	ContentTextWatcher(LanveriaKefuCommentsViewPagerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		fragment.refreshSubmitButton();
	}
}
