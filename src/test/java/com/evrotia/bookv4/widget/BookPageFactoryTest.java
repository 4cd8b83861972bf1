package com.evrotia.bookv4.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.evrotia.bookv4.been.BookMenu;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** Native graphics: pages are split by real text widths. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookPageFactoryTest {
	/**
	 * Chapter files are written under bookcon/<BOOK>/ as <n>.t, and factory() passes the same book
	 * id.
	 */
	private static final int BOOK = 42;
	private final List<BookMenu> menus = new ArrayList<BookMenu>();
	/**
	 * Slot 0 stays unused, so texts[i] holds chapter i, matching MenuId i.
	 */
	private final String[] texts = new String[3];

	@Before
	public void writeChapters() {
		for (int i = 1; i <= 2; i++) {
			StringBuilder text = new StringBuilder();
			// Five paragraphs per chapter, each after the first on its own line, so one 320x160
			// page cannot hold a chapter (more than two pages are asserted).
			for (int p = 0; p < 5; p++)
				text.append(p == 0 ? "" : "\n").append("　　第").append(i).append("章第").append(p)
								.append("段，风从窗外吹进来，带着一点潮湿的气息，他停下脚步，回头看了一眼身后的长街。");
			texts[i] = text.toString();
			FileUtils.WriterTxtFile(AppConfig.SDPATH + "bookcon/" + BOOK + "/", i + ".t", texts[i], false);
			BookMenu menu = new BookMenu();
			menu.MenuId = i;
			menu.MenuName = "第" + i + "章";
			menus.add(menu);
		}
	}

	private BookPageFactory factory() {
		return new BookPageFactory(320, 160, 18, 0, BOOK, RuntimeEnvironment.getApplication(), null, 0, menus);
	}

	/**
	 * Pages follow each other to the chapter's end, the next one opens the next chapter at its start, and
	 * going back gives each page as it was going forward, across the chapter's start; the book has no page
	 * before its first nor after its last.
	 */
	@Test
	public void pagesMeetAtChapterEndsBothWays() throws Exception {
		BookPageFactory f = factory();
		f.openbook(1);
		// isLoadingPreMenu gives 3 on the book's first page, 2 on a later chapter's first page and
		// 1 elsewhere.
		assertEquals(3, f.isLoadingPreMenu());
		List<int[]> forward = new ArrayList<int[]>();
		do {
			f.nextPage();
			assertEquals(1, f.currentMenuId);
			// Each page begins where the one before ended, and the first begins at 0.
			assertEquals(forward.isEmpty() ? 0 : forward.get(forward.size() - 1)[1], f.m_mbBufBegin);
			assertTrue(f.m_mbBufEnd > f.m_mbBufBegin);
			forward.add(new int[] { f.m_mbBufBegin, f.m_mbBufEnd });
		} while (f.isLoadingNextMenu() == 0);
		assertTrue(forward.size() > 2);
		assertEquals(texts[1].length(), f.m_mbBufEnd);
		assertEquals("100.0%", f.percent);
		// isLoadingNextMenu gives 0 inside a chapter, 1 at a chapter's end when another follows,
		// and 2 at the book's last page.
		assertEquals(1, f.isLoadingNextMenu());

		f.nextPage();
		assertEquals(2, f.currentMenuId);
		assertEquals(0, f.m_mbBufBegin);
		assertEquals(2, f.isLoadingPreMenu());
		// From chapter 2's start, one step back must land on chapter 1's last page.
		f.prePage();
		for (int i = forward.size() - 1; i >= 0; i--) {
			assertEquals(1, f.currentMenuId);
			assertEquals(forward.get(i)[0], f.m_mbBufBegin);
			assertEquals(forward.get(i)[1], f.m_mbBufEnd);
			if (i > 0) {
				assertEquals(1, f.isLoadingPreMenu());
				f.prePage();
			}
		}
		assertEquals(3, f.isLoadingPreMenu());

		f.openbook(2);
		while (f.isLoadingNextMenu() == 0)
			f.nextPage();
		assertEquals(2, f.isLoadingNextMenu());
		// Past the book's last page, nextPage keeps the same chapter and end.
		f.nextPage();
		assertEquals(2, f.currentMenuId);
		assertEquals(texts[2].length(), f.m_mbBufEnd);
	}

	/** A new font size lays the page out again from where it begins. */
	@Test
	public void fontSizeKeepsThePageStart() throws Exception {
		BookPageFactory f = factory();
		f.openbook(1);
		f.nextPage();
		f.nextPage();
		int begin = f.m_mbBufBegin, end = f.m_mbBufEnd;
		f.setM_fontSize(24);
		// Draw lays the page out again from the same start, so the larger font fits fewer
		// characters.
		f.Draw(new Canvas(Bitmap.createBitmap(320, 160, Bitmap.Config.ARGB_8888)));
		assertEquals(begin, f.m_mbBufBegin);
		assertTrue(f.m_mbBufEnd > begin && f.m_mbBufEnd < end);
		String content = f.getContentByBegin();
		// The source is stripped of whitespace and full-width spaces before the prefix check, so
		// the page text must contain neither.
		assertTrue(content, content.length() > 10 && texts[1].substring(begin).replaceAll("[\\s　]", "").startsWith(content));
	}
}
