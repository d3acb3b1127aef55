/*
 * Holds a user's profile fields, all as plain strings.
 */
package com.brivivex.mass.model;

/**
 * 用户个人信息
 * 
 */
public class UserInfo {

	public String memberid;
	public String age;
	public String region;
	public String username;
	public String gender;
	public String avatar;
	public String regtime;

}
