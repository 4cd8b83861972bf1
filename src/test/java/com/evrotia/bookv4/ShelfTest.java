package com.evrotia.bookv4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.BookUtil;
import com.evrotia.bookv4.logic.BookCollectionUtil;
import com.evrotia.bookv4.logic.BookHistoryUtil;
import com.evrotia.bookv4.logic.BookOfflineUtil;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.BookReadActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;

import standin.StandInServer;
import standin.State;

/** Native graphics: the reader opened from the shelf measures real text. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShelfTest {
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		// Clears files and settings left by earlier tests in this process, so the shelf and
		// history start empty.
		StartApp.freshDevice();
		server = new StandInServer().start();
		ApiUrl.url_domain = server.url();
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		// Cleared again so a later test class does not see this user's files or cached ggid.
		StartApp.freshDevice();
	}

	/**
	 * A signed-in user adds a featured book to the shelf from its detail: it is on the shelf and on the
	 * server's; a chapter published later marks it at the next start; reading it clears the mark and shows
	 * it as the book read last, which a tap reads on; the menu's local shelf lists the book read, its
	 * offline shelf the book kept for offline reading; deleting takes the book off the shelf and the
	 * server's.
	 */
	@Test
	public void addedBookIsOnShelfAndServerUntilDeleted() throws Exception {
		int bookId = server.catalogue.root.getAsJsonArray("limited").get(0).getAsInt();
		String name = server.catalogue.book(bookId).get("BookName").getAsString();
		// the detail's reward flipper needs a page: Robolectric's ViewFlipper divides by the page count
		server.state.rewards.add(new State.Reward(bookId, "g1", "书友甲", 100));
		// signed in as UserLoginActivity leaves it: the ggid in the disk cache
		server.state.addUser("shelf1");
		CacheUtils.getInstance().setDiskCache("ggid", "shelf1");
		Activity home = StartApp.launch();

		home.findViewById(R.id.iv_index_linearL1).performClick();
		// Home is paused before the detail is built, in the order Android uses when a screen opens
		// on top.
		ShelfSteps.leave(home);
		BookDetailActivity detail = StartApp.next(BookDetailActivity.class);
		detail.bookIntroduceFgm.getView().findViewById(R.id.bt_intro_add_to_bookself).performClick();
		StartApp.settle(Duration.ofSeconds(2));
		assertEquals(List.of(bookId), server.state.shelf("shelf1"));
		detail.onBackPressed();
		ShelfSteps.back(home);
		home.findViewById(R.id.bt_index_bookself).performClick();
		StartApp.settle(Duration.ofSeconds(1));
		GridView grid = home.findViewById(R.id.gr_bookself);
		assertEquals(name, name(grid, 0));

		// the author adds a chapter: at the next start the book and the shelf tab are marked
		server.catalogue.publish(bookId, "第6章", "新的一章。");
		home = StartApp.launch();
		// Looked up again: the earlier grid belongs to the previous home activity, not the new
		// one.
		grid = home.findViewById(R.id.gr_bookself);
		assertEquals(name, name(grid, 0));
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.iv_update).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.has_book_update).getVisibility());

		// reading it clears the mark; the shelf shows it as the book read last
		home.findViewById(R.id.bt_index_bookself).performClick();
		// Opens the reader for the book at position 0, the only book on the shelf.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		StartApp.settle(Duration.ofSeconds(1));
		ShelfSteps.leave(home);
		BookReadActivity reader = StartApp.next(BookReadActivity.class);
		// The reader stores the history in the background: this waits up to 50 × 200 ms = 10 s for
		// the record before leaving.
		for (int i = 0; i < 50 && BookHistoryUtil.GetBookId(bookId) == null; i++)
			StartApp.settle(Duration.ofMillis(200));
		reader.onBackPressed();
		ShelfSteps.back(home);
		TextView current = home.findViewById(R.id.current_read_book_name_tv);
		// The message shows the actual text if the ending does not match.
		assertTrue(current.getText().toString(), current.getText().toString().endsWith("《" + name + "》"));
		assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.iv_update).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.has_book_update).getVisibility());
		// a tap on it reads on where the reading stopped
		home.findViewById(R.id.current_read_layout).performClick();
		StartApp.settle(Duration.ofSeconds(1));
		// Taken from the started-activity queue without building it, so home stays the screen
		// under test.
		Intent readOn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BookReadActivity.class.getName(), readOn.getComponent().getClassName());
		assertEquals(bookId, ((BookInfo) readOn.getSerializableExtra("bookInfo")).BookId);
		// The intent must carry the chapter the history stored, not only a book.
		assertEquals(BookHistoryUtil.GetBookId(bookId).menu_id, readOn.getIntExtra("menuid", 0));

		// the menu's local shelf lists the book read
		shelf(home, R.string.bookself_record);
		assertEquals(name, name(grid, 0));
		// Only one book was read, so the local shelf holds exactly one entry.
		assertEquals(1, grid.getAdapter().getCount());

		// a book kept for offline reading (the downloader stores its id) is on the offline shelf
		BookUtil.saveBookids(BookOfflineUtil.filepath, BookOfflineUtil.filesname, "1001");
		shelf(home, R.string.bookself_offline);
		assertEquals(server.catalogue.book(1001).get("BookName").getAsString(), name(grid, 0));

		// delete: long press, check the book, delete
		shelf(home, R.string.bookself_collect);
		assertEquals(name, name(grid, 0));
		// The long-click listener is called directly to enter the checking mode; the click after
		// it checks the book.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		home.findViewById(R.id.bt_collection_delete).performClick();
		StartApp.settle(Duration.ofSeconds(2));
		// Both the server's shelf and the local collection must be empty.
		assertTrue(server.state.shelf("shelf1").isEmpty());
		assertFalse(BookCollectionUtil.isExistCollection(bookId));
		assertEquals(View.VISIBLE, home.findViewById(R.id.lo_bookself_no_collect).getVisibility());
	}

	/** Picks a shelf from the menu under the shelf's title. */
	private static void shelf(Activity home, int title) throws Exception {
		// The menu opens as a popup; its list is found through the latest popup window.
		home.findViewById(R.id.bookrack_style_layout).performClick();
		StartApp.settle(Duration.ofMillis(500));
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
						.findViewById(R.id.pop_lv);
		// Only laid-out rows are children, so the wanted entry must be visible in the list.
		for (int i = 0; i < menu.getChildCount(); i++) {
			View row = menu.getChildAt(i);
			TextView text = row.findViewById(R.id.bookrack_style_tv);
			if (text != null && text.getText().toString().equals(home.getString(title))) {
				// The position is also passed as the id.
				menu.performItemClick(row, i, i);
				StartApp.settle(Duration.ofSeconds(2));
				// The shelf title changes to the chosen entry, which shows the click took effect.
				assertEquals(home.getString(title), ((TextView) home.findViewById(R.id.bookrack_style)).getText().toString());
				return;
			}
		}
		// No row matched the title, so the test fails here instead of going on with the wrong
		// shelf.
		throw new AssertionError("no menu entry " + home.getString(title));
	}

	private static String name(GridView grid, int position) {
		// Fails with a clear assertion instead of a null when the grid has too few items.
		assertTrue(grid.getChildCount() > position);
		return ((TextView) grid.getChildAt(position).findViewById(R.id.book_name)).getText().toString();
	}
}
