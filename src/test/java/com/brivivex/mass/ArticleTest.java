/*
 * Robolectric tests that open articles, courses and interviews the way the app does, either from a
 * main-screen tab list or by id as a push would. Each test then checks the title, the loaded URL
 * or video, the view count the test server records, sharing, and collecting. Collecting uses user
 * 1003, and a visitor gets a login hint instead. Helpers return the intent a screen would start,
 * so each test can inspect it before starting it.
 */
package com.brivivex.mass;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.brivivex.mass.activity.CourseDetailActivity;
import com.brivivex.mass.activity.MainActivity;
import com.brivivex.mass.activity.WebviewActivity;
import com.brivivex.mass.activity.login.LoginActivity;
import com.brivivex.mass.adapter.SchoolRoomAdapter;
import com.brivivex.mass.manager.IntentManager;
import com.brivivex.mass.model.CourseData;
import com.brivivex.mass.model.PopularScienceData;
import com.brivivex.mass.view.refresh.RefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12 to 14: an article from a list, an article by id, a course or interview. */
public class ArticleTest extends AppTest {

	/** Opens the first item of a tab's list as the app does, and returns the screen it starts. */
	private static Intent openFromTab(int button, int list) throws Exception {
		MainActivity main = Screens.start(MainActivity.class);
		((RadioButton) main.findViewById(button)).setChecked(true);
		Screens.idleFor(100);
		RefreshListView lv = (RefreshListView) main.findViewById(list);
		// The adapter is a HeaderViewListAdapter because RefreshListView adds a header. The wait
		// lasts until the real adapter inside it exists.
		Screens.await(() -> lv.getAdapter() != null && ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() != null);
		if (button == R.id.tab_popularscience) {
			// The popular-science list is clicked at position 2, counting the header row at
			// position 0.
			lv.performItemClick(null, 2, 0);
		} else {
			SchoolRoomAdapter adapter = (SchoolRoomAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
			// The other tabs show items in a grid inside the adapter's row. Building row 0 creates
			// that grid so it can be clicked at 0.
			adapter.getView(0, null, lv);
			adapter.getmGv().performItemClick(null, 0, 0);
		}
		// The intent is returned, not started, so callers can read its extras first.
		return shadowOf(main).getNextStartedActivity();
	}

	private static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.title_text)).getText().toString();
	}

	/** Shares through a chooser whose text holds the link. */
	private static void assertShared(Activity activity, String url) {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// Sharing goes through a chooser that wraps the SEND intent in EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(url));
	}

	/** Collects twice: the confirm's left button adds it, the second time the server refuses. */
	private void assertCollects(Activity activity, int button, String category, String id) {
		// The first collect must succeed and the second must report that the item is already
		// collected. The id then heads user 1003's favourites for the category.
		for (String toast : new String[] { "收藏成功", "您已经收藏过此内容" }) {
			activity.findViewById(button).performClick();
			Screens.clickInDialog(R.id.dialog_user_findpassword);
			Screens.awaitToast(toast);
		}
		assertEquals(id, server.favourites("1003", category).get(0));
	}

	/** A visitor gets the login hint, whose login button opens LoginActivity for a result. */
	private static void assertVisitorHint(Activity activity, int button) {
		activity.findViewById(button).performClick();
		assertEquals("请先登录后在收藏", Screens.toast());
		Screens.clickInDialog(R.id.dialog_user_ok);
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// Login is opened for a result with request code 2.
		assertEquals(2, login.requestCode);
	}

	@Test
	public void anArticleShowsLoadsRecordsSharesAndCollects() throws Exception {
		Screens.loginAs("1003", "13800000003");
		Intent intent = openFromTab(R.id.tab_popularscience, R.id.popularscience_lv);
		PopularScienceData.PopularScience science = (PopularScienceData.PopularScience) intent.getSerializableExtra("science");
		// The view count is read before opening, and the screen must raise it by exactly 1.
		int viewed = server.viewed("wiki", science.id);
		WebviewActivity article = Screens.start(intent);
		assertEquals(science.title, title(article));
		assertEquals(science.url, shadowOf((android.webkit.WebView) article.findViewById(R.id.webview_web)).getLastLoadedUrl());
		Screens.await(() -> server.viewed("wiki", science.id) == viewed + 1);

		View share = article.findViewById(R.id.webview_share);
		View menu = article.findViewById(R.id.webview_function_menu);
		// The menu toggles share and collect: the first click shows both, the second hides them.
		// The test idles 400 ms after each click.
		menu.performClick();
		Screens.idleFor(400);
		assertEquals(View.VISIBLE, share.getVisibility());
		assertEquals(View.VISIBLE, article.findViewById(R.id.webview_collect).getVisibility());
		menu.performClick();
		Screens.idleFor(400);
		assertEquals(View.GONE, share.getVisibility());
		assertEquals(View.GONE, article.findViewById(R.id.webview_collect).getVisibility());

		share.performClick();
		assertShared(article, science.url);
		assertCollects(article, R.id.webview_collect, "1", science.id);
		// The title must still show when the intent lacks the "type" extra.
		intent.removeExtra("type");
		assertEquals(science.title, title(Screens.start(intent)));
	}

	@Test
	public void aVisitorIsAskedToLogInBeforeCollecting() throws Exception {
		Screens.loginAs("visitor", "");
		WebviewActivity article = Screens.start(openFromTab(R.id.tab_popularscience, R.id.popularscience_lv));
		assertVisitorHint(article, R.id.webview_collect);
		CourseDetailActivity course = Screens.start(openFromTab(R.id.tab_healthmanage, R.id.schoolroom_listview));
		assertVisitorHint(course, R.id.coursedetail_collect);
	}

	/** Opens an item by id from the main screen as a push does. */
	private static ActivityController<WebviewActivity> byId(String id, String type) throws Exception {
		MainActivity main = Screens.start(MainActivity.class);
		IntentManager.startPushWebviewActivityy(main, id, type);
		return Robolectric.buildActivity(WebviewActivity.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	private static android.webkit.WebView web(Activity activity) {
		return (android.webkit.WebView) activity.findViewById(R.id.webview_web);
	}

	@Test
	public void anArticleByIdIsFetchedAndLeavingItOpensTheMainScreen() throws Exception {
		Screens.loginAs("1003", "13800000003");
		// Each pair is { type, id }: type 1 with id 105, and type 4 with id 203. The loaded URL
		// must end in "/id".
		String[][] cases = { { "1", "105" }, { "4", "203" } };
		for (String[] c : cases) {
			ActivityController<WebviewActivity> controller = byId(c[1], c[0]);
			WebviewActivity article = controller.get();
			Screens.await(() -> !title(article).isEmpty());
			assertTrue(shadowOf(web(article)).getLastLoadedUrl().endsWith("/" + c[1]));
			article.findViewById(R.id.title_return).performClick();
			assertTrue(article.isFinishing());
			// The main screen is expected as the next activity once the screen is torn down after
			// the return button.
			controller.pause().stop().destroy();
			assertEquals(MainActivity.class.getName(), Screens.next(article));
		}
		// A rotation opens nothing; Back after following a link in the page opens the main screen.
		ActivityController<WebviewActivity> turned = byId("105", "1");
		// Recreating the activity, as on rotation, must start nothing.
		turned.recreate();
		assertNull(Screens.next(turned.get()));
		Screens.await(() -> !title(turned.get()).isEmpty());
		// Here the WebView reports it can go back, yet Back still ends with the main screen
		// opening.
		shadowOf(web(turned.get())).setCanGoBack(true);
		turned.get().onBackPressed();
		turned.pause().stop().destroy();
		assertEquals(MainActivity.class.getName(), Screens.next(turned.get()));

		// An unknown id shows the not-found toast, and share then starts nothing.
		WebviewActivity missing = byId("999", "1").get();
		Screens.awaitToast("内容不存在");
		missing.findViewById(R.id.webview_share).performClick();
		assertNull(Screens.next(missing));
	}

	@Test
	public void aCourseAndAnInterviewShowTheirTextPlayTheirVideoAndCollect() throws Exception {
		Screens.loginAs("1003", "13800000003");
		// Each case is { collect_type, the server's view kind, tab id }. The tab id is stored as a
		// string and parsed back into a number.
		String[][] cases = { { "2", "course", String.valueOf(R.id.tab_healthmanage) },
				{ "3", "interview", String.valueOf(R.id.tab_newconsult) } };
		for (String[] c : cases) {
			Intent intent = openFromTab(Integer.parseInt(c[2]), R.id.schoolroom_listview);
			assertEquals(c[0], intent.getStringExtra("collect_type"));
			CourseData.Course course = (CourseData.Course) intent.getSerializableExtra("course");
			int viewed = server.viewed(c[1], course.id);
			CourseDetailActivity detail = Screens.start(intent);
			for (int[] view : new int[][] { { R.id.coursedetail_title }, { R.id.coursedetail_author },
					{ R.id.coursedetail_time }, { R.id.coursedetail_description } }) {
				// The title, author, time and description must all be non-empty.
				assertFalse(((TextView) detail.findViewById(view[0])).getText().toString().isEmpty());
			}
			assertEquals(course.title, ((TextView) detail.findViewById(R.id.coursedetail_title)).getText().toString());
			assertEquals(course.author, ((TextView) detail.findViewById(R.id.coursedetail_author)).getText().toString());
			ShadowVideoView video = shadowOf((VideoView) detail.findViewById(R.id.coursedetail_video));
			assertEquals(course.video, video.getVideoURIString());
			// The video must already have been started.
			assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
			Screens.await(() -> server.viewed(c[1], course.id) == viewed + 1);
			detail.findViewById(R.id.coursedetail_share).performClick();
			assertShared(detail, course.sharedurl);
			assertCollects(detail, R.id.coursedetail_collect, c[0], course.id);
		}
	}
}
