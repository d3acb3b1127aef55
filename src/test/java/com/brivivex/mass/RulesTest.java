/*
 * Checks the input rules and shared helpers without any server: UserUtil's phone and email checks,
 * the order in which UserUtil.userInfo reports form faults as toasts, when RefreshListView calls
 * its listener, and that ThreadManage's pools reuse their threads. Each test builds what it needs
 * itself. The list test drives the view with raw touch events and with Screens' pull and loadMore
 * helpers, then compares the recorded listener calls.
 */
package com.brivivex.mass;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import com.brivivex.mass.manager.ThreadManage;
import com.brivivex.mass.utils.UserUtil;
import com.brivivex.mass.view.refresh.RefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the account forms, the lists and the background work rest on. */
@RunWith(AppTestRunner.class)
public class RulesTest {

	@Test
	public void phoneAndEmailRules() {
		assertTrue(UserUtil.validateNumber("13912345678"));
		// The rejected numbers are one digit short, one digit too many, led by 2, holding a
		// letter, and led by 12. So a number passes only with 11 digits, a leading 1 and an
		// accepted second digit (3 passes, 2 does not).
		for (String bad : new String[] { "1391234567", "139123456789", "23912345678", "1391234567a", "12912345678" }) {
			assertFalse(bad, UserUtil.validateNumber(bad));
		}
		assertTrue(UserUtil.checkEmail("li.ming@example.com.cn"));
		for (String bad : new String[] { "", "li.ming", "li@ming", "li ming@example.com", "@example.com" }) {
			assertFalse(bad, UserUtil.checkEmail(bad));
		}
	}

	@Test
	public void theAccountFormToastsItsFirstFault() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Each row holds phone, code, password, repeat and the expected toast. Each row fixes one
		// more of the earlier faults, which pins the order of the checks: empty phone, bad phone,
		// empty code, empty password, then passwords that differ.
		String[][] cases = { { "", "", "", "", "手机号不能为空" }, { "139", "1", "a", "a", "请输入正确的手机号" },
				{ "13912345678", "", "a", "b", "验证码不能为空" }, { "13912345678", "1", "", "", "密码不能为空" },
				{ "13912345678", "1", "a", "b", "两次输入的密码不一致" } };
		for (String[] c : cases) {
			assertFalse(UserUtil.userInfo(activity, c[0], c[1], c[2], c[3]));
			// Screens.toast reads only the latest toast, so each failing call must raise its own
			// toast for its row to pass.
			assertEquals(c[4], Screens.toast());
		}
		assertTrue(UserUtil.userInfo(activity, "13912345678", "1", "a", "a"));
	}

	@Test
	public void aShortPullOrABusyFooterStartsNothing() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RefreshListView list = new RefreshListView(activity);
		List<String> calls = new ArrayList<String>();
		list.setListViewRefreshListener(new RefreshListView.ListViewRefreshListener() {
			@Override
			public void onRefresh() {
				calls.add("refresh");
			}

			@Override
			public void onLoadMore() {
				calls.add("more");
			}
		});
		list.setPullLoadEnable(true);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a" }));
		activity.setContentView(list);
		Screens.idleFor(100);
		long now = SystemClock.uptimeMillis();
		// This drag covers only 60 pixels (y 20 to 80), too short to start a refresh, whereas
		// Screens.pull drags 400 pixels (20 to 420).
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 20, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, 80, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 80, 0));
		assertTrue(calls.isEmpty());
		Screens.pull(list);
		// A second pull while the first refresh is still under way must not call onRefresh again,
		// so one entry is recorded.
		Screens.pull(list);
		assertEquals("[refresh]", calls.toString());
		list.stopRefresh();
		// After stopRefresh a pull refreshes again; of the two footer taps, the second falls while
		// loading is under way and adds nothing.
		Screens.pull(list);
		Screens.loadMore(list);
		Screens.loadMore(list);
		assertEquals("[refresh, refresh, more]", calls.toString());
		list.stopLoadMore();
		Screens.loadMore(list);
		assertEquals("[refresh, refresh, more, more]", calls.toString());
		list.setPullLoadEnable(false);
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void theFixedAndScheduledPoolsKeepTheirThreadsAcrossCalls() throws Exception {
		CountDownLatch done = new CountDownLatch(20);
		int before = Thread.activeCount();
		for (int i = 0; i < 10; i++) {
			ThreadManage.ThreadFixedPool(done::countDown);
			ThreadManage.ThreadScheduledPool(done::countDown);
		}
		// Twenty submissions may add at most 8 threads, so the pools reuse their threads; the
		// latch then shows that all 20 tasks ran within 10 s.
		assertTrue(Thread.activeCount() - before <= 8);
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}
}
