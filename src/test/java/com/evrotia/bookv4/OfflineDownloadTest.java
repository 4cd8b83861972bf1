package com.evrotia.bookv4;

import static com.evrotia.bookv4.MoneySteps.chapterFile;
import static com.evrotia.bookv4.MoneySteps.text;
import static com.evrotia.bookv4.ReadingSteps.find;
import static com.evrotia.bookv4.StartApp.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.logic.BookHistoryUtil;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.BookReadActivity;
import com.evrotia.bookv4.ui.OfflineDnldChapterActvity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;
import standin.State;

/** Native graphics: the reader's page factory measures real text widths. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfflineDownloadTest {
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		StartApp.freshDevice();
		server = new StandInServer().start();
		ApiUrl.url_domain = server.url();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * The book detail's download: the chapters after the first hold two paid ones, so with no balance it
	 * sends the user to top up; with balance it orders them, then saves every chapter on the device as text,
	 * and they read with no network.
	 */
	@Test
	public void chaptersAreOrderedThenSavedOnTheDevice() throws Exception {
		// Added before launch, so the detail loads the reward along with the book.
		MoneySteps.rewardFirstBook(server);
		Activity home = StartApp.launch();
		State.User user = AccountSteps.logIn(server, home, "13800000005");
		// The first limited-free tile: the book rewarded above.
		home.findViewById(R.id.iv_index_linearL1).performClick();
		BookDetailActivity detail = next(BookDetailActivity.class);
		int bookId = detail.bookInfo.BookId;
		View intro = detail.bookIntroduceFgm.getView();

		find(intro, R.id.iv_intro_download).performClick();
		OfflineDnldChapterActvity download = next(OfflineDnldChapterActvity.class);
		// 20 is the two paid chapters at 10 each.
		assertEquals("5章，需20咕噜，余额0咕噜", text(download, R.id.download_tip));
		assertEquals(download.getString(R.string.offline_pay_tip), text(download, R.id.btn_download));
		assertFalse(download.findViewById(R.id.rb_download2).isEnabled());
		// Closing this screen makes the next tap open a new one, which reads the balance again.
		download.onBackPressed();

		// Only the server's balance changes; the app sees it when the download screen opens again.
		server.state.recharge(user, 100);
		find(intro, R.id.iv_intro_download).performClick();
		download = next(OfflineDnldChapterActvity.class);
		assertEquals("5章，需20咕噜，余额100咕噜", text(download, R.id.download_tip));
		assertEquals(download.getString(R.string.download_btn_start), text(download, R.id.btn_download));
		download.findViewById(R.id.btn_download).performClick();
		OfflineDnldChapterActvity running = download;
		// The screen finishes itself when the download ends; the test waits for that instead of a
		// fixed time.
		ReadingSteps.until("the download ends", running::isFinishing);
		// 100 − 2 × 10 = 80.
		assertEquals(80, user.balance);
		assertEquals(2, user.orders.size());
		// Chapters 2 to 5, those after the first, must each be saved with the catalogue's exact
		// text.
		for (int menuId = 2; menuId <= 5; menuId++)
			assertEquals(server.catalogue.chapter(bookId, menuId).get("text").getAsString(),
							FileUtils.ReadTxtFile(chapterFile(bookId, menuId)));

		// with no network the chapter list opens the last (paid) chapter from the device
		Application app = RuntimeEnvironment.getApplication();
		// A null active network is how the app sees that there is no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ListView chapters = (ListView) MoneySteps.openMenu(detail).findViewById(R.id.lv_book_menu);
		// Position 4 is the fifth row, chapter 5, as long as the list shows from its top.
		chapters.performItemClick(chapters.getChildAt(4), 4, 4);
		next(BookReadActivity.class);
		// The reader writes its history only once the chapter is laid out, so the test waits on
		// that.
		ReadingSteps.until("the chapter shows", () -> BookHistoryUtil.GetBookId(bookId) != null);
		assertEquals(5, BookHistoryUtil.GetBookId(bookId).menu_id);
		// buf_end > 0: the shown page covered some of the chapter's text.
		assertTrue(BookHistoryUtil.GetBookId(bookId).buf_end > 0);
	}
}
