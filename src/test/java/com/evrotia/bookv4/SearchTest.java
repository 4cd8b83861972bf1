package com.evrotia.bookv4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.BookSearch;
import com.evrotia.bookv4.been.SearchKey;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.BookLabelSearchActivity;
import com.evrotia.bookv4.ui.BookSearchActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** Search from the home screen: hot keys, paged results, a result's detail and its label's books, the kept keys. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = new StandInServer().start();
		ApiUrl.url_domain = server.url();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void searchPagesResultsOpensBooksAndKeepsTheKey() throws Exception {
		Activity home = StartApp.launch();
		BookSearchActivity search = openSearch(home);

		// the hot keys show, and one of them searches at a touch; a short first page says there is no more
		View flow = search.findViewById(R.id.lo_keywords);
		// The hot keys shown must be a non-empty subset of the catalogue's hotKeys.
		List<String> hot = StartApp.texts(flow);
		List<String> hotKeys = new ArrayList<String>();
		for (JsonElement k : server.catalogue.root.getAsJsonArray("hotKeys"))
			hotKeys.add(k.getAsString());
		assertFalse(hot.isEmpty());
		assertTrue(hot.toString(), hotKeys.containsAll(hot));
		// "江湖" has to be among the hot keys shown, or findText returns null.
		findText(flow, "江湖").performClick();
		StartApp.settle(Duration.ofSeconds(2));
		ListView results = (ListView) search.findViewById(R.id.lv_search_list);
		// names rebuilds the expected list from the catalogue, in its order.
		assertEquals(names("江湖"), shown(results));
		assertEquals(search.getString(R.string.search_no_more), footTips(search));

		// an empty key is refused
		EditText input = (EditText) search.findViewById(R.id.ed_book_search);
		// the user taps the field (Robolectric's activity reports its focus only as set here)
		shadowOf(search).setCurrentFocus(input);
		input.setText("");
		search.findViewById(R.id.ibt_book_search).performClick();
		// The toast shows at once. The settle after it shows that the refused key asked nothing,
		// because the results are unchanged.
		assertEquals(search.getString(R.string.search_no_input), ShadowToast.getTextOfLatestToast());
		StartApp.settle(Duration.ofSeconds(1));
		assertEquals(names("江湖"), shown(results));

		// a key lists its books a page (20) at a time, more at the list's end, until there are no more
		input.setText("短篇");
		search.findViewById(R.id.ibt_book_search).performClick();
		StartApp.settle(Duration.ofSeconds(2));
		List<String> all = names("短篇");
		// "短篇" must find more than 20 books for subList(0, 20), and at least 22 for the get(21)
		// below.
		assertEquals(all.subList(0, 20), shown(results));
		ListGestures.scrollToEnd(results);
		assertEquals(all, shown(results));
		// A second scroll at the end adds nothing once the total is reached.
		ListGestures.scrollToEnd(results);
		assertEquals(all, shown(results));
		assertEquals(search.getString(R.string.book_search_no_more), footTips(search));

		// another key starts again from page 1 and a total of 0: one that finds nothing says so, one that
		// finds books pages them from their start
		input.setText("无此书");
		search.findViewById(R.id.ibt_book_search).performClick();
		StartApp.settle(Duration.ofSeconds(2));
		assertEquals(search.getString(R.string.book_search_none), footTips(search));
		input.setText("短篇");
		search.findViewById(R.id.ibt_book_search).performClick();
		StartApp.settle(Duration.ofSeconds(2));
		// Exactly the first 20 again, not appended to the earlier list.
		assertEquals(all.subList(0, 20), shown(results));
		ListGestures.scrollToEnd(results);
		assertEquals(all, shown(results));

		// a result opens its book's detail; its label lists the label's books, paged the same way
		results.performItemClick(null, 1, 1);
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		BookInfo book = (BookInfo) detail.getSerializableExtra("bookInfo");
		assertEquals(all.get(1), book.BookName);
		// Robolectric only records the started intent, so the detail screen is built from it here.
		Activity detailScreen = Robolectric.buildActivity(BookDetailActivity.class, detail).setup().get();
		StartApp.settle(Duration.ofSeconds(2));
		((AdapterView<?>) detailScreen.findViewById(R.id.intro_label_gridview)).performItemClick(null, 0, 0);
		Intent label = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("短篇", label.getStringExtra("key"));
		BookLabelSearchActivity labelScreen = Robolectric.buildActivity(BookLabelSearchActivity.class, label).setup().get();
		StartApp.settle(Duration.ofSeconds(2));
		ListView labels = (ListView) labelScreen.findViewById(R.id.lv_search_list);
		assertEquals(all.subList(0, 20), shown(labels));
		ListGestures.scrollToEnd(labels);
		assertEquals(all, shown(labels));
		// Position 21 is on the second page, which exists only after the scroll loaded it.
		labels.performItemClick(null, 21, 21);
		detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(all.get(21), ((BookInfo) detail.getSerializableExtra("bookInfo")).BookName);
		labelScreen.onBackPressed();
		detailScreen.onBackPressed();
		search.onBackPressed();

		// next time, the searched key is kept (SQLite) and offered while typing; choosing it searches again
		search = openSearch(home);
		input = (EditText) search.findViewById(R.id.ed_book_search);
		shadowOf(search).setCurrentFocus(input);
		// A prefix of the kept key is enough to offer it.
		input.setText("短");
		ListView keys = (ListView) search.findViewById(R.id.lv_quick_search);
		assertEquals(View.VISIBLE, keys.getVisibility());
		assertEquals("短篇", ((SearchKey) keys.getItemAtPosition(0)).keyStr);
		keys.performItemClick(null, 0, 0);
		StartApp.settle(Duration.ofSeconds(2));
		assertEquals("短篇", input.getText().toString());
		results = (ListView) search.findViewById(R.id.lv_search_list);
		assertEquals(all.subList(0, 20), shown(results));

		// clearing the input hides the results and brings back the hot keys
		search.findViewById(R.id.iv_search_delete).performClick();
		assertEquals("", input.getText().toString());
		assertEquals(View.GONE, search.findViewById(R.id.lo_search_result).getVisibility());
		assertEquals(View.VISIBLE, search.findViewById(R.id.lo_search_hotkey).getVisibility());
	}

	/**
	 * Builds the screen from the intent the home screen started, then lets it load its hot keys.
	 */
	private BookSearchActivity openSearch(Activity home) throws Exception {
		home.findViewById(R.id.iv_index_search).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		BookSearchActivity search = Robolectric.buildActivity(BookSearchActivity.class, intent).setup().get();
		StartApp.settle(Duration.ofSeconds(2));
		return search;
	}

	/** The catalogue's books that a key finds, in the catalogue's order. */
	private List<String> names(String key) {
		List<String> list = new ArrayList<String>();
		for (JsonObject b : server.catalogue.books())
			for (String field : new String[] { "BookName", "Author", "Tags", "FtypeName" })
				if (b.get(field).getAsString().contains(key)) {
					list.add(b.get("BookName").getAsString());
					break;
				}
		return list;
	}

	/** The books the result list holds (not its footer). */
	private static List<String> shown(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof BookSearch)
				names.add(((BookSearch) list.getItemAtPosition(i)).BookName);
		return names;
	}

	private static String footTips(Activity screen) {
		return ((TextView) ((ListView) screen.findViewById(R.id.lv_search_list)).findViewById(R.id.tv_foot_tips))
						.getText().toString();
	}

	/**
	 * Exact text match, depth first. Returns null when no view has the text.
	 */
	private static TextView findText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return (TextView) root;
		if (root instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				TextView found = findText(((android.view.ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}
