package com.brivivex.mass.fragment;

import android.content.Context;

import com.brivivex.mass.base.BasePager;
import com.brivivex.mass.pager.InterViewPager;

/**
 * 专家访谈: the interviews.
 */
public class NewConsultFragment extends TabPagerFragment {

	@Override
	protected String getTitle() {
		return "专家访谈";
	}

	@Override
	protected BasePager createPager(Context context) {
		return new InterViewPager(context);
	}
}
