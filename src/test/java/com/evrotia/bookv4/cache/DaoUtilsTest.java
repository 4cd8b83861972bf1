package com.evrotia.bookv4.cache;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrotia.bookv4.been.SearchKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DaoUtilsTest {

	@Test
	public void searchKeyIsStoredAndReadBack() throws Exception {
		SearchKey key = new SearchKey();
		key.keyId = "k1";
		key.keyStr = "星海";
		key.keyDate = 1700000000L;
		key.rankId = 3;
		SQLiteDatabase db = new DbOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		db.replace(DBConfig.TABLE_SEARCH_RECORD, null, DaoUtils.object2ContentValues(key));
		key.rankId = 4;
		// The same keyId again: replace overwrites the row instead of adding one, so one row with
		// rank 4 is read back.
		db.replace(DBConfig.TABLE_SEARCH_RECORD, null, DaoUtils.object2ContentValues(key));
		Cursor cursor = db.rawQuery("select * from " + DBConfig.TABLE_SEARCH_RECORD, null);
		List<SearchKey> keys = DaoUtils.cursor2ObjectList(cursor, SearchKey.class);
		db.close();
		assertEquals(1, keys.size());
		assertEquals("星海", keys.get(0).keyStr);
		// The long date must survive the round trip through the row unchanged.
		assertEquals(1700000000L, keys.get(0).keyDate);
		assertEquals(4, keys.get(0).rankId);
	}
}
