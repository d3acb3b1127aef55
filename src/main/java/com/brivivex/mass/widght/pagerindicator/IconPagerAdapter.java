package com.brivivex.mass.widght.pagerindicator;

/**
 * A pager adapter whose pages each have an indicator icon.
 */
public interface IconPagerAdapter {

	int getIconResId(int index);

	int getCount();
}
