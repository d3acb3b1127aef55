/*
 * Exercises MainActivity's four tabs against the server: first pages, paging with a failed and
 * then retried page, pull to refresh, row and banner taps that open detail screens, the banner's
 * own turning, and the loading and retry screens when the server is down, refuses, answers junk or
 * sends no items. Every test logs in first. answerPages swaps the server for one on the same port
 * that serves only list pages, and stopPagesOnly shuts that one after each test. showTab,
 * pageThrough and clickBannerPage give the tab tests one shared flow: start and pick a tab, walk
 * its list through its states, then tap the banner.
 */
package com.brivivex.mass;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivivex.mass.activity.CourseDetailActivity;
import com.brivivex.mass.activity.MainActivity;
import com.brivivex.mass.activity.WebviewActivity;
import com.brivivex.mass.adapter.SchoolRoomAdapter;
import com.brivivex.mass.base.BasePager;
import com.brivivex.mass.model.CourseData;
import com.brivivex.mass.model.PopularScienceData;
import com.brivivex.mass.view.indicator.IconPageIndicator;
import com.brivivex.mass.view.refresh.RefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import publiccas.PublicCasServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8 to 11: the four tabs' lists, banners, paging and offline behaviour. */
public class TabsTest extends AppTest {
	/**
	 * The tabs whose list sits under a banner; the stroke tab is left out of the banner checks.
	 */
	private static final int[] BANNER_TABS = { R.id.tab_popularscience, R.id.tab_healthmanage, R.id.tab_newconsult };
	/**
	 * A reply with retCode 500 and an errMsg; checkCourseTab expects that message as the toast.
	 */
	private static final String REFUSED = "{\"retCode\":\"500\",\"data\":{\"errMsg\":\"服务器忙\"}}";
	/**
	 * A good reply holding one item, which answerPages returns for every list request.
	 */
	private static final String ONE_ITEM = "{\"retCode\":\"200\",\"data\":{\"list\":[{\"id\":\"1\"}]}}";
	private HttpServer pagesOnly; // see answerPages

	@Before
	public void logIn() {
		Screens.loginAs("1001", "13800000001");
	}

	@After
	public void stopPagesOnly() {
		if (pagesOnly != null) {
			pagesOnly.stop(0);
		}
	}

	/** Stops the stand-in; list pages get one item, the banners an HTTP error. */
	private void answerPages() throws IOException {
		// The usual server must stop first, or the new one could not bind the same port.
		server.stop();
		byte[] page = ONE_ITEM.getBytes(StandardCharsets.UTF_8);
		pagesOnly = HttpServer.create(new InetSocketAddress("127.0.0.1", PublicCasServer.PORT), 0);
		pagesOnly.createContext("/", exchange -> {
			// Only paths ending in queryPage get the page. Every other path, the banner's among
			// them, gets status 500 with no body, which sendResponseHeaders marks by the length
			// -1.
			byte[] body = exchange.getRequestURI().getPath().endsWith("queryPage") ? page : null;
			exchange.sendResponseHeaders(body == null ? 500 : 200, body == null ? -1 : body.length);
			exchange.getResponseBody().write(body == null ? new byte[0] : body);
			exchange.close();
		});
		pagesOnly.start();
	}

	private static MainActivity showTab(int button) throws Exception {
		MainActivity main = Screens.start(MainActivity.class);
		((RadioButton) main.findViewById(button)).setChecked(true);
		// Gives the work posted by the tab switch 100 ms of looper time to run.
		Screens.idleFor(100);
		return main;
	}

	private static void awaitRows(RefreshListView list, int count) {
		Screens.await(() -> Screens.rows(list) == count);
	}

	/** Loads, loads more (a page that failed is asked for again), refreshes (taps meanwhile open nothing). */
	private void pageThrough(RefreshListView list) {
		// First page: 10 rows. With the server stopped, a footer tap fails with a toast; after the
		// restart, one more tap brings 12 rows, so the missing page is loaded this time.
		awaitRows(list, 10);
		server.stop();
		Screens.loadMore(list);
		Screens.awaitToast("网络连接失败，请检查网络。");
		server.start();
		Screens.loadMore(list);
		awaitRows(list, 12);
		// The taps on rows 1 and 2 fall while the refresh is under way. Had either opened a
		// screen, its intent would come first from the callers' getNextStartedActivity, and their
		// checks on the opened item would fail. The refresh ends back at the first page's 10 rows.
		Screens.pull(list);
		list.performItemClick(null, 1, 0);
		list.performItemClick(null, 2, 0);
		awaitRows(list, 10);
	}

