/*
 * Tabbed complaint screen: createAdapter passes two titles from string resources, complaint then
 * complaint history, with TabType.COMPLAIN to the same adapter class the comments screen uses.
 */
package com.lanveria.customer.service.complain;

import android.support.v4.app.FragmentPagerAdapter;

import com.lanveria.scmj.R;
import com.lanveria.customer.service.activity.BaseComponentActivity;
import com.lanveria.customer.service.adapter.LanveriaKefuTabIndectorAdapter;
import com.lanveria.customer.service.utils.TabType;

/**
 * a kefu complain activity
 */
public class LanveriaKefuComlainActivity extends BaseComponentActivity {
	
    @Override
	protected FragmentPagerAdapter createAdapter() { 
    	String lanveriaKefuTabIndicatorComplain =getResources().getString(R.string.lanveria_kefu_complain); 
    	String lanveriaKefuTabIndicatorComplainHistory =getResources().getString(R.string.lanveria_kefu_complain_history);  
		return new LanveriaKefuTabIndectorAdapter(getSupportFragmentManager(),
  				new String[] {lanveriaKefuTabIndicatorComplain,lanveriaKefuTabIndicatorComplainHistory}, TabType.COMPLAIN);
	}

  
}
