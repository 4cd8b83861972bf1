package com.evrotia.bookv4;

import static com.evrotia.bookv4.ReadingSteps.find;
import static com.evrotia.bookv4.StartApp.next;
import static com.evrotia.bookv4.ReadingSteps.tap;
import static com.evrotia.bookv4.ReadingSteps.text;
import static com.evrotia.bookv4.ReadingSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.BookHistory;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.logic.BookHistoryUtil;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.BookMenuActivity;
import com.evrotia.bookv4.ui.BookReadActivity;
import com.evrotia.bookv4.ui.OrderActivity;
import com.evrotia.bookv4.ui.ReadLastActivity;
import com.evrotia.bookv4.widget.PageWidget;
import com.evrotia.bookv4.widget.PageWidget3D;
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
public class BookReadTest {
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

	private BookHistory page() {
		return BookHistoryUtil.GetBookId(bookId);
	}

	/**
	 * Chapter length in characters. The last page of a chapter ends at this offset.
	 */
	private int length(int menuId) {
		return server.catalogue.chapter(bookId, menuId).get("text").getAsString().length();
	}

	/**
	 * A visitor starts reading a book from its detail: the chapter is split into pages, taps turn them
	 * across the chapter's end and back, the position and the reading record are saved, and the font size,
	 * background and page effect chosen in the settings panel are kept by the reader that follows.
	 */
	@Test
	public void pagesTurnAcrossChaptersAndSettingsAreKept() throws Exception {
		BookDetailActivity detail = ReadingSteps.openFeaturedBook(StartApp.launch());
		find(detail.bookIntroduceFgm.getView(), R.id.bt_intro_read).performClick();
		BookReadActivity reader = next(BookReadActivity.class);
		// Null until the reader saves its first position.
		until("the first page", () -> page() != null);
		assertEquals(1, page().menu_id);
		assertEquals(0, page().buf_begin);
		// The first page ends inside chapter 1, so the chapter has more than one page.
		assertTrue(page().buf_end > 0 && page().buf_end < length(1));
		reader.findViewById(R.id.prompt_02).performClick();
		PageWidget widget = find(reader.getWindow().getDecorView(), PageWidget.class);
		int w = widget.getWidth(), h = widget.getHeight();

		// before the first page there is none
		tap(reader, w / 10f, h / 2f);
		assertEquals(0, page().buf_begin);
		assertEquals(1, page().menu_id);

		// next pages follow each other to the chapter's end, then chapter 2 starts
		List<Integer> begins = new ArrayList<Integer>();
		int end = 0;
		// Each page must begin where the previous one ended, starting at 0, so no text is skipped
		// or repeated. The loop stops at the first page of another chapter.
		while (page().menu_id == 1) {
			assertEquals(end, page().buf_begin);
			begins.add(page().buf_begin);
			end = page().buf_end;
			tap(reader, w * 0.9f, h / 2f);
		}
		assertTrue(begins.size() > 1);
		// The last page of chapter 1 ends exactly at the chapter's length.
		assertEquals(length(1), end);
		assertEquals(2, page().menu_id);
		assertEquals(0, page().buf_begin);
		// and back: chapter 1's last page, as it was met going forward
		tap(reader, w / 10f, h / 2f);
		assertEquals(1, page().menu_id);
		// Going back lands on the same last page that was met going forward, not a page split
		// differently.
		assertEquals(begins.get(begins.size() - 1).intValue(), page().buf_begin);
		assertEquals(length(1), page().buf_end);
		assertTrue(server.state.history("").contains(bookId));

		// the settings panel: a bigger font, the third background, the 3D page effect
		tap(reader, w / 2f, h / 2f);
		assertEquals(View.VISIBLE, reader.findViewById(R.id.lo_reading_setting).getVisibility());
		reader.findViewById(R.id.tv_reading_setting).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The size is read from the panel; the plus button raises it by 2.
		int size = Integer.parseInt(text(popup.getContentView(), R.id.tv_word_size));
		popup.getContentView().findViewById(R.id.iv_word_size_add).performClick();
		assertEquals(String.valueOf(size + 2), text(popup.getContentView(), R.id.tv_word_size));
		GridView backgrounds = popup.getContentView().findViewById(R.id.gr_read_setting_bg);
		// Position 2 is the third background; the reader's background takes readColorBg[2].
		backgrounds.performItemClick(backgrounds.getChildAt(2), 2, 2);
		StartApp.settle(Duration.ofSeconds(1));
		assertEquals(ReaderApplication.readColorBg[2], ((ColorDrawable) reader.findViewById(R.id.read).getBackground()).getColor());
		// Choosing a page effect finishes this reader; the next one applies the effect.
		popup.getContentView().findViewById(R.id.setting_special_tv2).performClick();
		assertTrue(reader.isFinishing());

		// the next reader turns pages in 3D, with the same font and background, at the same place
		BookHistory before = page();
		BookReadActivity again = next(BookReadActivity.class);
		assertNotNull(find(again.getWindow().getDecorView(), PageWidget3D.class));
		assertEquals(ReaderApplication.readColorBg[2], ((ColorDrawable) again.findViewById(R.id.read).getBackground()).getColor());
		// The 3D effect is stored as "2". An unset preference reads as "0".
		assertEquals("2", AppConfig.getAppConfig(again).getPref("rdreadspecialeffects", "0"));
		again.findViewById(R.id.tv_reading_setting).performClick();
		PopupWindow popup2 = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// A new panel, so its size comes from the saved settings and not from the old panel.
		assertNotEquals(popup, popup2);
		assertEquals(String.valueOf(size + 2), text(popup2.getContentView(), R.id.tv_word_size));
		// Gives the new reader time to restore its place before the comparison.
		StartApp.settle(Duration.ofSeconds(1));
		assertEquals(before.menu_id, page().menu_id);
		assertEquals(before.buf_begin, page().buf_begin);
	}

