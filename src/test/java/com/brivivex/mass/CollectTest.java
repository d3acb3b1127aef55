/*
 * Robolectric tests of the collections menu and of each category's favourites list, run as user
 * 1003, who is logged in before each test. Favourites are collected through the app's own
 * requests. The lists are then checked by their row counts across pull, load-more, a failed load
 * and removal; a page holds 10 rows.
 */
package com.brivivex.mass;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import com.brivivex.mass.activity.CollectActivity;
import com.brivivex.mass.activity.CourseDetailActivity;
import com.brivivex.mass.activity.WebviewActivity;
import com.brivivex.mass.activity.collect.CollectScienceActivity;
import com.brivivex.mass.adapter.SchoolRoomAdapter;
import com.brivivex.mass.manager.HttpManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.brivivex.mass.view.refresh.RefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 15 and 16: the collections menu and each category's favourites. */
public class CollectTest extends AppTest {

	@Before
	public void logIn() {
		Screens.loginAs("1003", "13800000003");
	}

	@Test
	public void theMenuOpensEachCategory() throws Exception {
		CollectActivity collect = Screens.start(CollectActivity.class);
		int[] rows = { R.id.collect_science_rl, R.id.collect_schoolroom_rl, R.id.collect_interview_rl,
				R.id.collect_stroke_rl };
		// Menu row i opens the favourites screen with collect_type i + 1.
		for (int i = 0; i < rows.length; i++) {
			collect.findViewById(rows[i]).performClick();
			Intent opened = shadowOf(collect).getNextStartedActivity();
			assertEquals(CollectScienceActivity.class.getName(), opened.getComponent().getClassName());
			assertEquals(String.valueOf(i + 1), opened.getStringExtra("collect_type"));
		}
	}

	/** Collects all twelve items of a kind for the user, through the app's requests. */
	private static void collectAll(String category, int firstId) {
		// Only successful answers are counted, so the wait ends when all 12 requests have
		// succeeded.
		AtomicInteger answered = new AtomicInteger();
		// The ids run from firstId to firstId + 11, for example 101 to 112.
		for (int id = firstId; id < firstId + 12; id++) {
			HttpManager.collectScience("1003", String.valueOf(id), category, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					answered.incrementAndGet();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
		}
		Screens.await(() -> answered.get() == 12);
	}

	@Test
	public void eachCategoryPagesOpensAndRemovesItsFavourites() throws Exception {
		String[] openedBy = { WebviewActivity.class.getName(), CourseDetailActivity.class.getName(),
				CourseDetailActivity.class.getName(), WebviewActivity.class.getName() };
		// These are the first item ids for categories 1 to 4, in that order.
		int[] firstIds = { 101, 301, 401, 201 };
		for (int category = 1; category <= 4; category++) {
			String type = String.valueOf(category);
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectScienceActivity.class)
					.putExtra("collect_type", type);
			// Nothing collected yet: a pull shows what was collected since; a failed load-more is
			// asked again.
			RefreshListView pulled = (RefreshListView) Screens.start(intent).findViewById(R.id.mycollect_listview);
			// The test waits for the first load's dialog to close, so that the first load finds
			// nothing collected.
			Screens.await(() -> !ShadowDialog.getLatestDialog().isShowing());
			collectAll(type, firstIds[category - 1]);
			Screens.pull(pulled);
			// A pull shows the first page: 10 of the 12 favourites.
			Screens.await(() -> Screens.rows(pulled) == 10);
			// With the server down, the load-more fails. After a restart, a second load-more must
			// fetch the remaining 2.
			server.stop();
			Screens.loadMore(pulled);
			Screens.settle();
			server.start();
			Screens.loadMore(pulled);
			Screens.await(() -> Screens.rows(pulled) == 12);

			CollectScienceActivity collect = Screens.start(intent);
			RefreshListView list = (RefreshListView) collect.findViewById(R.id.mycollect_listview);
			// On a new screen, load-more brings the count to 12, and a pull resets it to 10.
			Screens.await(() -> Screens.rows(list) == 10);
			Screens.loadMore(list);
			Screens.await(() -> Screens.rows(list) == 12);
			Screens.pull(list);
			Screens.await(() -> Screens.rows(list) == 10);

			// Categories 2 and 3 show items in a grid inside the adapter, clicked at 0. The others
			// use the list itself, where position 1 is the first item after the header.
			boolean grid = category == 2 || category == 3;
			AdapterView<?> items = grid ? ((SchoolRoomAdapter) ((HeaderViewListAdapter) list.getAdapter())
					.getWrappedAdapter()).getmGv() : list;
			int first = grid ? 0 : 1;
			items.performItemClick(null, first, 0);
			Intent opened = shadowOf(collect).getNextStartedActivity();
			assertEquals(openedBy[category - 1], opened.getComponent().getClassName());

			// The first favourite on the server is the item at the first shown position, which the
			// long click removes.
			String newest = server.favourites("1003", type).get(0);
			items.getOnItemLongClickListener().onItemLongClick(items, null, first, 0);
			Screens.clickInDialog(R.id.dialog_user_ok);
			Screens.awaitToast("取消收藏成功");
			assertFalse(server.favourites("1003", type).contains(newest));
			assertEquals(11, server.favourites("1003", type).size());
			// After the removal, 9 of the 10 shown rows remain and 11 favourites are left, so a
			// load-more brings the list back to 10 rows.
			assertEquals(9, Screens.rows(list));
			Screens.loadMore(list);
			Screens.await(() -> Screens.rows(list) == 10);
		}
	}
}
