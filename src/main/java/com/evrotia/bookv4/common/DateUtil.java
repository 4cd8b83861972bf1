package com.evrotia.bookv4.common;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化
 */
public class DateUtil {

	/**
	 * 日期转为 "yyyy-MM-dd HH:mm:ss"
	 */
	public static String getTime(Date date) {
		// A new formatter on each call, since SimpleDateFormat is not thread-safe; output uses the
		// device time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(date);
	}

	/**
	 * 日期转为 "yyyy-MM-dd"
	 */
	public static String getDay(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date);
	}
}
