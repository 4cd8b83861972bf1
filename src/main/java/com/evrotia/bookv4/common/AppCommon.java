/*
 * Derives a thumbnail URL from a default cover URL by swapping its size suffix, for example
 * a_default.jpg becomes a_90_120.jpg.
 */
package com.evrotia.bookv4.common;

/**
 * @description：相关常量及方法
 */
public class AppCommon {

	// 获取的缩略图的后缀使用_90_120替代_default
	public static String GetSmallBookPic(String defaultPic) {
		String smallPic = defaultPic.replace("_default.", "_90_120.");
		return smallPic;
	}

}
