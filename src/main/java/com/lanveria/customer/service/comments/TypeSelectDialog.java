/*
 * Shows a list dialog of every CommentType label and reports the tapped one to a
 * TypeSelectListener; dismissing the dialog without a choice reports nothing.
 */
package com.lanveria.customer.service.comments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 意见类型选择框
 */
class TypeSelectDialog {
	private final Activity activity;
	private final TypeSelectListener listener;

	TypeSelectDialog(Activity activity, TypeSelectListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	void show() {
		// which indexes the same values() array the labels were built from, so the label order and
		// the selected type always match.
		final CommentType[] types = CommentType.values();
		String[] texts = new String[types.length];
		for (int i = 0; i < types.length; i++) {
			texts[i] = types[i].toString();
		}
		new AlertDialog.Builder(activity).setTitle("问题类型")
				.setItems(texts, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onSelected(types[which]);
					}
				}).show();
	}
}