	/**
	 * Reading on from the last free chapter, the first paid one leads a user without balance to the order
	 * screen; once ordered it is read, and after the last page of the last chapter the end-of-book screen
	 * recommends books like this one.
	 */
	@Test
	public void paidChapterLeadsToOrderAndTheLastPageToRecommendations() throws Exception {
		Activity home = StartApp.launch();
		State.User user = AccountSteps.logIn(server, home, "13800000031");
		BookDetailActivity detail = ReadingSteps.openFeaturedBook(home);
		find(detail.bookIntroduceFgm.getView(), R.id.lo_intro_new).performClick();
		BookMenuActivity menu = next(BookMenuActivity.class);
		ListView chapters = menu.findViewById(R.id.lv_book_menu);
		// Position 2 is chapter 3, the last free one.
		chapters.performItemClick(chapters.getChildAt(2), 2, 2);
		BookReadActivity reader = next(BookReadActivity.class);
		until("chapter 3", () -> page() != null && page().menu_id == 3);
		reader.findViewById(R.id.prompt_02).performClick();
		float w = reader.getWindow().getDecorView().getWidth(), h = reader.getWindow().getDecorView().getHeight();

		// chapter 4 is paid: the order screen opens for it
		Intent order = null;
		// Forward taps page through chapter 3 until the order screen is asked for. This bounds the
		// attempts at 10, so chapter 3 must end within them.
		for (int i = 0; i < 10 && order == null; i++) {
			tap(reader, w * 0.9f, h / 2f);
			order = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		}
		assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(4, order.getIntExtra("menuid", 0));
		// The reader stays on chapter 3 while chapter 4 is not paid for.
		assertEquals(3, page().menu_id);
		OrderActivity cancelled = next(OrderActivity.class);
		// A user without balance sees the offline payment text on the order button.
		assertEquals(cancelled.getString(R.string.offline_pay_tip), text(ReadingSteps.screen(cancelled), R.id.btn_order));
		cancelled.onBackPressed();
		// A cancelled order returns no data.
		shadowOf(reader).receiveResult(order, shadowOf(cancelled).getResultCode(), null);

		// with balance (given by the test) the rest of the book is ordered and read to its end
		server.state.recharge(user, 100);
		// The refresh asks for chapter 4 again, which opens the order screen now that there is
		// balance.
		reader.findViewById(R.id.read_errmsg_refresh).performClick();
		StartApp.settle(Duration.ofSeconds(1));
		Intent again = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		OrderActivity ordering = next(OrderActivity.class);
		ordering.findViewById(R.id.rb_load4).performClick();
		ordering.findViewById(R.id.btn_order).performClick();
		until("the order", () -> ordering.isFinishing());
		assertEquals(80, user.balance);
		shadowOf(reader).receiveResult(again, shadowOf(ordering).getResultCode(), shadowOf(ordering).getResultIntent());
		// Set before the end-of-book screen loads, so it shows 2 votes.
		user.recommends = 2;
		until("chapter 4", () -> page().menu_id == 4);
		// Up to 20 forward taps. The reader finishes after the last page of the last chapter.
		for (int i = 0; i < 20 && !reader.isFinishing(); i++)
			tap(reader, w * 0.9f, h / 2f);
		// Chapter 5 is the last, and the reader stopped at its end.
		assertEquals(5, page().menu_id);
		assertEquals(length(5), page().buf_end);
		ReadLastActivity last = next(ReadLastActivity.class);
		// The recommendations load after the screen opens; waits until the second slot is filled.
		until("the recommendations", () -> !text(ReadingSteps.screen(last), R.id.tv_guess_book_2).isEmpty());
		JsonObject read = server.catalogue.book(bookId);
		// Each recommendation must be a catalogue book other than the one read, with the same
		// "sex" value.
		for (int id : new int[] { R.id.tv_guess_book_2, R.id.tv_guess_book_3, R.id.tv_guess_book_4 }) {
			JsonObject like = null;
			// If two books share a name, the last one found is checked.
			for (JsonObject b : server.catalogue.books())
				if (b.get("BookName").getAsString().equals(text(ReadingSteps.screen(last), id)))
					like = b;
			assertNotNull(like);
			assertNotEquals(bookId, like.get("BookId").getAsInt());
			assertEquals(read.get("sex"), like.get("sex"));
		}
		// a recommendation vote for the book spends one of the user's votes
		assertEquals("2" + last.getString(R.string.rank_commend_tip), text(ReadingSteps.screen(last), R.id.commend_num));
		last.findViewById(R.id.rb_commend_1).performClick();
		until("the vote", () -> server.state.votes.containsKey(bookId));
		// The vote reaches the server before the screen updates its count, so this settles again.
		StartApp.settle(Duration.ofSeconds(1));
		assertEquals(1, server.state.votes.get(bookId).intValue());
		// One vote spent: 2 − 1 = 1.
		assertEquals(1, user.recommends);
		assertEquals("1" + last.getString(R.string.rank_commend_tip), text(ReadingSteps.screen(last), R.id.commend_num));
	}
}
