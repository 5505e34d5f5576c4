/*
 * Finishes a submit that was started with a progress dialog. Both outcomes dismiss the dialog
 * first. Then, only if the fragment is still attached, they show a toast, and a success also
 * clears the form.
 */
package com.lanveria.customer.service.comments;

import android.app.ProgressDialog;
import android.widget.Toast;

/**
 * 提交结果：关闭进度框，成功时清空表单
 */
public class SubmitCallback {
	private final LanveriaKefuCommentsViewPagerFragment fragment;
	private final ProgressDialog progressDialog;

	SubmitCallback(LanveriaKefuCommentsViewPagerFragment fragment, ProgressDialog progressDialog) {
		this.fragment = fragment;
		this.progressDialog = progressDialog;
	}

	public void onSuccess() {
		// Dismissed before the isAdded check, so the dialog closes even after the fragment has
		// detached.
		progressDialog.dismiss();
		if (fragment.isAdded()) {
			Toast.makeText(fragment.getActivity(), "提交成功", Toast.LENGTH_SHORT).show();
			fragment.clearForm();
		}
	}

	public void onFailure(String msg) {
		progressDialog.dismiss();
		if (fragment.isAdded()) {
			Toast.makeText(fragment.getActivity(), "提交失败:" + msg, Toast.LENGTH_SHORT).show();
		}
	}
}
