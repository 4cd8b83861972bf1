/*
 * Plain holder for a launch splash entry's pid and image URL.
 */
package com.evrotia.bookv4.logic;

/**
 * 启动闪屏信息
 */

public class LaunchSplush { 

	public String pid;

    public String imgurl;
}
