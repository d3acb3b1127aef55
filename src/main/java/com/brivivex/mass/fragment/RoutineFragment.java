package com.brivivex.mass.fragment;

import android.content.Context;

import com.brivivex.mass.base.BasePager;
import com.brivivex.mass.pager.AfterStrokePager;

/**
 * 卒中之后: the after-stroke stories.
 */
public class RoutineFragment extends TabPagerFragment {

	@Override
	protected String getTitle() {
		return "卒中之后";
	}

	@Override
	protected BasePager createPager(Context context) {
		return new AfterStrokePager(context);
	}
}
