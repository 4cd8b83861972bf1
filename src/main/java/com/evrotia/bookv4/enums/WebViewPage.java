package com.evrotia.bookv4.enums;

/**
 * 网页页面类型
 */
public class WebViewPage {
	/**
	 * 我的
	 */
	public static final int USER           = 1;
	/**
	 * 充值
	 */
	public static final int PAY            = 2;
	/**
	 * 更多
	 */
	public static final int COMMEND_INDEX  = 3;
	/**
	 * 意见反馈
	 */
	public static final int FEED_BACK      = 4;
	/**
	 * 关注微信
	 */
	public static final int WEIXIN         = 5;
}
