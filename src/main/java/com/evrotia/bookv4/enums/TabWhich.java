/*
 * Main-screen tabs: MINE, BOOKSELF, BOOKSTORE and SEARCH, in that order.
 */
package com.evrotia.bookv4.enums;

/**
 * 主界面标签页
 */
public enum TabWhich {
	MINE,BOOKSELF,BOOKSTORE,SEARCH

}
