/*
 * Labelled input row inflated from XML. Once inflation finishes, it finds its EditText child and
 * forwards every completed edit to the InputWatcher, if one is set. isValid asks that watcher to
 * judge the row, keyed by this layout's own id. A row with no watcher counts as valid.
 */
package com.lanveria.customer.service.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 一行带标题的输入框；设了InputWatcher时由它校验本行，输入变化时通知它
 */
public class LanveriaValiditedItemLayout extends LinearLayout {
	private EditText editText;
	private InputWatcher inputListener;

	public LanveriaValiditedItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Requires at least one EditText child; when there are several, the last one is used.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof EditText) {
				editText = (EditText) getChildAt(i);
			}
		}
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The watcher is checked at edit time, so one set after inflation still receives
				// edits.
				if (inputListener != null) {
					inputListener.onTextChanged(s);
				}
			}
		});
	}

	public void setInputListener(InputWatcher inputListener) {
		this.inputListener = inputListener;
	}

	public EditText getEidtText() {
		return editText;
	}

	public void setEditText(String text) {
		editText.setText(text);
	}

	public Editable getText() {
		return editText.getText();
	}

	public boolean isValid() {
		return inputListener == null || inputListener.validateField(getId(), getText().toString().trim());
	}
}
