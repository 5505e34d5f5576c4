/*
 * Receives the result of a reply-list fetch and forwards it to the fragment only while the
 * fragment is still attached.
 */
package com.lanveria.customer.service.comments;

import android.widget.Toast;

import java.util.List;

/**
 * 回复列表加载结果；silent时加载失败不提示
 */
public class CommentsLoadCallback {
	private final LanveriaKefuCommentsViewPagerFragment fragment;
	private final boolean silent;

	CommentsLoadCallback(LanveriaKefuCommentsViewPagerFragment fragment, boolean silent) {
		this.fragment = fragment;
		this.silent = silent;
	}

	public void onSuccess(List list) {
		if (fragment.isAdded()) {
			fragment.showResponses(list);
		}
	}

	public void onFailure(String msg) {
		// silent suppresses only the failure toast; a success always refreshes the list.
		if (!silent && fragment.isAdded()) {
			Toast.makeText(fragment.getActivity(), "加载失败:" + msg, Toast.LENGTH_SHORT).show();
		}
	}
}
