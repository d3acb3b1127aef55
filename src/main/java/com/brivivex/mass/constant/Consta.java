/*
 * Holds app-wide constants: preference keys, request codes, asset and SD card URL prefixes, and
 * string codes for collection types and paging.
 */
package com.brivivex.mass.constant;

public class Consta {
	/**
	 * Being a compile-time constant, code guarded by it is compiled in or out according to this
	 * value.
	 */
	public static final boolean DEBUG = true;
	public static final String APPLICATION_KEY = "MASS";
	/** assets的绝对路径 */
	public static final String ASSET_PATH_PREFIX = "file:///android_asset/";
	/** SDCard的绝对路径 */
	public static final String SDCARD_PATH_PREFIX = "file:///mnt/sdcard/";
	//保存更新后数据的状态标识
	public static final String KEY_FLAG_UPDATEUSERINFOISMAIN = "key_flag_updateuserismain";
	//保存退出程序的标识
	public static final String KEY_FLAG_MAINISLOGIN = "key_flag_mainislogin";

	//保存游客用户信息时使用的用户
	public static final String VISITOR_USERID = "visitor";

	//帐号信息未保存退出的标识
	public static final int ACCOUNT_NUMBER_exit = 1;

	//请求登录信息的跳转标识
	public static final int REQUESTCODE_LOGIN = 2;
	
	public static final String COLLECT_TYPE="collect_type";
	
	public static final String COLLECT_SCIENCE="1";
	public static final String COLLECT_SCHOOLROOM="2";
	public static final String COLLECT_INTERVIEW="3";
	public static final String COLLECT_STROKE="4";
	/**
	 * Paging values are strings, so callers must parse them before doing arithmetic.
	 */
	public static final String LISTVIEW_PAGE="10";
	public static final String TOPPAGE="4";
	

}
