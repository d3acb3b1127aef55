/*
 * A ViewPager whose touch handling depends on result. That flag starts false and nothing here
 * changes it, so both touch methods return false. The pager then neither intercepts its children's
 * touches nor consumes swipes, and pages change only through code.
 */
package com.brivivex.mass.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TabViewPager extends ViewPager {
	private boolean isSlipping = true;
	private Context context;
	int heightPixels;
	private boolean result = false;// 进行判断是否可以左右滑动(true为可左右滑动)

	public TabViewPager(Context context, int heightPixels) {
		super(context);
	}

	public TabViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!result) {
			return false;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!result) {
			return false;
		}
		return super.onTouchEvent(event);
	}

	public void setSlipping(boolean isSlipping) {
		this.isSlipping = isSlipping;
	}

	@Override
	public void setOffscreenPageLimit(int limit) {
		super.setOffscreenPageLimit(limit);
	}

}
