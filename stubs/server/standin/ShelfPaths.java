package standin;

import com.evrotia.bookv4.api.ApiUrl;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The stand-in server's bookshelf paths: adding and cancelling collections (the add also carries the
 * app's sync of its whole shelf), the shelf's list, the update check, books by ids (the offline and
 * local shelves), and the label list of the label settings.
 */
class ShelfPaths {

	static void register(StandInServer s) {
		// book_id: a comma list (the sync sends the whole shelf); books already on the shelf stay where they are
		s.on(ApiUrl.url_add_collection, r -> {
			List<Integer> added = new ArrayList<>();
			for (String id : r.get("book_id").split(","))
				if (!id.trim().isEmpty() && s.catalogue.book(Integer.parseInt(id.trim())) != null)
					added.add(Integer.parseInt(id.trim()));
			if (added.isEmpty())
				return StandInServer.fail("nobook", "");
			s.state.collect(r.get(ApiUrl.ggid), added);
			return StandInServer.ok(String.valueOf(added.size()));
		});

		s.on(ApiUrl.url_delete_collection, r -> {
			int bookId = r.getInt("book_id", 0);
			if (!s.state.uncollect(r.get(ApiUrl.ggid), bookId))
				return StandInServer.fail("nocollect", "");
			return StandInServer.ok(String.valueOf(bookId));
		});

		// the shelf, the last added first
		s.on(ApiUrl.url_collect_bookrack, r -> {
			String ggid = r.get(ApiUrl.ggid);
			List<JsonObject> books = new ArrayList<>();
			for (int bookId : new ArrayList<>(s.state.shelf(ggid)))
				books.add(shelfBook(s, ggid, bookId));
			return StandInServer.ok(BookPaths.page(books, r.getInt(ApiUrl.pagenow, 1), r.getInt(ApiUrl.pagesize, 0)));
		});

		// whether a book on the shelf had a chapter since lasttime (epoch seconds)
		s.on(ApiUrl.url_books_update_tips, r -> {
			String ggid = r.get(ApiUrl.ggid);
			String since = time(r.getInt("lasttime", 0) * 1000L);
			boolean updated = false;
			for (int bookId : new ArrayList<>(s.state.shelf(ggid)))
				updated |= maxMenuTime(s.catalogue.book(bookId)).compareTo(since) > 0;
			return StandInServer.ok(String.valueOf(updated));
		});

		// book_ids: a comma list, answered in its order
		s.on(ApiUrl.url_books_by_bookids, r -> {
			String ggid = r.get(ApiUrl.ggid);
			List<JsonObject> books = new ArrayList<>();
			for (String id : r.get("book_ids").split(","))
				if (!id.trim().isEmpty() && s.catalogue.book(Integer.parseInt(id.trim())) != null)
					books.add(shelfBook(s, ggid, Integer.parseInt(id.trim())));
			return StandInServer.ok(BookPaths.page(books, r.getInt(ApiUrl.pagenow, 1), r.getInt(ApiUrl.pagesize, 0)));
		});

		// the labels of attr (1 boy, 2 girl): categories with their sub-labels; Count is the number of labels
		s.on(ApiUrl.url_get_user_label_list, r -> {
			JsonArray labels = new JsonArray();
			for (JsonElement e : s.catalogue.root.getAsJsonArray("labels")) {
				JsonObject label = e.getAsJsonObject();
				if (!String.valueOf(label.get("attr").getAsInt()).equals(r.get("attr")))
					continue;
				JsonObject big = new JsonObject();
				big.addProperty("FtypeName", label.get("FtypeName").getAsString());
				big.addProperty("FtypeId", label.get("FtypeId").getAsString());
				big.addProperty("Count", String.valueOf(label.getAsJsonArray("Stype").size()));
				big.add("Stype", label.getAsJsonArray("Stype").deepCopy());
				labels.add(big);
			}
			if (labels.size() == 0)
				return StandInServer.fail("nolabel", "");
			return StandInServer.ok(labels);
		});
	}

	/**
	 * A book as the shelf shows it: its time of collection (when on this user's shelf), the time of its
	 * last chapter, and IsNewUpdate 1 when that chapter came after the book was collected.
	 */
	static JsonObject shelfBook(StandInServer s, String ggid, int bookId) {
		JsonObject book = s.catalogue.book(bookId);
		JsonObject info = s.catalogue.bookInfo(book, s.url());
		String maxMenuTime = maxMenuTime(book);
		info.addProperty("MaxMenuTime", maxMenuTime);
		Long collected = s.state.collectTime(ggid, bookId);
		if (collected != null) {
			info.addProperty("CollectTime", time(collected));
			info.addProperty("IsNewUpdate", maxMenuTime.compareTo(time(collected)) > 0 ? 1 : 0);
		}
		return info;
	}

	/** The time of a book's last chapter: the chapter's own (one published later), or the book's SubmitTime. */
	static String maxMenuTime(JsonObject book) {
		JsonArray chapters = book.getAsJsonArray("chapters");
		JsonObject last = chapters.get(chapters.size() - 1).getAsJsonObject();
		return (last.has("time") ? last.get("time") : book.get("SubmitTime")).getAsString();
	}

	static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
	}
}
