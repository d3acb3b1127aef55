/*
 * Request payload carrying just the phone number.
 */
package com.brivivex.mass.model.uploaddata;

public class GetCodeData {
	/**
	 * 手机号码
	 */
	public String phone;
}
