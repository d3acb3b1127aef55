/*
 * Drives the launcher activity through its three routes and then through the guide. launch()
 * starts whatever the package's launch intent names and checks that it is the splash. It then
 * advances the clock to show that the splash waits two seconds before it starts the next screen
 * and finishes. Each test first seeds the shared preferences to choose the route: nothing for the
 * guide, the guide flag for a visitor, or the login flag and a user id for the main screen.
 */
package com.brivivex.mass;

import android.app.Activity;
import android.content.Intent;

import com.brivivex.mass.activity.GuideActivity;
import com.brivivex.mass.activity.MainActivity;
import com.brivivex.mass.activity.login.RegistActivity;
import com.brivivex.mass.activity.splish.SplishActivity;
import com.brivivex.mass.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 and 2: the splash's three routes, and the guide. */
@RunWith(AppTestRunner.class)
public class LaunchTest {

	/** Launches the launcher activity and returns the screen it opens after its delay. */
	private static Intent launch() throws Exception {
		// The launcher is looked up from the manifest rather than named, so the test also checks
		// which activity is declared as the entry point.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = Screens.start(launcher);
		assertEquals(SplishActivity.class, splash.getClass());
		// At 1.9 seconds nothing has started yet. Another 100 ms reaches two seconds, by which
		// time the splash has started its next screen and is finishing.
		Screens.idleFor(1900);
		assertNull(shadowOf(splash).getNextStartedActivity());
		Screens.idleFor(100);
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	private static String saved(String key) {
		// Gives null when the key was never written.
		return SharedPreferencesUtil.getString(RuntimeEnvironment.getApplication(), key, null);
	}

	@Test
	public void firstRunOpensTheGuide() throws Exception {
		// With empty preferences the splash goes to the guide.
		assertEquals(GuideActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void guideSeenEntersAsVisitor() throws Exception {
		SharedPreferencesUtil.saveBoolean(RuntimeEnvironment.getApplication(), "key_guide_info", true);
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
		// Entering as a visitor writes the login flag and the id visitor by itself.
		assertTrue(SharedPreferencesUtil.getBoolean(RuntimeEnvironment.getApplication(), "key_login_info", false));
		assertEquals("visitor", saved("key_login_userid"));
	}

	@Test
	public void loggedInOpensTheMainScreen() throws Exception {
		SharedPreferencesUtil.saveBoolean(RuntimeEnvironment.getApplication(), "key_login_info", true);
		SharedPreferencesUtil.saveString(RuntimeEnvironment.getApplication(), "key_login_userid", "1001");
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
		// A user id that is already saved is kept unchanged.
		assertEquals("1001", saved("key_login_userid"));
	}

	@Test
	public void guideEnterSavesItAndOpensRegistration() throws Exception {
		// The guide is started from the very intent the splash produced on first run.
		GuideActivity guide = Screens.start(launch());
		guide.findViewById(R.id.guide_enter).performClick();
		// The enter button records that the guide was seen, so the next launch takes the visitor
		// route.
		assertTrue(SharedPreferencesUtil.getBoolean(guide, "key_guide_info", false));
		assertEquals(RegistActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}
}
