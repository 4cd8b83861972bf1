package com.evrotia.bookv4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.LabelSettingActivity;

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

@RunWith(RobolectricTestRunner.class)
public class GuessTest {
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		// freshDevice runs here and again after the server stops, around the ggid this test writes
		// to the disk cache.
		StartApp.freshDevice();
		server = new StandInServer().start();
		ApiUrl.url_domain = server.url();
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		StartApp.freshDevice();
	}

	/**
	 * The guess tab shows books like those on the user's shelf and the books of the user's labels (all books
	 * while none is chosen); the label settings show the boy and girl labels, and a label toggled there
	 * narrows the tab's list to its books, which open their detail.
	 */
	@Test
	public void labelsChosenInSettingsChangeTheGuessedBooks() throws Exception {
		server.state.addUser("guess1");
		server.state.collect("guess1", Arrays.asList(1002)); // 星海远航, 科幻
		// Written before launch, so the guess tab asks for guess1's books without a log-in.
		CacheUtils.getInstance().setDiskCache("ggid", "guess1");
		Activity home = StartApp.launch();
		home.findViewById(R.id.bt_index_guess).performClick();
		StartApp.settle(Duration.ofSeconds(1));
		View collect = home.findViewById(R.id.lo_guess_by_collect_layout);
		assertEquals("机甲纪元", ((TextView) collect.findViewById(R.id.bookName_2)).getText().toString());
		ListView labelBooks = home.findViewById(R.id.lv_guess_label_book_list);
		// No label is chosen yet, so this is the all-books list.
		assertEquals(10, labelBooks.getAdapter().getCount());

		home.findViewById(R.id.bt_label_setting).performClick();
		ShelfSteps.leave(home);
		LabelSettingActivity settings = StartApp.next(LabelSettingActivity.class);
		List<String> texts = StartApp.texts(settings.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("科幻", "星际", "机甲", "武侠", "江湖")));
		settings.findViewById(R.id.bt_label_girl).performClick();
		StartApp.settle(Duration.ofSeconds(1));
		texts = StartApp.texts(settings.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("言情", "校园", "古言", "宫廷")));

		// 宫廷 (古言): only 宫墙柳 has it
		AdapterView<?> grid = grid(settings.getWindow().getDecorView(), "古言");
		// The first cell of the 古言 grid is 宫廷; a click toggles it on.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		StartApp.settle(Duration.ofSeconds(1));
		settings.onBackPressed();
		ShelfSteps.back(home);
		// The same list object, reloaded after home comes back: it falls from 10 books to the one
		// with the label.
		assertEquals(1, labelBooks.getAdapter().getCount());
		assertEquals("宫墙柳", ((BookInfo) labelBooks.getAdapter().getItem(0)).BookName);

		labelBooks.performItemClick(labelBooks.getChildAt(0), 0, 0);
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail must open the listed book, 宫墙柳, whose catalogue id is 1005.
		assertEquals(1005, ((BookInfo) detail.getSerializableExtra("bookInfo")).BookId);
	}

	/** The label grid of the category with this title. */
	private static AdapterView<?> grid(View root, String title) {
		List<View> found = new ArrayList<>();
		find(root, title, found);
		// The title must match exactly one category; none or two fails here rather than picking a
		// wrong grid.
		assertEquals(1, found.size());
		// The title and its grid share a category layout two levels up; nesting label_type any
		// deeper breaks this lookup.
		return (AdapterView<?>) ((View) found.get(0).getParent().getParent()).findViewById(R.id.label_gv);
	}

	private static void find(View view, String text, List<View> found) {
		// Only label_type views count, so a label cell with the same text as a category title is
		// not matched.
		if (view instanceof TextView && view.getId() == R.id.label_type && text.equals(((TextView) view).getText().toString()))
			found.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				find(((ViewGroup) view).getChildAt(i), text, found);
	}
}
