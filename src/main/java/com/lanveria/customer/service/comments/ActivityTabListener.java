/*
 * Page-change listener that reloads the reply list whenever page 1 becomes selected, passing true
 * to loadCommentsFor; isAdded skips a detached fragment.
 */
package com.lanveria.customer.service.comments;

import android.support.v4.view.ViewPager;

/**
 * 切换到回复列表时重新加载
 */
class ActivityTabListener extends ViewPager.SimpleOnPageChangeListener {
	private final LanveriaKefuCommentsViewPagerFragment fragment;

	ActivityTabListener(LanveriaKefuCommentsViewPagerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPageSelected(int position) {
		if (position == 1 && fragment.isAdded()) {
			LanveriaKefuCommentsViewPagerFragment.loadCommentsFor(fragment, true);
		}
	}
}
