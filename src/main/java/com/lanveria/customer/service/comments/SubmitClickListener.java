/*
 * Submit-button handler: it checks the form through validateForm, shows a toast and stops when the
 * check fails, and otherwise starts submitComment.
 */
package com.lanveria.customer.service.comments;

import android.view.View;
import android.widget.Toast;

/**
 * 提交：表单不完整时提示，不提交
 */
class SubmitClickListener implements View.OnClickListener {
	private final LanveriaKefuCommentsViewPagerFragment fragment;

	SubmitClickListener(LanveriaKefuCommentsViewPagerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (!fragment.validateForm()) {
			Toast.makeText(v.getContext(), "请填写正确的手机号和内容", Toast.LENGTH_SHORT).show();
			return;
		}
		fragment.submitComment();
	}
}
