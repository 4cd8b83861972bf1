package com.evrotia.bookv4;

import static com.evrotia.bookv4.ReadingSteps.find;
import static com.evrotia.bookv4.StartApp.next;
import static com.evrotia.bookv4.ReadingSteps.tap;
import static com.evrotia.bookv4.ReadingSteps.text;
import static com.evrotia.bookv4.ReadingSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.BookHistory;
import com.evrotia.bookv4.been.BookLabel;
import com.evrotia.bookv4.logic.BookHistoryUtil;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.BookMenuActivity;
import com.evrotia.bookv4.ui.BookReadActivity;
import com.evrotia.bookv4.widget.PageWidget;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import standin.State;

/** Native graphics: the page factory measures real text widths. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookMenuTest {
	private StandInServer server;
	private int bookId;

	@Before
	public void startServer() throws Exception {
		StartApp.freshDevice();
		server = new StandInServer().start();
		ApiUrl.url_domain = server.url();
		bookId = server.catalogue.root.getAsJsonArray("limited").get(0).getAsInt();
		// the detail's reward flipper needs a page: Robolectric's ViewFlipper divides by the page count
		server.state.rewards.add(new State.Reward(bookId, "g1", "书友甲", 100));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * The reading position the reader saved for this book. It is null until the reader has saved
	 * one.
	 */
	private BookHistory page() {
		return BookHistoryUtil.GetBookId(bookId);
	}

	/**
	 * The chapter list lists the book's chapters and opens the reader at the chosen one; a bookmark made
	 * in the reader is listed under bookmarks and takes the reader back to its place.
	 */
	@Test
	public void chapterOpensTheReaderAndBookmarkItsPlace() throws Exception {
		Activity home = StartApp.launch();
		AccountSteps.logIn(server, home, "13800000021");
		BookDetailActivity detail = ReadingSteps.openFeaturedBook(home);
		find(detail.bookIntroduceFgm.getView(), R.id.lo_intro_new).performClick();
		BookMenuActivity menu = next(BookMenuActivity.class);
		ListView chapters = menu.findViewById(R.id.lv_book_menu);
		List<String> names = new ArrayList<String>();
		// getChildCount counts only rows that were laid out, so this matches the catalogue only
		// while every chapter fits on screen.
		for (int i = 0; i < chapters.getChildCount(); i++)
			names.add(text(chapters.getChildAt(i), R.id.tv_menu_name));
		List<String> expected = new ArrayList<String>();
		for (JsonObject c : server.catalogue.chapters(bookId))
			expected.add(c.get("MenuName").getAsString());
		assertEquals(expected, names);

		// the second chapter opens in the reader
		chapters.performItemClick(chapters.getChildAt(1), 1, 1);
		BookReadActivity reader = next(BookReadActivity.class);
		until("chapter 2", () -> page() != null && page().menu_id == 2);
		assertEquals(0, page().buf_begin);

		// a bookmark on its second page
		reader.findViewById(R.id.prompt_02).performClick();
		PageWidget widget = find(reader.getWindow().getDecorView(), PageWidget.class);
		int w = widget.getWidth(), h = widget.getHeight();
		// A tap near the right edge turns to the next page. A tap in the middle opens the reading
		// panel.
		tap(reader, w * 0.9f, h / 2f);
		// Taken before the panel opens, so it holds the page the bookmark is made on.
		BookHistory marked = page();
		assertEquals(2, marked.menu_id);
		assertTrue(marked.buf_begin > 0);
		tap(reader, w / 2f, h / 2f);
		reader.findViewById(R.id.iv_reading_label).performClick();
		StartApp.settle(Duration.ofSeconds(1));
		// The bookmark button is disabled once this page is marked.
		assertFalse(reader.findViewById(R.id.iv_reading_label).isEnabled());
		reader.findViewById(R.id.lo_reading_setting).performClick();

		// read on, then the bookmark is listed and opens its place
		tap(reader, w * 0.9f, h / 2f);
		// Reading on moves past the mark, later in chapter 2 or into a later chapter, so going
		// back to the mark is a real jump.
		assertTrue(page().buf_begin > marked.buf_begin || page().menu_id > 2);
		tap(reader, w / 2f, h / 2f);
		reader.findViewById(R.id.tv_reading_menu).performClick();
		// Kept to hand the bookmark list's result back to the reader.
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		BookMenuActivity labels = next(BookMenuActivity.class);
		labels.findViewById(R.id.bt_label).performClick();
		StartApp.settle(Duration.ofSeconds(1));
		// The bookmark list fills in after its tab opens, so this waits for a row.
		until("the bookmark", () -> find(labels.getWindow().getDecorView(), R.id.tv_label_content) != null);
		ListView marks = ReadingSteps.ancestor(find(labels.getWindow().getDecorView(), R.id.tv_label_content),
						ListView.class);
		assertEquals(1, marks.getAdapter().getCount());
		BookLabel label = (BookLabel) marks.getAdapter().getItem(0);
		assertEquals(marked.buf_begin, label.buf_begin);
		assertEquals(marked.read_content, text(marks, R.id.tv_label_content));
		marks.performItemClick(marks.getChildAt(0), 0, 0);
		assertTrue(labels.isFinishing());
		// Robolectric does not deliver the result; the reader gets it by hand and jumps to the
		// mark.
		shadowOf(reader).receiveResult(request, shadowOf(labels).getResultCode(), shadowOf(labels).getResultIntent());
		until("the bookmark's page", () -> page().buf_begin == marked.buf_begin);
		assertEquals(2, page().menu_id);
		// The same page end as when marked, so the page is laid out as it was then.
		assertEquals(marked.buf_end, page().buf_end);
	}
}
