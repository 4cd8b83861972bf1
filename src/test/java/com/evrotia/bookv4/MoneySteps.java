package com.evrotia.bookv4;

import static com.evrotia.bookv4.ReadingSteps.find;
import static com.evrotia.bookv4.StartApp.next;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.BookMenuActivity;
import com.evrotia.bookv4.ui.OrderActivity;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import standin.State;

/**
 * What a user does in the order, pay, record, reward and download tests: opens a book's chapter list, orders a
 * chapter, reads texts.
 */
final class MoneySteps {
	private MoneySteps() {
	}

	/**
	 * A small reward to the home screen's first limited-free book, by another reader: the book detail's reward
	 * flipper then has a page (Robolectric's ViewFlipper divides by its page count when it flips).
	 */
	static void rewardFirstBook(StandInServer server) {
		// The first id of the catalogue's limited list, the book that the home screen's first
		// limited-free tile shows.
		int bookId = server.catalogue.root.getAsJsonArray("limited").get(0).getAsInt();
		server.state.rewards.add(new State.Reward(bookId, "g1", "书友甲", 1));
	}

	/** Where the app keeps a chapter it read or downloaded. */
	static String chapterFile(int bookId, int menuId) {
		// For book 1006, chapter 4, this is SDPATH + "bookcon/1006/4.t".
		return AppConfig.SDPATH + "bookcon/" + bookId + "/" + menuId + ".t";
	}

	/** The book detail's "latest chapter" opens the chapter list. */
	static BookMenuActivity openMenu(BookDetailActivity detail) throws Exception {
		find(detail.bookIntroduceFgm.getView(), R.id.lo_intro_new).performClick();
		return next(BookMenuActivity.class);
	}

	/** Clicks the chapter at this position of the chapter list; the order opens. */
	static OrderActivity orderChapter(Activity menu, int position) throws Exception {
		ListView list = (ListView) menu.findViewById(R.id.lv_book_menu);
		// getChildAt counts from the first visible row, so this assumes the list still shows from
		// its top.
		list.performItemClick(list.getChildAt(position), position, position);
		return next(OrderActivity.class);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts of all the views under root with this id (several pages or rows may hold one). */
	static List<String> texts(View root, int id) {
		List<String> list = new ArrayList<String>();
		// root itself counts, not only its children.
		if (root.getId() == id && root instanceof TextView)
			list.add(((TextView) root).getText().toString());
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				list.addAll(texts(((ViewGroup) root).getChildAt(i), id));
		return list;
	}
}
