package com.brivivex.mass.model.uploaddata;

/** 
 * 科普论坛请求
*/ 
public class PopularScienceData {
	/**
	 * 页数
	 */
	public String currentPage;

	/**
	 * 用户id
	 */
	public String memberid;

	/**
	 * 每页大小
	 */
	public String pageSize;

}
