/*
 * Supplies the service pager with one page per title. Every page is a
 * LanveriaKefuCommentsViewPagerFragment given its position, the tabType and this adapter, and
 * getPageTitle feeds the tab labels that BaseComponentActivity builds.
 */
package com.lanveria.customer.service.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanveria.customer.service.comments.LanveriaKefuCommentsViewPagerFragment;

/**
 * 每个标签一页：第0页为填写页，第1页为回复列表
 */
public class LanveriaKefuTabIndectorAdapter extends FragmentPagerAdapter {
	private final String[] titles;
	private final int tabType;

	public LanveriaKefuTabIndectorAdapter(FragmentManager fm, String[] titles, int tabType) {
		super(fm);
		this.titles = titles;
		this.tabType = tabType;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls getItem only when no fragment for that position exists yet,
		// so this runs once per page.
		return LanveriaKefuCommentsViewPagerFragment.newInstance(position, tabType, this);
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
