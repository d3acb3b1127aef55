package com.brivivex.mass.model.uploaddata;

/**
 * 功能描述：注册
 * 
 */
public class RegistData {
	/**
	 * 用户名
	 */
	public String username;
	/**
	 * 密码
	 */
	public String pwd;

	/**
	 * 手机号
	 */
	public String phone;

}
