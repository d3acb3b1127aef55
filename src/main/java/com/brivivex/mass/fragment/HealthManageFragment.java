package com.brivivex.mass.fragment;

import android.content.Context;

import com.brivivex.mass.base.BasePager;
import com.brivivex.mass.pager.patientEducationSchoolRoomPager;

/**
 * 患教课堂: the courses.
 */
public class HealthManageFragment extends TabPagerFragment {

	@Override
	protected String getTitle() {
		return "患教课堂";
	}

	@Override
	protected BasePager createPager(Context context) {
		return new patientEducationSchoolRoomPager(context);
	}
}