	private static Intent clickBannerPage(Activity main) {
		ViewPager banner = (ViewPager) main.findViewById(R.id.viewPager);
		// The banner must have 4 pages; tapping its first child should start the detail screen for
		// the item shown.
		assertEquals(4, banner.getAdapter().getCount());
		banner.getChildAt(0).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void scienceTabPagesItsListAndOpensArticlesFromItAndTheBanner() throws Exception {
		MainActivity main = showTab(R.id.tab_popularscience);
		RefreshListView list = (RefreshListView) main.findViewById(R.id.popularscience_lv);
		pageThrough(list);

		View row = list.getAdapter().getView(2, null, list);
		list.performItemClick(row, 2, 0);
		Intent article = shadowOf(main).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), article.getComponent().getClassName());
		// Type 1 marks a science article; the row's title must arrive inside the serialised
		// science object.
		assertEquals("1", article.getStringExtra("type"));
		assertEquals(((TextView) row.findViewById(R.id.item_popularscience_title)).getText(),
				((PopularScienceData.PopularScience) article.getSerializableExtra("science")).title);

		TextView bannerTitle = (TextView) main.findViewById(R.id.tv_title);
		Intent top = clickBannerPage(main);
		PopularScienceData.PopularScience science = (PopularScienceData.PopularScience) top.getSerializableExtra("science");
		assertEquals("1", top.getStringExtra("type"));
		assertEquals(bannerTitle.getText().toString(), science.title);
		// The banner's article must have a view count on the server at least as high as each of
		// these ids, so the banner leads with the most viewed of them.
		for (String id : new String[] { "101", "102", "103", "104", "106" }) {
			assertTrue(server.viewed("wiki", science.id) >= server.viewed("wiki", id));
		}
	}

	@Test
	public void theBannerTurnsByItselfAndItsIndicatorFollows() throws Exception {
		MainActivity main = showTab(R.id.tab_popularscience);
		// The banner views are found only once they exist, so the test waits for the pager before
		// reading it.
		Screens.await(() -> main.findViewById(R.id.viewPager) != null);
		ViewPager banner = (ViewPager) main.findViewById(R.id.viewPager);
		IconPageIndicator indicator = (IconPageIndicator) main.findViewById(R.id.indicator);
		assertTrue(indicator.getChildAt(0).isSelected());
		// With no touch at all, the pager must turn to page 1, and the indicator's selection must
		// move from icon 0 to icon 1.
		Screens.await(() -> banner.getCurrentItem() == 1);
		assertTrue(indicator.getChildAt(1).isSelected());
		assertEquals(false, indicator.getChildAt(0).isSelected());
	}

	private void checkCourseTab(int button, String type) throws Exception {
		MainActivity main = showTab(button);
		RefreshListView list = (RefreshListView) main.findViewById(R.id.schoolroom_listview);
		pageThrough(list);
		SchoolRoomAdapter adapter = (SchoolRoomAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Courses are cells of a grid inside a list row, so the tap goes to the adapter's grid,
		// not to the list.
		adapter.getmGv().performItemClick(null, 1, 0);
		Intent course = shadowOf(main).getNextStartedActivity();
		assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
		// collect_type is 2 for the course tab and 3 for the interview tab, as the two tests pass
		// it in.
		assertEquals(type, course.getStringExtra("collect_type"));
		Intent top = clickBannerPage(main);
		assertEquals(CourseDetailActivity.class.getName(), top.getComponent().getClassName());
		assertEquals(type, top.getStringExtra("collect_type"));
		assertEquals(((TextView) main.findViewById(R.id.tv_title)).getText().toString(),
				((CourseData.Course) top.getSerializableExtra("course")).title);
		// From here every reply is the refusal, so each footer tap must show its errMsg as the
		// toast.
		answerAll(REFUSED);
		for (int tap = 0; tap < 2; tap++) { // a refused page leaves the footer ready for another tap
			Screens.loadMore(list);
			Screens.awaitToast("服务器忙");
		}
	}

	@Test
	public void courseTabPagesItsGridAndOpensCourses() throws Exception {
		checkCourseTab(R.id.tab_healthmanage, "2");
	}

	@Test
	public void interviewTabPagesItsGridAndOpensInterviews() throws Exception {
		checkCourseTab(R.id.tab_newconsult, "3");
	}

	@Test
	public void strokeTabPagesItsListAndOpensStories() throws Exception {
		MainActivity main = showTab(R.id.tab_routime);
		RefreshListView list = (RefreshListView) main.findViewById(R.id.afterstroke_listview);
		pageThrough(list);
		View row = list.getAdapter().getView(1, null, list);
		list.performItemClick(row, 1, 0);
		Intent story = shadowOf(main).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), story.getComponent().getClassName());
		// Type 4 marks a stroke story, opened in the same WebviewActivity as science articles.
		assertEquals("4", story.getStringExtra("type"));
		assertEquals(((TextView) row.findViewById(R.id.afterstroke_title)).getText(),
				((PopularScienceData.PopularScience) story.getSerializableExtra("science")).title);
	}

	@Test
	public void withTheServerDownEachTabShowsItsCacheOrTheRetryScreen() throws Exception {
		int[] buttons = { R.id.tab_popularscience, R.id.tab_healthmanage, R.id.tab_newconsult, R.id.tab_routime };
		// Both course tabs show their courses in a list with the same id.
		int[] lists = { R.id.popularscience_lv, R.id.schoolroom_listview, R.id.schoolroom_listview,
				R.id.afterstroke_listview };
		for (int i = 0; i < buttons.length; i++) {
			// First pass, offline: the retry screen must show and the loading screen must be gone.
			// A pull there with the server still down must change nothing, and after the restart
			// the retry button must load 10 rows and hide the retry screen.
			server.stop();
			MainActivity offline = showTab(buttons[i]);
			View fail = offline.findViewById(R.id.loading_fail);
			Screens.await(() -> fail.getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, offline.findViewById(R.id.loading_layout).getVisibility());
			RefreshListView list = (RefreshListView) offline.findViewById(lists[i]);
			Screens.pull(list); // on the retry screen, the server still down
			// Lets the failed pull's answer arrive before the server is back, so it cannot succeed
			// by accident.
			Screens.settle();
			server.start();
			offline.findViewById(R.id.loading_btn).performClick();
			awaitRows(list, 10);
			assertEquals(View.GONE, fail.getVisibility());

			// Second pass: the first page was loaded once, so a new MainActivity with the server
			// down shows the failure toast yet still fills 10 rows from what it kept.
			server.stop();
			MainActivity cached = showTab(buttons[i]);
			Screens.awaitToast("网络连接失败，请检查网络。");
			awaitRows((RefreshListView) cached.findViewById(lists[i]), 10);
			server.start();
		}
	}

	@Test
	public void whenTheBannerFailsTheRetryScreenShowsAndAPullOrItsButtonReloads() throws Exception {
		int[] lists = { R.id.popularscience_lv, R.id.schoolroom_listview, R.id.schoolroom_listview };
		for (int i = 0; i < BANNER_TABS.length; i++) {
			// Lists load here but the banner fails, and that failure alone must bring up the retry
			// screen.
			answerPages();
			MainActivity main = showTab(BANNER_TABS[i]);
			View fail = main.findViewById(R.id.loading_fail);
			Screens.await(() -> fail.getVisibility() == View.VISIBLE);
			RefreshListView list = (RefreshListView) main.findViewById(lists[i]);
			Screens.pull(list);
			Screens.settle();
			// The field is cleared so that stopPagesOnly does not stop this server again after the
			// test, and the usual server can bind the freed port.
			pagesOnly.stop(0);
			pagesOnly = null;
			server.start();
			main.findViewById(R.id.loading_btn).performClick();
			awaitRows(list, 10);
		}
	}

	/** Each tab with a banner leaves its loading screen; the retry screen then has this visibility. */
	private static void checkFirstPage(int fail) throws Exception {
		// All three kinds of answer must end the loading screen; they differ only in whether the
		// retry screen stays visible.
		for (int button : BANNER_TABS) {
			MainActivity main = showTab(button);
			Screens.await(() -> main.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
			assertEquals(fail, main.findViewById(R.id.loading_fail).getVisibility());
		}
	}

	@Test
	public void aRefusedFirstPageShowsTheRetryScreen() throws Exception {
		answerAll(REFUSED);
		checkFirstPage(View.VISIBLE);
	}

	@Test
	public void anUnreadableFirstPageShowsTheRetryScreen() throws Exception {
		answerAll("<html>");
		checkFirstPage(View.VISIBLE);
	}

	@Test
	public void anEmptyFirstPageAndBannerShowAnEmptyList() throws Exception {
		// An empty list counts as a good answer: no rows, and the retry screen stays hidden.
		answerAll("{\"retCode\":\"200\",\"data\":{\"list\":[]}}");
		checkFirstPage(View.GONE);
	}

	@Test
	public void aPagerHasItsOwnViewsInjected() {
		// Nothing is asserted: the test fails only if building the pager throws, as initView would
		// if it ran with retry still unset.
		new BasePager(RuntimeEnvironment.getApplication()) {
			@ViewInject(R.id.loading_btn)
			private Button retry;

			@Override
			protected View getView() {
				return View.inflate(mContext, R.layout.include_loading, null);
			}

			@Override
			protected void initView() {
				retry.setText(R.string.loading_retry);
			}

			@Override
			protected void initListener() {
			}

			@Override
			public void initData() {
			}
		};
	}
}
