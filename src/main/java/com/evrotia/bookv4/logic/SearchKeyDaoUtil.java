/*
 * Stores search keywords in the SQLite table t_search_key and reads them back. saveKeys writes a
 * downloaded list with replace, then drops rows a week older than the list's first keyDate.
 * query20SearchKetList returns up to 20 matches ordered by rankId, and isExpired tells whether any
 * row is at least a week old. Each method opens its own DbOpenHelper database and closes it before
 * returning.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrotia.bookv4.been.SearchKey;
import com.evrotia.bookv4.cache.DaoUtils;
import com.evrotia.bookv4.cache.DbOpenHelper;

import java.util.Date;
import java.util.List;

/**
 * 
 * <p>
 * Description:搜索关键字的数据库处理
 * 
 */
public class SearchKeyDaoUtil {

	private Context context;

	public SearchKeyDaoUtil(Context context) {
		this.context = context;
	}

	/**
	 * Returns true also for a null or empty list, in which case nothing is written. It returns
	 * false only when an exception is thrown.
	 */
	public boolean saveKeys(List<SearchKey> list) {
		SQLiteDatabase sqldb = new DbOpenHelper(context).getWritableDatabase();
		try {
			sqldb.beginTransaction();
			if (list != null && !list.isEmpty()) {
				for (SearchKey searchKey : list) {
					sqldb.replace("t_search_key", null,
							DaoUtils.object2ContentValues(searchKey));
				}
				
				sqldb.setTransactionSuccessful();
				sqldb.endTransaction();
				sqldb.close();
				// Runs after the commit and close, because deleteOutDateList opens its own
				// database. The first element's keyDate serves as the reference time for the whole
				// batch.
				deleteOutDateList(list.get(0).keyDate);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false ;
		} finally {
			if (sqldb != null && sqldb.isOpen()) {
				sqldb.endTransaction();
				sqldb.close();
			}
		}
		return true;
	}

	public List<SearchKey> query20SearchKetList(String key) {
		List<SearchKey> searchKeyList = null;
		SQLiteDatabase sqldb = new DbOpenHelper(context).getReadableDatabase();
		try {
			sqldb.beginTransaction();
			String sql = "select * from t_search_key where keyStr like ? order by rankId limit 20";
			// The key is wrapped as a substring pattern, so "ab" becomes "%ab%". The method
			// returns null if the query throws.
			Cursor cursor = sqldb.rawQuery(sql, new String[] { "%" + key + "%" });
			searchKeyList = DaoUtils.cursor2ObjectList(cursor,
					SearchKey.class);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (sqldb != null) {
				sqldb.endTransaction();
				sqldb.close();
			}
		}

		return searchKeyList;
	}
	
	public boolean deleteOutDateList(long date){
		// 604800 is one week in seconds, so keyDate is compared as seconds. For date 1000000, rows
		// with keyDate up to 395200 are deleted.
		final long limit = 60 * 60 * 24 * 7; //一周前的数据记录删除掉
		long tempDate = date - limit;
		SQLiteDatabase sqldb = new DbOpenHelper(context).getReadableDatabase();
		try {
			sqldb.beginTransaction();
			sqldb.delete("t_search_key","keyDate<=?", new String[]{String.valueOf(tempDate)});
			sqldb.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (sqldb != null) {
				sqldb.endTransaction();
				sqldb.close();
			}
		}
		return false;
	}
	
	/**
	 * Returns true when at least one row has a keyDate a week or more before now, and false when
	 * no such row exists.
	 */
	public boolean isExpired(){
		long systemDate = new Date().getTime();
		SQLiteDatabase sqldb = new DbOpenHelper(context).getReadableDatabase();
		try {
			List<SearchKey> tempList = null;
			sqldb.beginTransaction();
			// The current time is turned into seconds before the week is subtracted, matching the
			// unit used by deleteOutDateList.
			String sql = "select * from t_search_key"
					+ " where keyDate<=" + (systemDate / 1000 - (60 * 60 * 24 * 7)) + " limit 1";
			Cursor cursor = sqldb.rawQuery(sql, null);
			tempList = DaoUtils.cursor2ObjectList(cursor,
					SearchKey.class);
			if(tempList == null || tempList.isEmpty()){
				return false;
			}else{
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (sqldb != null) {
				sqldb.endTransaction();
				sqldb.close();
			}
		}

		// Reached only after an exception, so a read failure counts as expired.
		return true;
	}
}
