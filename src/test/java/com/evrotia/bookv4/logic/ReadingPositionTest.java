package com.evrotia.bookv4.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evrotia.bookv4.been.BookHistory;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.BookLabel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The stored reading position (history) and bookmarks, kept in files per book. */
@RunWith(RobolectricTestRunner.class)
public class ReadingPositionTest {

	private static BookInfo book(int id) {
		BookInfo book = new BookInfo();
		book.BookId = id;
		book.BookName = "书" + id;
		return book;
	}

	private static BookLabelUtil label(int bookId, int menuId, int begin) {
		// The end is always begin + 120; between calls only the book, chapter and begin vary.
		return new BookLabelUtil(bookId, "书", "", "作者", menuId, "第" + menuId + "章", begin, begin + 120, "30.0%",
						"内容" + begin, null);
	}

	/** Each book keeps one record, the last place read in it; another book's record stays as it was. */
	@Test
	public void historyKeepsTheLastPlaceOfEachBook() {
		new BookHistoryUtil(book(7001), 1, "第1章", 0, 120, "20.0%", "开头").saveHistory();
		new BookHistoryUtil(book(7002), 3, "第3章", 40, 160, "50.0%", "中间").saveHistory();
		// The second save for 7001 replaces its record; the 7002 record saved between them is
		// untouched.
		new BookHistoryUtil(book(7001), 2, "第2章", 120, 260, "40.0%", "后来").saveHistory();

		BookHistory last = BookHistoryUtil.GetBookId(7001);
		assertEquals(2, last.menu_id);
		assertEquals(120, last.buf_begin);
		assertEquals(260, last.buf_end);
		assertEquals("后来", last.read_content);
		assertEquals(3, BookHistoryUtil.GetBookId(7002).menu_id);
		assertEquals(40, BookHistoryUtil.GetBookId(7002).buf_begin);
		// Exactly one record for 7001, not one per save.
		int records = 0;
		for (BookHistory h : new BookHistoryUtil().GetList())
			if (h.book_id == 7001)
				records++;
		assertEquals(1, records);

		assertTrue(new BookHistoryUtil().RemoveBookId(7001));
		assertNull(BookHistoryUtil.GetBookId(7001));
		assertEquals(3, BookHistoryUtil.GetBookId(7002).menu_id);
	}

	/** A place is bookmarked once; the book lists its bookmarks, and a removed one is gone. */
	@Test
	public void bookmarkIsSavedOncePerPlace() {
		// Flag gives -2 before the save and 2 after it; a second save of the same place gives -1.
		assertEquals(-2, label(7003, 2, 100).doInBackground(BookLabelUtil.BOOKLABEL_FLAG).intValue());
		assertEquals(1, label(7003, 2, 100).doInBackground(BookLabelUtil.BOOKLABEL_SAVE).intValue());
		assertEquals(2, label(7003, 2, 100).doInBackground(BookLabelUtil.BOOKLABEL_FLAG).intValue());
		assertEquals(-1, label(7003, 2, 100).doInBackground(BookLabelUtil.BOOKLABEL_SAVE).intValue());
		// The same begin in another chapter counts as a new place.
		assertEquals(1, label(7003, 3, 100).doInBackground(BookLabelUtil.BOOKLABEL_SAVE).intValue());

		List<BookLabel> marks = new BookLabelUtil().GetBookId(7003);
		assertEquals(2, marks.size());
		assertEquals(2, marks.get(0).menu_id);
		assertEquals(100, marks.get(0).buf_begin);
		assertEquals("内容100", marks.get(0).read_content);
		// Both marks begin at 100, yet only one is removed, so one remains.
		assertTrue(new BookLabelUtil().RemoveBookLabelByBookId(7003, 100));
		assertEquals(1, new BookLabelUtil().GetBookId(7003).size());
	}
}
