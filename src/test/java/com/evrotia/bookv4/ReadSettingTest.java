package com.evrotia.bookv4;

import static com.evrotia.bookv4.ReadingSteps.find;
import static com.evrotia.bookv4.StartApp.next;
import static com.evrotia.bookv4.ReadingSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.GridView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.BookHistory;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.logic.BookHistoryUtil;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.BookReadActivity;
import com.evrotia.bookv4.ui.ReadSettingActivity;
import com.evrotia.bookv4.widget.PageWidget3D;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.StandInServer;
import standin.State;

@RunWith(RobolectricTestRunner.class)
public class ReadSettingTest {
	private StandInServer server;
	private int bookId;

	@Before
	public void startServer() throws Exception {
		// Clears the device first, so no background, page effect, read-ahead or volume-key choice
		// from another test is already set.
		StartApp.freshDevice();
		server = new StandInServer().start();
		ApiUrl.url_domain = server.url();
		// The first of the catalogue's "limited" books, which is the book openFeaturedBook opens
		// from the home screen.
		bookId = server.catalogue.root.getAsJsonArray("limited").get(0).getAsInt();
		// the detail's reward flipper needs a page: Robolectric's ViewFlipper divides by the page count
		server.state.rewards.add(new State.Reward(bookId, "g1", "书友甲", 100));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * getChildAt counts the children on screen, so position is the adapter position only while the
	 * grid shows from its first item.
	 */
	private static void choose(Activity settings, int grid, int position) {
		GridView gv = settings.findViewById(grid);
		gv.performItemClick(gv.getChildAt(position), position, position);
	}

	/**
	 * A cell counts as chosen while its select mark is VISIBLE, because find skips a hidden mark.
	 */
	private static boolean chosen(Activity settings, int grid, int position) {
		GridView gv = settings.findViewById(grid);
		return find(gv.getChildAt(position), R.id.iv_readsetting_select) != null;
	}

	/**
	 * The reading settings of the user panel: the background, page effect, chapters read ahead and volume
	 * keys chosen are kept when the screen opens again, and the reader then uses them.
	 */
	@Test
	public void choicesAreKeptAndUsedByTheReader() throws Exception {
		Activity home = StartApp.launch();
		home.findViewById(R.id.bt_setting).performClick();
		ReadSettingActivity settings = next(ReadSettingActivity.class);
		choose(settings, R.id.gr_setting_bg, 3);
		choose(settings, R.id.gr_setting_special, 2);
		choose(settings, R.id.gr_setting_loading, 0);
		((CheckBox) settings.findViewById(R.id.switch_voice_btn)).performClick();
		settings.findViewById(R.id.bt_read_setting_back).performClick();
		// The back button has to finish the screen, so the reopened screen below reads only what
		// was kept.
		assertTrue(settings.isFinishing());

		home.findViewById(R.id.bt_setting).performClick();
		ReadSettingActivity again = next(ReadSettingActivity.class);
		// Gives the reopened screen a second to mark its kept choices before the grids are read.
		StartApp.settle(Duration.ofSeconds(1));
		assertTrue(chosen(again, R.id.gr_setting_bg, 3));
		// Only one background is marked: choosing 3 took the mark off the first cell.
		assertFalse(chosen(again, R.id.gr_setting_bg, 0));
		assertTrue(chosen(again, R.id.gr_setting_special, 2));
		assertTrue(chosen(again, R.id.gr_setting_loading, 0));
		// One click turned the box off, so on a fresh device it starts checked.
		assertFalse(((CheckBox) again.findViewById(R.id.switch_voice_btn)).isChecked());
		again.onBackPressed();

		// the reader: 3D page turns on the chosen background, no chapters read ahead, volume keys left alone
		BookDetailActivity detail = ReadingSteps.openFeaturedBook(home);
		find(detail.bookIntroduceFgm.getView(), R.id.bt_intro_read).performClick();
		BookReadActivity reader = next(BookReadActivity.class);
		// The book's history entry appears once the first page is shown.
		until("the first page", () -> BookHistoryUtil.GetBookId(bookId) != null);
		assertNotNull(find(reader.getWindow().getDecorView(), PageWidget3D.class));
		// readColorBg is indexed as the background grid is, so cell 3 gives the colour at [3].
		assertEquals(ReaderApplication.readColorBg[3], ((ColorDrawable) reader.findViewById(R.id.read).getBackground()).getColor());
		BookHistory first = BookHistoryUtil.GetBookId(bookId);
		// A full press and release. With volume keys left alone, it must not move the page, so
		// buf_begin stays the same.
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
		StartApp.settle(Duration.ofSeconds(1));
		assertEquals(first.buf_begin, BookHistoryUtil.GetBookId(bookId).buf_begin);
		// Read-ahead choice 0: only chapter 1 is on the device, and chapter 2 is not.
		assertTrue(FileUtils.checkFileExists(AppConfig.SDPATH + "bookcon/" + bookId + "/1.t"));
		assertFalse(FileUtils.checkFileExists(AppConfig.SDPATH + "bookcon/" + bookId + "/2.t"));
	}
}
