/*
 * Holds a user's account data: credentials, nickname, ggid with its code, level and growth values,
 * balance, doudou count, avatar and mobile binding state.
 */
package com.evrotia.bookv4.been;

public class BookUser {
	public String password;
	public String userName;
	public String site_nick_name;
	public String ggid;
	public String ggid_code;
	/**
	 * Stored as a string, unlike level and balance, which are ints.
	 */
	public String next_grade;
	/**
	 * 用户等级
	 */
	public int level;
	/**
	 * 余额
	 */
	public int balance;
	/**
	 * 是否有头像以及资料
	 */
	public String has_user_info;
	/**
	 * 总的成长值
	 */
	public String all_grade;
	
	/**
	 * 头像地址
	 */
	public String face_pic;
	
	/**
	 * 是否绑定手机号 1为绑定 0未绑定
	 */
	public int isBindMobile;
	/**
	 * 用户推荐数 
	 */
	public int userRecommendNum;
	/**
	 * 用户豆豆数 
	 */
	public int doudou;
	
}
