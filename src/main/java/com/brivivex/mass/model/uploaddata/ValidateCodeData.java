/*
 * Request payload pairing a phone number with the code to check.
 */
package com.brivivex.mass.model.uploaddata;

/** 
 * 验证码
*/ 
public class ValidateCodeData {
	/**
	 * 手机号
	 */
	public String phone;
	public String vcode;
}
