/*
 * Opens the SQLite database named in DBConfig and owns the search-key table, whose schema
 * SQLHelper builds from the SearchKey class. Any version change drops the table and recreates it,
 * discarding the stored rows.
 */
package com.evrotia.bookv4.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evrotia.bookv4.been.SearchKey;

public class DbOpenHelper extends SQLiteOpenHelper {

	public DbOpenHelper(Context context) {
		// VERSION resolves to this class's private constant, not DBConfig.VERSION; both are 2, but
		// each changes independently.
		super(context, DBConfig.NAME, null, VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {	
		db.execSQL(SQLHelper.getCreateTable(DBConfig.TABLE_SEARCH_RECORD, SearchKey.class));
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("3data", "oldVersion-->" + oldVersion +",newVersion-->" + newVersion);
		// 删除旧表后重新创建
		db.execSQL(SQLHelper.getDrapTable(DBConfig.TABLE_SEARCH_RECORD));
		db.execSQL(SQLHelper.getCreateTable(DBConfig.TABLE_SEARCH_RECORD, SearchKey.class));
	}
	
	private static final int VERSION = 2; 	

}
