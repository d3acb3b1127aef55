/*
 * Request payload for a password reset: new password, phone and verification code.
 */
package com.brivivex.mass.model.uploaddata;

public class ReSetPwdData {
	/**
	 * 新密码
	 */
	public String pwd;
	/**
	 * 手机号
	 */
	public String phone;

	/**
	 * 验证码
	 */
	public String vcode;
}
