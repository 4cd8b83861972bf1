package com.evrotia.bookv4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.RankActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import standin.StandInServer;

/** The ranks from the featured tab: each tab in its order, more at the list's end and on a pull, a book's detail. */
@RunWith(RobolectricTestRunner.class)
public class RankTest {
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
	public void ranksListInOrderPageAndOpenBooks() throws Exception {
		Activity home = StartApp.launch();

		// the male rank's four tabs: newest, clicks, words, collections (male books: fewer than a page)
		RankActivity rank = openRank(home, R.id.bt_index_male_more);
		int[] tabs = { R.id.bt_rank_update_time, R.id.bt_rank_click_most, R.id.bt_rank_word_count,
						R.id.bt_rank_collection_count };
		String[] fields = { "SubmitTime", "Wapallhit", "Wordsum", "Wapallcollect" };
		for (int i = 0; i < tabs.length; i++) {
			rank.findViewById(tabs[i]).performClick();
			StartApp.settle(Duration.ofMillis(500));
			assertEquals(fields[i], order(1, fields[i]), shown(shownList(rank)));
		}
		rank.onBackPressed();

		// the all-rank's first tab (collections): a page of 10, the next at the list's end, the next on a pull
		rank = openRank(home, R.id.bt_new_rank_more);
		ListView list = shownList(rank);
		List<String> all = order(0, "Wapallcollect");
		assertEquals(all.subList(0, 10), shown(list));
		ListGestures.scrollToEnd(list);
		assertEquals(all.subList(0, 20), shown(list));
		list.smoothScrollToPosition(0);
		StartApp.settle(Duration.ofSeconds(1));
		ListGestures.pull(list);
		assertEquals(all.subList(0, 30), shown(list));
		// the pull's header, put away when the page came, tells the time of the update
		assertTrue(((TextView) list.findViewById(R.id.head_lastUpdatedTextView)).getText().toString()
						.startsWith(rank.getString(R.string.pull_to_refresh_updated_label)));
		// then the end: the last books once, and "all loaded"
		ListGestures.scrollToEnd(list);
		assertEquals(all, shown(list));
		ListGestures.scrollToEnd(list);
		assertEquals(all, shown(list));
		assertEquals(rank.getString(R.string.load_full),
						((TextView) list.findViewById(R.id.listview_foot_more)).getText().toString());

		// a row opens its book's detail (the list's first row is the pull header)
		list.performItemClick(null, 3, 3);
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(all.get(2), ((BookInfo) detail.getSerializableExtra("bookInfo")).BookName);
		// the "all loaded" footer opens nothing
		list.performItemClick(null, list.getCount() - 1, list.getCount() - 1);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private RankActivity openRank(Activity home, int more) throws Exception {
		home.findViewById(more).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		RankActivity rank = Robolectric.buildActivity(RankActivity.class, intent).setup().get();
		StartApp.settle(Duration.ofSeconds(2));
		return rank;
	}

	/** The list of the tab that shows. */
	private static ListView shownList(Activity rank) {
		ViewPager pager = (ViewPager) rank.findViewById(R.id.rank_viewPager);
		Fragment tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
		return (ListView) tab.getView().findViewById(R.id.lv_rank_List);
	}

	/** The catalogue's book names of a type (0 all, 1 male), the most of a field first. */
	private List<String> order(int type, String field) {
		List<JsonObject> books = new ArrayList<JsonObject>();
		for (JsonObject b : server.catalogue.books())
			if (type == 0 || b.get("sex").getAsInt() == type)
				books.add(b);
		Comparator<JsonObject> most = field.equals("SubmitTime") ? Comparator.comparing(b -> b.get(field).getAsString())
						: Comparator.comparingLong(b -> b.get(field).getAsLong());
		books.sort(most.reversed());
		List<String> names = new ArrayList<String>();
		for (JsonObject b : books)
			names.add(b.get("BookName").getAsString());
		return names;
	}

	private static List<String> shown(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof BookInfo)
				names.add(((BookInfo) list.getItemAtPosition(i)).BookName);
		return names;
	}
}
