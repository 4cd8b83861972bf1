package com.evrotia.bookv4;

import static com.evrotia.bookv4.ReadingSteps.find;
import static com.evrotia.bookv4.StartApp.next;
import static com.evrotia.bookv4.ReadingSteps.tap;
import static com.evrotia.bookv4.ReadingSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.BookHistory;
import com.evrotia.bookv4.been.ReadVerticalListData;
import com.evrotia.bookv4.logic.BookHistoryUtil;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.BookReadActivity;
import com.evrotia.bookv4.ui.BookReadVerticalActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;
import standin.State;

/** Native graphics: the page factory measures real text widths. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookReadVerticalTest {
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

	/** The text of a chapter's screens in the list, in order. */
	private String text(ListAdapter screens, int menuId) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < screens.getCount(); i++) {
			ReadVerticalListData screen = (ReadVerticalListData) screens.getItem(i);
			if (screen.currnetMenuId == menuId)
				for (String line : screen.content)
					text.append(line);
		}
		return text.toString();
	}

	private String chapter(int menuId) {
		return server.catalogue.chapter(bookId, menuId).get("text").getAsString().replace("\n", "");
	}

	/**
	 * The reader's settings switch to scroll mode: the chapter shows as a list of screens, scrolling to its
	 * end loads the next chapter into the list, and the position read is saved.
	 */
	@Test
	public void chaptersScrollAsOneListLoadingTheNextAtTheEnd() throws Exception {
		BookDetailActivity detail = ReadingSteps.openFeaturedBook(StartApp.launch());
		find(detail.bookIntroduceFgm.getView(), R.id.bt_intro_read).performClick();
		BookReadActivity pages = next(BookReadActivity.class);
		// The history entry for the book appears only once the paged reader has shown a page, so
		// the menu is opened only after that.
		until("the first page", () -> BookHistoryUtil.GetBookId(bookId) != null);
		pages.findViewById(R.id.prompt_02).performClick();
		// A tap at the centre of the window opens the reading menu, which holds the settings
		// button.
		tap(pages, pages.getWindow().getDecorView().getWidth() / 2f, pages.getWindow().getDecorView().getHeight() / 2f);
		pages.findViewById(R.id.tv_reading_setting).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
						.findViewById(R.id.setting_special_tv1).performClick();
		// Choosing scroll mode closes the paged reader and starts the vertical one.
		assertTrue(pages.isFinishing());

		BookReadVerticalActivity reader = next(BookReadVerticalActivity.class);
		ListView list = reader.findViewById(R.id.msg_listView);
		// The count also takes in the list's header and footer views, so only more than two means
		// screens have arrived.
		until("chapter 1", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		// The wrapped adapter indexes screens alone, without the header rows.
		ListAdapter screens = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(chapter(1), text(screens, 1));
		assertEquals(1, ((ReadVerticalListData) screens.getItem(0)).currnetMenuId);
		assertEquals(0, ((ReadVerticalListData) screens.getItem(0)).begin);

		// scrolled to its end, the next chapter follows in the same list
		for (int i = 0; i < 10 && text(screens, 2).isEmpty(); i++)
			ListGestures.drag(list, list.getHeight() * 3 / 4, list.getHeight() / 4);
		until("chapter 2", () -> !text(screens, 2).isEmpty());
		assertEquals(chapter(1), text(screens, 1));
		assertEquals(chapter(2), text(screens, 2));

		// reading into it saves the place
		for (int i = 0; i < 10 && BookHistoryUtil.GetBookId(bookId).menu_id == 1; i++)
			ListGestures.drag(list, list.getHeight() * 3 / 4, list.getHeight() / 4);
		// Lets the saving of the place finish before the history is read.
		StartApp.settle(java.time.Duration.ofSeconds(1));
		BookHistory place = BookHistoryUtil.GetBookId(bookId);
		assertEquals(2, place.menu_id);
		// List positions count one header ahead of the screens, so minus one gives the top visible
		// screen's index in the adapter.
		ReadVerticalListData top = (ReadVerticalListData) screens.getItem(list.getFirstVisiblePosition() - 1);
		// The saved place is the start offset of the screen at the top.
		assertEquals(top.begin, place.buf_begin);
	}
}
