/*
 * Robolectric tests that drive the register, visitor-entry, login and find-password screens by
 * typing into fields and clicking buttons. After each action they check the toast, the next
 * started activity, the records the test server keeps, or the user id the application holds. The
 * server is reset before each test (see AppTest), so the seeded accounts hold: 13800000001 with
 * password 123456 (user 1001) and 13800000002 with password 654321 (user 1002).
 */
package com.brivivex.mass;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.brivivex.mass.activity.MainActivity;
import com.brivivex.mass.activity.login.FindPasswordActivity;
import com.brivivex.mass.activity.login.LoginActivity;
import com.brivivex.mass.activity.login.RegistActivity;
import com.brivivex.mass.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 to 6: register, visitor entry, login, find password, through the server stand-in. */
public class AccountTest extends AppTest {

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Fills the form and taps register. */
	private static void register(Activity activity, String phone, String code, String pwd, String affirm) {
		// All four fields are overwritten on every call, so nothing typed by an earlier call
		// carries over.
		type(activity, R.id.regist_phone, phone);
		type(activity, R.id.regist_phonecode, code);
		type(activity, R.id.regist_password, pwd);
		type(activity, R.id.regist_affirmpassword, affirm);
		click(activity, R.id.regist_regist);
	}

	@Test
	public void registerGetsACodeThenRegistersAndOpensLogin() throws Exception {
		RegistActivity regist = Screens.start(RegistActivity.class);
		// The checks come in this order: empty phone, malformed phone (5 digits), then a register
		// attempt before any code was requested.
		click(regist, R.id.regist_getcode);
		assertEquals("请输入手机号", Screens.toast());
		type(regist, R.id.regist_phone, "12345");
		click(regist, R.id.regist_getcode);
		assertEquals("请输入正确的手机号", Screens.toast());
		register(regist, "13900000009", "1", "pw1234", "pw1234");
		assertEquals("您还没有获取验证码哦，请先获取验证码.", Screens.toast());

		type(regist, R.id.regist_phone, "13900000009");
		click(regist, R.id.regist_getcode);
		Screens.awaitToast("验证码已发送，请查收");
		Button getCode = (Button) regist.findViewById(R.id.regist_getcode);
		// After a request the button stops being clickable, and its text becomes a countdown.
		assertFalse(getCode.isClickable());
		Screens.await(() -> getCode.getText().toString().startsWith("重获验证码("));
		// The code is read back from what the server issued for this phone.
		String code = server.lastCode("13900000009");

		register(regist, "13900000009", "", "pw1234", "pw1234");
		assertEquals("验证码不能为空", Screens.toast());
		register(regist, "13900000009", code, "pw1234", "pw4321");
		assertEquals("两次输入的密码不一致", Screens.toast());
		// This picks a code that surely differs from the real one: 111111 when the real code is
		// 000000, otherwise 000000.
		register(regist, "13900000009", "000000".equals(code) ? "111111" : "000000", "pw1234", "pw1234");
		Screens.awaitToast("验证码错误");
		// A wrong code must create no account.
		assertNull(server.user("13900000009"));

		register(regist, "13900000009", code, "pw1234", "pw1234");
		Screens.await(() -> regist.isFinishing());
		assertEquals(LoginActivity.class.getName(), Screens.next(regist));
		// The server stores the password exactly as typed.
		assertEquals("pw1234", server.user("13900000009").get("pwd"));
	}

	@Test
	public void aKnownPhoneIsRefusedWithTheServersMessage() throws Exception {
		RegistActivity regist = Screens.start(RegistActivity.class);
		type(regist, R.id.regist_phone, "13800000001");
		click(regist, R.id.regist_getcode);
		Screens.awaitToast("验证码已发送，请查收");
		// The phone is already seeded, so the server refuses it even with a valid code. The screen
		// stays open and the seeded password is untouched.
		register(regist, "13800000001", server.lastCode("13800000001"), "pw1234", "pw1234");
		Screens.awaitToast("该手机号已注册");
		assertFalse(regist.isFinishing());
		assertEquals("123456", server.user("13800000001").get("pwd"));
	}

