package com.evrotia.bookv4.logic;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.common.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * 排序
 * 
 */
public class SortByDateUtil implements Comparator<Object> {
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public int compare(Object arg0, Object arg1) {
		// Elements must be BookInfo; anything else throws ClassCastException.
		BookInfo s1 = (BookInfo) arg0;
		BookInfo s2 = (BookInfo) arg1;

		// Books with a missing date sort before dated ones; two missing dates compare equal.
		boolean e1 = s1.addTime == null || TextUtils.isEmpty(s1.addTime);
		boolean e2 = s2.addTime == null || TextUtils.isEmpty(s2.addTime);
		if (e1 || e2)
			return e1 == e2 ? 0 : (e1 ? -1 : 1);

		Date d1 = StringUtils.toDate(s1.addTime);
		Date d2 = StringUtils.toDate(s2.addTime);
		// Newest first. Equal dates give 0.
		return d1.getTime() < d2.getTime() ? 1 : (d1.getTime() > d2.getTime() ? -1 : 0);
	}

}
