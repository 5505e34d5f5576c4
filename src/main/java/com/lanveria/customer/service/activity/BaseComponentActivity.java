/*
 * Builds a tab strip above a ViewPager. onCreate asks the subclass for its adapter through
 * createAdapter and inflates one TextView tab per page, titled by getPageTitle. Tabs and pages are
 * linked both ways: clicking a tab moves the pager, and changing the page marks the matching tab
 * selected. Subclasses may add more page listeners through addTabChangeListener, but only after
 * onCreate has found the ViewPager.
 */
package com.lanveria.customer.service.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanveria.scmj.R;

/**
 * 客服页面基类：上方一排标签，下方ViewPager显示createAdapter给出的页面
 */
public abstract class BaseComponentActivity extends FragmentActivity {
	private ViewPager viewPager;
	private LinearLayout tabLayout;

	protected abstract FragmentPagerAdapter createAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lanveria_kefu_base_component);
		tabLayout = (LinearLayout) findViewById(R.id.lanveria_kefu_id_tabs);
		viewPager = (ViewPager) findViewById(R.id.lanveria_kefu_id_viewpager);
		FragmentPagerAdapter adapter = createAdapter();
		viewPager.setAdapter(adapter);
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			// attachToRoot is false, so the tab is added explicitly below; inflating with true
			// would return tabLayout instead of the TextView, and the cast would fail.
			TextView tab = (TextView) getLayoutInflater().inflate(R.layout.lanveria_kefu_tab, tabLayout, false);
			tab.setText(adapter.getPageTitle(i));
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			tabLayout.addView(tab);
		}
		addTabChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// The first page shown does not fire onPageSelected, so tab 0 is highlighted by hand.
		selectTab(0);
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			tabLayout.getChildAt(i).setSelected(i == position);
		}
	}

	/**
	 * 标签切换时通知listener
	 */
	public void addTabChangeListener(ViewPager.OnPageChangeListener listener) {
		// Listeners accumulate on the pager and none are ever removed; calling this before
		// onCreate fails because viewPager is still null.
		viewPager.addOnPageChangeListener(listener);
	}
}
