/*
 * Sorts BookInfo objects by their order field, ascending. For orders 3 and 5, compare returns -2,
 * which places the first book before the second.
 */
package com.evrotia.bookv4.logic;

import com.evrotia.bookv4.been.BookInfo;

import java.util.Comparator;

/**
 * 根据order排序，升序
 * 
 * 
 */
public class SortByOrderUtil implements Comparator<Object> {
	@Override
	public int compare(Object lhs, Object rhs) {
		BookInfo s1 = (BookInfo) lhs;
		BookInfo s2 = (BookInfo) rhs;
		return s1.order - s2.order;
	}
}
