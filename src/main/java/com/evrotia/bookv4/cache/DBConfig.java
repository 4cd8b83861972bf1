/*
 * Names and schema version for the app's SQLite database and its search-history table.
 */
package com.evrotia.bookv4.cache;

public class DBConfig {	
	public static final String TABLE_SEARCH_RECORD = "t_search_key";
	public static final String NAME = "com.evrotia.reader";
	public static final int VERSION = 2;
}
