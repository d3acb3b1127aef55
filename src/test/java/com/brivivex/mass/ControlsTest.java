/*
 * Exercises three custom views, each placed alone in a bare Robolectric activity: the code
 * button's countdown after a click, the tab pager that ignores swipes but obeys setCurrentItem,
 * and the banner whose data is replaced after it has been running empty. Each test drives its view
 * by clicks, synthetic touch events or setData. Where the view changes on a timer, the test polls
 * with Screens.await instead of asserting at once.
 */
package com.brivivex.mass;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivivex.mass.model.PopularScienceData;
import com.brivivex.mass.view.BannerSlideView;
import com.brivivex.mass.view.TabViewPager;
import com.brivivex.mass.view.getCodeBtn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 24: the code button's countdown, the pager that only code turns, and the banner. */
@RunWith(AppTestRunner.class)
public class ControlsTest {

	@Test
	public void theCodeButtonCountsDownAndIsClickableAgainAtTheEnd() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		getCodeBtn button = new getCodeBtn(activity);
		activity.setContentView(button);
		// The click starts the countdown, so the button must turn unclickable and grey at once,
		// before any tick has passed.
		button.performClick();
		assertFalse(button.isClickable());
		assertEquals(Color.parseColor("#9E9E9E"), button.getCurrentTextColor());
		// Two separate waits show that the label really counts down, first at 59 and then at 55,
		// rather than jumping to its end.
		Screens.await(() -> "重获验证码(59)".equals(button.getText().toString()));
		Screens.await(() -> "重获验证码(55)".equals(button.getText().toString()));
		assertFalse(button.isClickable());
		// The 70 second limit covers the whole count from 59 to zero. At the end the number leaves
		// the label, the button is clickable again and the text turns red.
		Screens.await(() -> button.isClickable(), 70000);
		assertEquals("重获验证码", button.getText().toString());
		assertEquals(Color.parseColor("#FF0000"), button.getCurrentTextColor());
	}

	@Test
	public void theTabPagerTurnsOnlyThroughSetCurrentItem() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Built with a null AttributeSet, so the pager runs with no XML attributes.
		TabViewPager pager = new TabViewPager(activity, null);
		// A minimal adapter of three plain pages gives the pager somewhere it could move. Pages
		// are added to and removed from the container whenever the pager asks.
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = new View(container.getContext());
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		activity.setContentView(pager);
		// Lets the pager attach and lay out its first pages before any touch arrives.
		Screens.idleFor(100);
		long now = SystemClock.uptimeMillis();
		// A leftward drag from x 300 to x 20 over 300 ms, which would turn an ordinary ViewPager
		// to page 1.
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0));
		// x takes the values 260, 220 and so on down to 20. Each move is stamped 300 - x ms after
		// the down, so the last move lands at 280 ms.
		for (int x = 260; x >= 20; x -= 40) {
			pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 300 - x, MotionEvent.ACTION_MOVE, x, 100, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 20, 100, 0));
		Screens.idleFor(500);
		// The swipe is ignored, so the pager is still on its first page.
		assertEquals(0, pager.getCurrentItem());
		// Code can still jump two pages in one call.
		pager.setCurrentItem(2);
		assertEquals(2, pager.getCurrentItem());
		assertTrue(pager.getChildCount() > 0);
	}

	/**
	 * Builds one banner item per title with only the title filled. The inner class needs an
	 * enclosing PopularScienceData instance to be created.
	 */
	private static List<PopularScienceData.PopularScience> banners(String... titles) {
		List<PopularScienceData.PopularScience> list = new ArrayList<PopularScienceData.PopularScience>();
		for (String title : titles) {
			PopularScienceData.PopularScience science = new PopularScienceData().new PopularScience();
			science.title = title;
			list.add(science);
		}
		return list;
	}

	@Test
	public void aBannerFilledLateOrAgainShowsItsNewTitlesAndSlides() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BannerSlideView banner = new BannerSlideView(activity);
		activity.setContentView(banner);
		// The banner runs for 5.5 seconds with no data, so setData arrives late rather than right
		// after creation.
		Thread.sleep(5500);
		banner.setData(banners("A1", "A2"));
		// A second setData straight after the first must replace the items. The first title shown
		// is B1, not A1.
		banner.setData(banners("B1", "B2"));
		TextView title = (TextView) banner.findViewById(R.id.tv_title);
		assertEquals("B1", title.getText().toString());
		// Within six seconds the banner slides on to the second of the new titles.
		Screens.await(() -> "B2".equals(title.getText().toString()), 6000);
	}
}
