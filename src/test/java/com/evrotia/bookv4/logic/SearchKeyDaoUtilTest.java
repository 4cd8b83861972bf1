package com.evrotia.bookv4.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evrotia.bookv4.been.SearchKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The search keys kept in SQLite: their order, duplicates, the match while typing, the week they last. */
@RunWith(RobolectricTestRunner.class)
public class SearchKeyDaoUtilTest {
	/**
	 * NOW is in seconds, so WEEK is 7 × 24 × 3600 = 604800 seconds.
	 */
	private static final long NOW = System.currentTimeMillis() / 1000, WEEK = 7 * 24 * 3600;
	private final SearchKeyDaoUtil dao = new SearchKeyDaoUtil(RuntimeEnvironment.getApplication());

	private static SearchKey key(String id, String str, int rank, long date) {
		SearchKey k = new SearchKey();
		k.keyId = id;
		k.keyStr = str;
		k.rankId = rank;
		k.keyDate = date;
		return k;
	}

	private List<String> typed(String text) {
		List<String> list = new ArrayList<String>();
		for (SearchKey k : dao.query20SearchKetList(text))
			list.add(k.keyStr);
		return list;
	}

	@Test
	public void keysComeByRankOnceEachAndMatchAnywhere() {
		assertTrue(dao.saveKeys(Arrays.asList(key("b", "星海远航", 2, NOW), key("a", "江湖", 1, NOW),
						key("c", "远山", 3, NOW))));
		// the same keyId again replaces the row: its new rank puts it last
		assertTrue(dao.saveKeys(Arrays.asList(key("a", "江湖", 4, NOW))));
		assertEquals(Arrays.asList("星海远航", "远山", "江湖"), typed(""));
		// "远" matches in the middle of 星海远航 and at the start of 远山, so a match can be anywhere in
		// the key.
		assertEquals(Arrays.asList("星海远航", "远山"), typed("远"));
	}

	@Test
	public void atMostTwentyShow() {
		List<SearchKey> keys = new ArrayList<SearchKey>();
		// Saved with rank 25 down to 1; the list comes by rank, so 书1 to 书20 show and 书21 to 书25
		// are cut.
		for (int i = 25; i > 0; i--)
			keys.add(key("k" + i, "书" + i, i, NOW));
		dao.saveKeys(keys);
		List<String> shown = typed("书");
		assertEquals(20, shown.size());
		assertEquals("书1", shown.get(0));
		assertEquals("书20", shown.get(19));
	}

	@Test
	public void keysAWeekOlderThanTheNewListGoAndOldKeysMeanExpired() {
		assertFalse(dao.isExpired());
		// Ten seconds past a week is enough for the keys to count as expired.
		dao.saveKeys(Arrays.asList(key("old", "旧", 1, NOW - WEEK - 10)));
		assertTrue(dao.isExpired());
		// saving a list dated now drops the keys a week older than it
		dao.saveKeys(Arrays.asList(key("new", "新", 1, NOW), key("mid", "近", 2, NOW - WEEK + 100)));
		assertEquals(Arrays.asList("新", "近"), typed(""));
		assertFalse(dao.isExpired());
	}
}
