package com.evrotia.bookv4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FeaturedTest {
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = new StandInServer().start();
		// The static URL field is set before StartApp.launch(), so every request the app makes
		// goes to this server.
		ApiUrl.url_domain = server.url();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Each book block of the featured tab (head gallery, limited-free, hot, male, female, best-selling, new
	 * rank) shows catalogue books, and a tap on any of them opens that book's detail.
	 */
	@Test
	public void everyBlockShowsBooksThatOpenTheirDetail() throws Exception {
		Activity home = StartApp.launch();
		// Each row is {block, tile, name}. The name is looked up under its block's view, not the
		// whole screen.
		int[][] tiles = { // block, tile, the tile's name
				{ R.id.lo_index_r_limited, R.id.iv_index_linearL1, R.id.textView1 },
				{ R.id.lo_index_r_limited, R.id.iv_index_linearL3, R.id.textView3 },
				{ R.id.lo_index_r_hot_new, R.id.lo_boutique_hot_1, R.id.tv_index_hot_name_1 },
				{ R.id.lo_index_r_hot_new, R.id.lo_boutique_hot_2, R.id.tv_index_hot_name_2 },
				{ R.id.lo_index_male_rank, R.id.lo_boutique_male_1, R.id.tv_index_male_name_1 },
				{ R.id.lo_index_male_rank, R.id.lo_boutique_male_img, R.id.tv_index_male_name__img },
				{ R.id.lo_index_male_rank, R.id.lo_boutique_male_5, R.id.tv_index_male_5 },
				{ R.id.lo_index_female, R.id.lo_boutique_female_1, R.id.tv_index_female_name_1 },
				{ R.id.lo_index_female, R.id.lo_boutique_female_new, R.id.tv_index_female_name_new },
				{ R.id.lo_index_female, R.id.lo_boutique_female_5, R.id.tv_index_female_5 },
				{ R.id.lo_index_sellwell, R.id.lo_boutique_sellwell_1, R.id.tv_index_sellwell_name_1 },
				{ R.id.lo_index_sellwell, R.id.lo_boutique_sellwell_new, R.id.tv_index_sellwell_name_new },
				{ R.id.lo_index_sellwell, R.id.lo_boutique_sellwell_5, R.id.tv_index_sellwell_5 },
				{ R.id.lo_index_new_rank, R.id.lo_newrank_1, R.id.tv_index_rank_1_book_name },
				{ R.id.lo_index_new_rank, R.id.lo_newrank_5, R.id.tv_index_rank_5_book_name } };
		for (int[] tile : tiles) {
			View block = home.findViewById(tile[0]);
			String name = ((TextView) block.findViewById(tile[2])).getText().toString();
			// The name is checked before the tap, so a tile showing text that is not a catalogue
			// book fails here and reports that text.
			assertNotNull("not a catalogue book: '" + name + "'", book(name));
			block.findViewById(tile[1]).performClick();
			// opened() takes this tap's started screen off the queue, so the next tile's check
			// sees only its own.
			assertEquals(name, opened().BookName);
		}

		// the head gallery: its selected cover opens its book, one of the catalogue's head books
		AdapterView<?> gallery = home.findViewById(R.id.lo_index_r_head).findViewById(R.id.banner_gallery);
		// The gallery's position may run past the number of head books, so the modulo below maps
		// it back: with 3 head books, position 7 is head book 1.
		int selected = gallery.getSelectedItemPosition();
		gallery.performItemClick(gallery.getSelectedView(), selected, selected);
		BookInfo head = opened();
		int headCount = server.catalogue.root.getAsJsonArray("head").size();
		assertEquals(server.catalogue.root.getAsJsonArray("head").get(selected % headCount).getAsInt(), head.BookId);

		// the detail that opens shows that book
		BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, last).setup().get();
		// This lets the detail's requests answer before its book name is read.
		StartApp.settle(Duration.ofSeconds(2));
		assertEquals(head.BookName, ((TextView) detail.bookIntroduceFgm.getView().findViewById(R.id.tv_intro_book_name))
						.getText().toString());
	}

	/**
	 * Set only by opened(); holds the intent of the last screen a tap started.
	 */
	private Intent last;

	/** The book of the detail screen that the last tap started. */
	private BookInfo opened() {
		// getNextStartedActivity removes the intent from Robolectric's queue, so a second call
		// after one tap returns null.
		last = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen was started", last);
		assertEquals(BookDetailActivity.class.getName(), last.getComponent().getClassName());
		BookInfo info = (BookInfo) last.getSerializableExtra("bookInfo");
		// The name and id must both belong to one catalogue book; an unknown name makes book()
		// return null and throws NullPointerException here.
		assertEquals(info.BookName, book(info.BookName).get("BookName").getAsString());
		assertEquals(info.BookId, book(info.BookName).get("BookId").getAsInt());
		return info;
	}

	private JsonObject book(String name) {
		for (JsonObject book : server.catalogue.books())
			if (book.get("BookName").getAsString().equals(name))
				return book;
		// Returns null when no catalogue book has this name; with two books of one name, the first
		// one in the catalogue wins.
		return null;
	}
}
