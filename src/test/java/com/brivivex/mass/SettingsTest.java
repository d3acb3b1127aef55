/*
 * Drives the feedback, settings and about screens the way a user would: it logs in through
 * Screens.loginAs and reads toasts, started screens and dialogs through Robolectric shadows. The
 * feedback test checks that bad input never reaches the server and that a good submission arrives
 * with member id, mail and text. The settings test checks where reset password leads for a member
 * and for a visitor. The logout test passes the settings screen's result back to MainActivity by
 * hand and checks what MainActivity does with it.
 */
package com.brivivex.mass;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivivex.mass.activity.AboutOurActivity;
import com.brivivex.mass.activity.MainActivity;
import com.brivivex.mass.activity.SettingActivity;
import com.brivivex.mass.activity.ViewTicklingActivity;
import com.brivivex.mass.activity.login.FindPasswordActivity;
import com.brivivex.mass.activity.login.LoginActivity;
import com.brivivex.mass.activity.login.RegistActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 17 to 19: feedback, settings, about. */
public class SettingsTest extends AppTest {

	@Test
	public void feedbackRefusesABadEmailAndEmptyTextThenIsSubmitted() throws Exception {
		Screens.loginAs("1001", "13800000001");
		ViewTicklingActivity feedback = Screens.start(ViewTicklingActivity.class);
		EditText email = (EditText) feedback.findViewById(R.id.viewtickling_email);
		EditText detail = (EditText) feedback.findViewById(R.id.viewtickling_tickling_text);
		email.setText("wang@mail");
		// The mail is checked before the text, so this mail with no dot after the @ draws the mail
		// toast even though the text is still empty.
		feedback.findViewById(R.id.title_submit).performClick();
		assertEquals("您输入的邮箱格式有错误，请检查。", Screens.toast());
		email.setText("wang@example.com");
		detail.setText("  ");
		feedback.findViewById(R.id.title_submit).performClick();
		assertEquals("请输入反馈信息", Screens.toast());
		// Neither refused submission may reach the server; server.advice() lists received feedback
		// in order, so index 0 below is the good one.
		assertTrue(server.advice().isEmpty());
		detail.setText("字太小，希望能调大。");
		feedback.findViewById(R.id.title_submit).performClick();
		Screens.awaitToast("您的反馈信息已提交，谢谢您的支持！");
		Map<String, String> advice = server.advice().get(0);
		assertEquals("1001", advice.get("memberid"));
		assertEquals("wang@example.com", advice.get("mail"));
		assertEquals("字太小，希望能调大。", advice.get("detail"));
		// From here every request gets text that is not JSON, so the submit fails. The dialog
		// shown last must also be closed on this failure path.
		answerAll("<html>");
		feedback.findViewById(R.id.title_submit).performClick();
		Screens.awaitToast("网络连接失败，请检查网络。");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void resetPasswordAndVersionCheck() throws Exception {
		Screens.loginAs("1001", "13800000001");
		SettingActivity settings = Screens.start(SettingActivity.class);
		settings.findViewById(R.id.setting_resetpassword_rl).performClick();
		assertEquals(FindPasswordActivity.class.getName(), Screens.next(settings));
		settings.findViewById(R.id.setting_versionupdate_rl).performClick();
		assertEquals("已是最新版本", Screens.toast());

		// For the visitor login, reset password starts no screen but shows a dialog. Its OK button
		// must open registration and finish settings.
		Screens.loginAs("visitor", "");
		SettingActivity visitor = Screens.start(SettingActivity.class);
		visitor.findViewById(R.id.setting_resetpassword_rl).performClick();
		assertEquals(null, Screens.next(visitor));
		Screens.clickInDialog(R.id.dialog_user_ok);
		assertEquals(RegistActivity.class.getName(), Screens.next(visitor));
		assertTrue(visitor.isFinishing());
	}

	@Test
	public void logoutTurnsTheLoginIntoAVisitorsAndOpensLogin() throws Exception {
		Screens.loginAs("1001", "13800000001");
		MainActivity main = Screens.start(MainActivity.class);
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 3, 0);
		// Item 3 of the drawer starts settings for a result. Robolectric records that start in
		// both the for-result list and the plain list, so the next line drains the plain one.
		// Screens.next then sees only what the result triggers.
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).getNextStartedActivity();
		SettingActivity settings = Screens.start(request.intent);
		settings.findViewById(R.id.setting_exit).performClick();
		assertTrue(settings.isFinishing());
		// The result code and intent that settings set on exit go to MainActivity as its activity
		// result. MainActivity must then open login, finish, and leave the user id as visitor.
		shadowOf(main).receiveResult(request.intent, shadowOf(settings).getResultCode(),
				shadowOf(settings).getResultIntent());
		assertEquals(LoginActivity.class.getName(), Screens.next(main));
		assertTrue(main.isFinishing());
		assertEquals("visitor", MassApplication.getInstenes().getUserId_2());
	}

	@Test
	public void aboutShowsTheAppsNameAndVersion() throws Exception {
		AboutOurActivity about = Screens.start(AboutOurActivity.class);
		// The name and version are read as the about screen shows them, so a changed version
		// string in the app breaks this test.
		assertEquals("卒中防治", ((TextView) about.findViewById(R.id.about_name)).getText().toString());
		assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
		about.findViewById(R.id.title_return).performClick();
		assertTrue(about.isFinishing());
	}
}
