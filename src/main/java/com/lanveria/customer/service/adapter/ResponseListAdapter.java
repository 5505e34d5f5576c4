/*
 * Backs the reply list as an ExpandableListView adapter over two parallel lists. Group i shows one
 * submission's heading, and its single child shows the question and reply from children at index
 * i. setData replaces or appends both lists together and then refreshes the view. The lists stay
 * aligned only if callers always pass them with equal lengths.
 */
package com.lanveria.customer.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lanveria.customer.service.entity.ResponseChild;
import com.lanveria.customer.service.entity.ResponseGroup;
import com.lanveria.customer.service.utils.TabType;
import com.lanveria.scmj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 回复列表：每组为一条意见（时间、状态），组内为问题和客服回复
 */
public class ResponseListAdapter extends BaseExpandableListAdapter {
	private final Context context;
	private final List<ResponseGroup> groups = new ArrayList<ResponseGroup>();
	/**
	 * Index-aligned with groups; entry i is the body of group i.
	 */
	private final List<ResponseChild> children = new ArrayList<ResponseChild>();
	private final int tabType;

	public ResponseListAdapter(Context context, List<ResponseGroup> groups, List<ResponseChild> children, int tabType) {
		this.context = context;
		this.tabType = tabType;
		setData(groups, children, false);
	}

	/**
	 * @param append true时接在已有数据后面，false时替换
	 */
	public void setData(List<ResponseGroup> groups, List<ResponseChild> children, boolean append) {
		if (!append) {
			this.groups.clear();
			this.children.clear();
		}
		// If either list is null, nothing is added, so a replace call with nulls just empties the
		// adapter.
		if (groups != null && children != null) {
			this.groups.addAll(groups);
			this.children.addAll(children);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has exactly one child, whose data comes from children at the group's index
		// rather than from childPosition.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The group layout's root must be a TextView, because the view is cast directly when
			// its text is set.
			convertView = LayoutInflater.from(context).inflate(R.layout.lanveria_kefu_response_group, parent, false);
		}
		ResponseGroup group = groups.get(groupPosition);
		String title = tabType == TabType.COMPLAIN ? "投诉 " : "反馈 ";
		// Status 1 reads as replied; any other value, including the int default 0, reads as in
		// progress. A flag of 1 appends the new marker until GroupClickListener resets it.
		String status = group.getStatus() == 1 ? " 已回复" : " 处理中";
		((TextView) convertView).setText(title + group.getTime() + status + (group.getFlag() == 1 ? " (新)" : ""));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.lanveria_kefu_response_child, parent, false);
		}
		ResponseChild child = children.get(groupPosition);
		((TextView) convertView).setText("问：" + child.getValue() + "\n答：" + child.getReply());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
