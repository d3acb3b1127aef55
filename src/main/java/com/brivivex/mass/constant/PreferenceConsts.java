/*
 * Defines the string keys for saving guide info and the logged-in user's info, phone number and
 * user id.
 */
package com.brivivex.mass.constant;

// 保存数值变量的常量类
public class PreferenceConsts {

	// 引导信息以及已经登录用户信息的数据键
	public static final String KEY_GUIDE_INFO = "key_guide_info";
	public static final String KEY_LOGIN_INFO = "key_login_info";
	public static final String KEY_LOGIN_PHONE = "key_login_phone";
	public static final String KEY_LOGIN_USERID = "key_login_userid";
}
