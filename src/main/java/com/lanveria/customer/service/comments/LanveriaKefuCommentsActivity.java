/*
 * Tabbed comments screen: the base activity asks createAdapter for its pager adapter, and this one
 * passes two tab titles read from string resources together with TabType.COMMENTS to
 * LanveriaKefuTabIndectorAdapter.
 */
package com.lanveria.customer.service.comments;

import android.support.v4.app.FragmentPagerAdapter;

import com.lanveria.scmj.R;
import com.lanveria.customer.service.activity.BaseComponentActivity;
import com.lanveria.customer.service.adapter.LanveriaKefuTabIndectorAdapter;
import com.lanveria.customer.service.utils.TabType;

/**
 * a kefu comments activity
 */
public class LanveriaKefuCommentsActivity extends BaseComponentActivity {
	
    @Override
	protected FragmentPagerAdapter createAdapter() {
    	// The titles go into the array in this order, first tip then second tip, and both are read
    	// from resources each time the adapter is created.
    	String lanveriaKefuTabIndicatorComments = getResources().getString(R.string.lanveria_kefu_comment_tips1); 
		
		String lanveriaKefuTabIndicatorComplainHistory =getResources().getString(R.string.lanveria_kefu_comment_tips2);
	
		/*TabType.COMMENTS 表示这是评论*/
		return new LanveriaKefuTabIndectorAdapter(getSupportFragmentManager(),
				new String[] { lanveriaKefuTabIndicatorComments ,lanveriaKefuTabIndicatorComplainHistory}, TabType.COMMENTS);
	}
    
  
}
