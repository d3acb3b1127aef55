package com.brivivex.mass.fragment;

import android.content.Context;

import com.brivivex.mass.base.BasePager;
import com.brivivex.mass.pager.PopularSciencePager;

/**
 * 防治科普: the science articles.
 */
public class PopularScienceFragment extends TabPagerFragment {

	@Override
	protected String getTitle() {
		return "防治科普";
	}

	@Override
	protected BasePager createPager(Context context) {
		return new PopularSciencePager(context);
	}
}
