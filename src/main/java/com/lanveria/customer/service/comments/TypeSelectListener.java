/*
 * Writes the chosen type's label into the fragment's type field, then re-checks the submit button
 * against the new value.
 */
package com.lanveria.customer.service.comments;

/**
 * 选中类型后填入类型栏并刷新提交按钮
 */
class TypeSelectListener {
	private final LanveriaKefuCommentsViewPagerFragment fragment;

	TypeSelectListener(LanveriaKefuCommentsViewPagerFragment fragment) {
		this.fragment = fragment;
	}

	void onSelected(CommentType type) {
		fragment.typeLayout.setEditText(type.toString());
		fragment.refreshSubmitButton();
	}
}
