package com.evrotia.bookv4.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 字符串操作工具类
 */
public class StringUtils {

	/** 日期格式,与各处保存的时间 "yyyy-MM-dd HH:mm:ss" 相同;SimpleDateFormat 不是线程安全的,每个线程一份 */
	private final static ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
	};

	/**
	 * 判断字符串是否为空:null、"" 或只有空白字符(空格、制表、回车、换行)都返回true
	 */
	public static boolean isEmpty(String input) {
		if (input == null || "".equals(input))
			return true;

		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			// Only these four characters count as blank; a full-width or non-breaking space makes
			// the string non-empty.
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}

	/**
	 * 将 "yyyy-MM-dd HH:mm:ss" 格式的字符串转为日期,格式不对返回null
	 */
	public static Date toDate(String sdate) {
		try {
			// Parsing is lenient and ignores text after a matching prefix, so some malformed
			// strings still give a date, with out-of-range fields rolled over.
			return dateFormater.get().parse(sdate);
		} catch (ParseException e) {
			return null;
		}
	}
}
