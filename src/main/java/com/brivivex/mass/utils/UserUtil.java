package com.brivivex.mass.utils;

import android.content.Context;

import java.util.regex.Pattern;

public class UserUtil {
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean checkEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/** An 11-digit mainland mobile number. */
	public static boolean validateNumber(String number) {
		return number != null && MOBILE.matcher(number).matches();
	}

	/**
	 * Checks the account form and toasts the first fault: empty phone, bad phone, empty code, empty
	 * password, passwords that differ. Returns false when one was found.
	 */
	public static boolean userInfo(Context context, String phone, String code, String pwd, String affirmPwd) {
		String fault = null;
		if (phone == null || phone.length() == 0) {
			fault = "手机号不能为空";
		} else if (!validateNumber(phone)) {
			fault = "请输入正确的手机号";
		} else if (code == null || code.length() == 0) {
			fault = "验证码不能为空";
		} else if (pwd == null || pwd.length() == 0) {
			fault = "密码不能为空";
		} else if (!pwd.equals(affirmPwd)) {
			fault = "两次输入的密码不一致";
		}
		if (fault != null) {
			UIUtils.showToast(context, fault);
			return false;
		}
		return true;
	}
}
