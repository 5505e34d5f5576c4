/*
 * Handles a tap on a submission heading by clearing its unread flag and redrawing the list, so the
 * new marker disappears.
 */
package com.lanveria.customer.service.comments;

import android.view.View;
import android.widget.ExpandableListView;

import com.lanveria.customer.service.entity.ResponseGroup;

/**
 * 点开一条意见：标记回复已读，并照常展开/收起
 */
class GroupClickListener implements ExpandableListView.OnGroupClickListener {
	private final LanveriaKefuCommentsViewPagerFragment fragment;

	GroupClickListener(LanveriaKefuCommentsViewPagerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		((ResponseGroup) fragment.listAdapter.getGroup(groupPosition)).setFlag(0);
		fragment.listAdapter.notifyDataSetChanged();
		// Returning false lets the ExpandableListView still expand or collapse the group; true
		// would consume the click.
		return false;
	}
}
