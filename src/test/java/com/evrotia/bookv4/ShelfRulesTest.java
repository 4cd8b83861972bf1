package com.evrotia.bookv4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.SharePreferenceUtils;
import com.evrotia.bookv4.logic.BookCollectionAsynUtil;
import com.evrotia.bookv4.logic.BookCollectionUtil;
import com.evrotia.bookv4.logic.UpdateBookUpdateState;
import com.evrotia.bookv4.service.AppService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** The rules the bookshelf rests on: how the device's and the server's shelves meet, when a book is marked. */
@RunWith(RobolectricTestRunner.class)
public class ShelfRulesTest {
	private StandInServer server;
	private Application app;

	@Before
	public void startServer() throws Exception {
		StartApp.freshDevice();
		server = new StandInServer().start();
		ApiUrl.url_domain = server.url();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		// Clears again after the test, so the ggid and shelf set here don't reach a later test.
		StartApp.freshDevice();
	}

	/**
	 * A load asking the server takes the server's shelf over the device's (a book taken off elsewhere goes);
	 * an empty server shelf leaves the device's; the start's sync sends the device's shelf to the server.
	 */
	@Test
	public void serverShelfReplacesDevicesAndStartSyncSendsDevicesToServer() throws Exception {
		login("u1");
		// 1001 and 1002 are on the device and the server.
		add(1001, 1002); // on both
		server.state.uncollect("u1", 1001);
		server.state.collect("u1", Arrays.asList(1003));
		// The server's shelf wins: 1001 goes and 1003 comes, newest first. The device then holds
		// the same, so a load that doesn't ask the server gives it too.
		assertEquals(Arrays.asList(1003, 1002), ids(load(true)));
		assertEquals(Arrays.asList(1003, 1002), ids(load(false)));

		login("u2");
		add(1004);
		server.state.uncollect("u2", 1004);
		// The server's shelf is empty, so the device's 1004 stays.
		assertEquals(Arrays.asList(1004), ids(load(true)));
		new AppService().asynCollection(app);
		StartApp.settle(Duration.ofSeconds(1));
		// The start's sync puts the device's 1004 back on the server.
		assertEquals(Arrays.asList(1004), server.state.shelf("u2"));
	}

	/**
	 * A shelf book gets its mark, and the shelf its count, when a chapter came after it was collected; a
	 * book opened today keeps its mark off though the server still reports the update.
	 */
	@Test
	public void bookIsMarkedForChaptersAfterItsCollectionUntilOpened() throws Exception {
		login("u3");
		add(1005, 1006);
		// The chapter has to come after the collection to count as an update.
		StartApp.settle(Duration.ofSeconds(1));
		server.catalogue.publish(1006, "第6章", "新的一章。");
		List<BookInfo> shelf = load(true);
		assertEquals(Arrays.asList(1006, 1005), ids(shelf));
		assertEquals(1, shelf.get(0).IsNewUpdate);
		assertEquals(0, shelf.get(1).IsNewUpdate);
		// One shelf book has an update, so the count is 1.
		assertEquals(1, SharePreferenceUtils.getInt(app, "bookrack", "update_books_count", 0));

		// The book is opened today. The count drops to 0 and stays 0 after the next load, though
		// the server still reports the chapter.
		new UpdateBookUpdateState(1006).execute(1);
		StartApp.settle(Duration.ofSeconds(1));
		assertEquals(0, SharePreferenceUtils.getInt(app, "bookrack", "update_books_count", 0));
		shelf = load(true);
		assertEquals(0, shelf.get(0).IsNewUpdate);
		assertEquals(0, SharePreferenceUtils.getInt(app, "bookrack", "update_books_count", 0));
	}

	/** A visitor's delete takes one book off the device and the server, and leaves the others. */
	@Test
	public void visitorsDeleteLeavesTheOtherBooks() throws Exception {
		login("");
		add(1007, 1008);
		List<BookInfo> shelf = load(false);
		assertEquals(Arrays.asList(1008, 1007), ids(shelf));
		// Deletes only the first shown, 1008.
		new BookCollectionAsynUtil(app, shelf.subList(0, 1), "tourist", new Handler(Looper.getMainLooper())).execute(2);
		StartApp.settle(Duration.ofSeconds(1));
		assertEquals(Arrays.asList(1007), server.state.shelf(""));
		assertEquals(Arrays.asList(1007), ids(load(false)));
	}

	/**
	 * An empty ggid is a visitor, whose adds go as "tourist".
	 */
	private static void login(String ggid) throws Exception {
		CacheUtils.getInstance().setDiskCache("ggid", ggid);
	}

	/** Adds books to the shelf as the detail screen does, the first given last. */
	private void add(int... bookIds) throws Exception {
		for (int bookId : bookIds) {
			BookInfo book = new BookInfo();
			book.BookId = bookId;
			book.BookName = server.catalogue.book(bookId).get("BookName").getAsString();
			String ggid = CacheUtils.getInstance().getDiskCache("ggid");
			new BookCollectionAsynUtil(app, new ArrayList<>(List.of(book)), ggid.isEmpty() ? "tourist" : ggid,
							new Handler(Looper.getMainLooper())).execute(1);
			// Each add settles before the next, so their order is kept.
			StartApp.settle(Duration.ofMillis(500));
		}
	}

	/** The shelf as the bookshelf tab loads it, asking the server or not. */
	private static List<BookInfo> load(boolean askServer) throws Exception {
		List<List<BookInfo>> result = new ArrayList<>();
		new BookCollectionUtil(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper(), msg -> {
			// Only message 20 carries the shelf. Exactly one is expected per load.
			if (msg.what == 20)
				result.add((List<BookInfo>) msg.obj);
			return true;
		}), askServer).execute();
		StartApp.settle(Duration.ofSeconds(1));
		assertEquals(1, result.size());
		assertNotNull(result.get(0));
		return result.get(0);
	}

	private static List<Integer> ids(List<BookInfo> books) {
		List<Integer> ids = new ArrayList<>();
		for (BookInfo book : books)
			ids.add(book.BookId);
		return ids;
	}
}