	@Test
	public void visitorEntryOpensTheMainScreenAsAVisitor() throws Exception {
		RegistActivity regist = Screens.start(RegistActivity.class);
		click(regist, R.id.regist_visitorlogin);
		assertEquals(MainActivity.class.getName(), Screens.next(regist));
		// Visitor entry sets the user id "visitor" and stores the logged-in flag as true.
		assertEquals("visitor", MassApplication.getInstenes().getUserId_2());
		assertTrue(SharedPreferencesUtil.getBoolean(regist, "key_login_info", false));
	}

	@Test
	public void loginRefusesBadInputAndAWrongPassword() throws Exception {
		LoginActivity login = Screens.start(LoginActivity.class);
		click(login, R.id.login_login);
		assertEquals("手机号不能为空", Screens.toast());
		type(login, R.id.login_phone, "13800000001");
		click(login, R.id.login_login);
		assertEquals("密码不能为空", Screens.toast());
		// A 7-digit phone fails the format check before anything is sent.
		type(login, R.id.login_phone, "1380000");
		type(login, R.id.login_password, "123456");
		click(login, R.id.login_login);
		assertEquals("手机格式不正确，请检查。", Screens.toast());
		type(login, R.id.login_phone, "13800000001");
		type(login, R.id.login_password, "wrong");
		click(login, R.id.login_login);
		Screens.awaitToast("手机号或密码错误");
		// After a wrong password the user id is still "visitor".
		assertEquals("visitor", MassApplication.getInstenes().getUserId_2());
	}

	@Test
	public void loginSavesTheUserAndOpensTheMainScreen() throws Exception {
		LoginActivity login = Screens.start(LoginActivity.class);
		type(login, R.id.login_phone, "13800000001");
		type(login, R.id.login_password, "123456");
		click(login, R.id.login_login);
		Screens.await(() -> login.isFinishing());
		assertEquals(MainActivity.class.getName(), Screens.next(login));
		assertEquals("1001", MassApplication.getInstenes().getUserId_2());
		// The test checks both the getter and the static field, since each must hold the id.
		assertEquals("1001", MassApplication.userId);
		assertEquals("13800000001", SharedPreferencesUtil.getString(login, "key_login_phone", ""));
	}

	@Test
	public void loginStartedForAResultReturnsOk() throws Exception {
		// With this extra, login returns RESULT_OK to its caller instead of starting the main
		// screen, which is why no next activity is expected.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
				.putExtra("key_flag_mainislogin", true);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		type(login, R.id.login_phone, "13800000002");
		type(login, R.id.login_password, "654321");
		click(login, R.id.login_login);
		Screens.await(() -> login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertNull(Screens.next(login));
		assertEquals("1002", MassApplication.getInstenes().getUserId_2());
	}

	@Test
	public void findPasswordResetsItSoOnlyTheNewOneLogsIn() throws Exception {
		FindPasswordActivity find = Screens.start(FindPasswordActivity.class);
		click(find, R.id.findlassword_findpassword);
		assertEquals("您还没有获取验证码，请先获取验证码", Screens.toast());
		type(find, R.id.findpassword_phone, "13800000002");
		click(find, R.id.findpassword_getcode);
		Screens.awaitToast("验证码已发送，请查收");
		type(find, R.id.findpassword_phonecode, server.lastCode("13800000002"));
		type(find, R.id.findpassword_password, "新密码pass");
		// On this screen the confirm field uses the regist_ id.
		type(find, R.id.regist_affirmpassword, "新密码pass");
		click(find, R.id.findlassword_findpassword);
		Screens.await(() -> find.isFinishing());
		assertEquals(LoginActivity.class.getName(), Screens.next(find));

		LoginActivity login = Screens.start(LoginActivity.class);
		type(login, R.id.login_phone, "13800000002");
		// The old password must now be refused and only the new one accepted.
		type(login, R.id.login_password, "654321");
		click(login, R.id.login_login);
		Screens.awaitToast("手机号或密码错误");
		type(login, R.id.login_password, "新密码pass");
		click(login, R.id.login_login);
		Screens.await(() -> login.isFinishing());
		assertEquals("1002", MassApplication.getInstenes().getUserId_2());
	}
}
