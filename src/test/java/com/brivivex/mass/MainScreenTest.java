/*
 * Checks the main screen: its four radio tabs, the left drawer with its header and rows, and the
 * double Back exit. Screens.loginAs sets who is using the app before MainActivity starts. That
 * choice decides whether the header shows a profile loaded from the server or the
 * register-and-login entry, and whether drawer rows open screens or a dialog. The helpers read the
 * header name, click a drawer row by position and unpack a start-for-result, so each test reads as
 * a list of clicks and expected next screens.
 */
package com.brivivex.mass;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivivex.mass.activity.AboutOurActivity;
import com.brivivex.mass.activity.CollectActivity;
import com.brivivex.mass.activity.MainActivity;
import com.brivivex.mass.activity.SettingActivity;
import com.brivivex.mass.activity.ViewTicklingActivity;
import com.brivivex.mass.activity.login.LoginActivity;
import com.brivivex.mass.activity.mine.MineActivity;
import com.brivivex.mass.fragment.HealthManageFragment;
import com.brivivex.mass.fragment.NewConsultFragment;
import com.brivivex.mass.fragment.PopularScienceFragment;
import com.brivivex.mass.fragment.RoutineFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: the main screen's tabs, drawer and Back. */
public class MainScreenTest extends AppTest {

	private static TextView headerName(Activity main) {
		return (TextView) main.findViewById(R.id.leftdrawer_header_username);
	}

	private static void clickRow(Activity main, int position) {
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// No view and an id of 0 are passed, so only the position reaches the item listener.
		drawer.performItemClick(null, position, 0);
	}

	private static String nextForResult(Activity activity, int requestCode) {
		// Asserts that a screen was started for a result with the given request code.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		// Consuming the same intent from the plain started-activity queue as well keeps the two
		// queues in step for later checks.
		assertEquals(started.intent, shadowOf(activity).getNextStartedActivity());
		return started.intent.getComponent().getClassName();
	}

	@Test
	public void theRadioGroupShowsEachTabAndEachTitleButtonOpensTheDrawer() throws Exception {
		Screens.loginAs("1001", "13800000001");
		MainActivity main = Screens.start(MainActivity.class);
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.main_drawerlayout);
		// The four arrays are parallel. Index i gives the tab's radio button, the fragment it
		// shows, a list view inside that fragment and the label the button carries.
		int[] buttons = { R.id.tab_healthmanage, R.id.tab_newconsult, R.id.tab_popularscience, R.id.tab_routime };
		Class<?>[] fragments = { HealthManageFragment.class, NewConsultFragment.class, PopularScienceFragment.class,
				RoutineFragment.class };
		// The first two tabs share one list id.
		int[] lists = { R.id.schoolroom_listview, R.id.schoolroom_listview, R.id.popularscience_lv,
				R.id.afterstroke_listview };
		String[] labels = { "患教课堂", "专家访谈", "防治科普", "卒中之后" };
		for (int i = 0; i < 4; i++) {
			assertEquals(labels[i], ((RadioButton) main.findViewById(buttons[i])).getText().toString());
			((RadioButton) main.findViewById(buttons[i])).setChecked(true);
			Screens.idleFor(100);
			// Each fragment is found by a tag equal to its tab index, 0 to 3.
			assertEquals(fragments[i], main.getSupportFragmentManager().findFragmentByTag(String.valueOf(i)).getClass());
			View tab = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(i)).getView();
			assertNotNull(tab.findViewById(lists[i]));
			// Every tab fragment has its own menu button, and each one must open the drawer.
			tab.findViewById(R.id.fragment_menu).performClick();
			// Rendering for a second lets the drawer's slide finish before its state is read.
			Screens.render(main, 1000);
			assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
			// The drawer is closed again so that every tab starts from a closed drawer.
			drawer.closeDrawers();
			Screens.render(main, 1000);
			assertFalse(drawer.isDrawerVisible(Gravity.LEFT));
		}
	}

	@Test
	public void aLoggedInUsersHeaderShowsTheProfileAndTheCacheWhenTheServerIsDown() throws Exception {
		Screens.loginAs("1001", "13800000001");
		MainActivity main = Screens.start(MainActivity.class);
		// The name shows once the profile request has answered.
		Screens.await(() -> "王建国".equals(headerName(main).getText().toString()));
		assertEquals(View.GONE, main.findViewById(R.id.leftdrawer_header_registandlogin).getVisibility());
		main.findViewById(R.id.leftdrawer_header_cover_image).performClick();
		assertEquals(MineActivity.class.getName(), Screens.next(main));
		// Rows 1 to 4 each open a screen. Only the settings row is started for a result, with
		// request code 1.
		clickRow(main, 1);
		assertEquals(CollectActivity.class.getName(), Screens.next(main));
		clickRow(main, 2);
		assertEquals(ViewTicklingActivity.class.getName(), Screens.next(main));
		clickRow(main, 3);
		assertEquals(SettingActivity.class.getName(), nextForResult(main, 1));
		clickRow(main, 4);
		assertEquals(AboutOurActivity.class.getName(), Screens.next(main));

		// With the server stopped, a fresh main screen shows the network error toast but still
		// fills the name from what the first run stored.
		server.stop();
		MainActivity offline = Screens.start(MainActivity.class);
		Screens.awaitToast("网络连接失败，请检查网络。");
		assertEquals("王建国", headerName(offline).getText().toString());
	}

	@Test
	public void theHeaderShowsTheAvatarFromGetinfo() throws Exception {
		Screens.loginAs("1001", "13800000001");
		// A 30-pixel avatar is stored for the user beforehand, so the header picture can be
		// recognised by its width.
		Screens.uploadAvatar("1001", 30);
		MainActivity main = Screens.start(MainActivity.class);
		ImageView avatar = (ImageView) main.findViewById(R.id.leftdrawer_header_cover_image);
		Screens.await(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 30);
	}

	@Test
	public void aVisitorIsAskedToLogIn() throws Exception {
		// The visitor id with an empty phone makes the header show the register-and-login entry.
		Screens.loginAs("visitor", "");
		MainActivity main = Screens.start(MainActivity.class);
		Screens.settle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.leftdrawer_header_registandlogin).getVisibility());
		main.findViewById(R.id.leftdrawer_header_registandlogin).performClick();
		// Login is started with request code 2 from every place that asks for it.
		assertEquals(LoginActivity.class.getName(), nextForResult(main, 2));

		// For a visitor, the avatar opens a dialog instead of a screen, and the dialog's confirm
		// button leads to login.
		main.findViewById(R.id.leftdrawer_header_cover_image).performClick();
		assertNull(Screens.next(main));
		Screens.clickInDialog(R.id.dialog_user_ok);
		assertEquals(LoginActivity.class.getName(), nextForResult(main, 2));
		// Rows 1 and 2 also answer a visitor with a dialog instead of a screen. Its other button
		// is clicked before the next row is tried.
		for (int row = 1; row <= 2; row++) {
			clickRow(main, row);
			assertNull(Screens.next(main));
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			Screens.clickInDialog(R.id.dialog_user_findpassword);
		}
	}

	private static void pressBack(Activity activity) {
		// A full press, down then up, is sent as a hardware key would be.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backTwiceWithinTwoSecondsFinishes() throws Exception {
		MainActivity main = Screens.start(MainActivity.class);
		// The first Back only shows a hint toast, and a second press straight after it finishes
		// the activity.
		pressBack(main);
		assertEquals("再按一次返回键退出", Screens.toast());
		assertFalse(main.isFinishing());
		pressBack(main);
		assertTrue(main.isFinishing());
	}
}
