package standin;

import com.evrotia.bookv4.api.ApiUrl;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The stand-in server's paths for the home screen: the featured tab's blocks and ranks, the advice strip,
 * the cover size, guess-you-like and label books (the bookshelf's list is in ShelfPaths).
 */
class HomePaths {

	static void register(StandInServer s) {
		s.on(ApiUrl.url_boutipue_head, r -> StandInServer.ok(listed(s, "head")));
		s.on(ApiUrl.url_boutipue_limited, r -> StandInServer.ok(listed(s, "limited")));
		s.on(ApiUrl.url_boutipue_male, r -> StandInServer.ok(sorted(s, 1, 3)));
		s.on(ApiUrl.url_boutipue_female, r -> StandInServer.ok(sorted(s, 2, 3)));
		s.on(ApiUrl.url_boutipue_sellwell, r -> StandInServer.ok(sorted(s, 0, 3)));
		// the featured tab's new rank and the rank screens: type 0 all, 1 male, 2 female; sorted by sort
		s.on(ApiUrl.url_rank_list, r -> StandInServer.ok(BookPaths.page(sorted(s, r.getInt("type", 0),
						r.getInt("sort", 3)), r.getInt(ApiUrl.pagenow, 1), r.getInt(ApiUrl.pagesize, 0))));
		s.on(ApiUrl.url_boutipue_adRecom, r -> StandInServer.ok(advice(s)));
		s.on(ApiUrl.url_get_advice_list, r -> StandInServer.ok(advice(s)));
		s.on(ApiUrl.url_get_big_pic_size, r -> StandInServer.ok("210_280.jpg"));
		// guess-you-like: books like those the user read ("history") and collected ("collect")
		s.on(ApiUrl.url_guess_you_like, r -> {
			JsonObject guess = new JsonObject();
			guess.add("history", like(s, s.state.history(r.get(ApiUrl.ggid))));
			guess.add("collect", like(s, s.state.shelf(r.get(ApiUrl.ggid))));
			return StandInServer.ok(guess);
		});
		// the books of any of the labels in stype_id (a comma list; empty: every book)
		s.on(ApiUrl.url_guess_label_style, r -> {
			List<String> ids = Arrays.asList(r.get("stype_id").split(","));
			List<JsonObject> books = new ArrayList<>();
			for (JsonObject book : s.catalogue.books())
				for (JsonElement id : book.getAsJsonArray("stype"))
					if (r.get("stype_id").isEmpty() || ids.contains(id.getAsString())) {
						books.add(s.catalogue.bookInfo(book, s.url()));
						break;
					}
			return StandInServer.ok(BookPaths.page(books, r.getInt(ApiUrl.pagenow, 1), r.getInt(ApiUrl.pagesize, 0)));
		});
	}

	/** The books that the catalogue lists under a block's name. */
	static List<JsonObject> listed(StandInServer s, String block) {
		List<JsonObject> books = new ArrayList<>();
		for (JsonElement id : s.catalogue.root.getAsJsonArray(block))
			books.add(s.catalogue.bookInfo(s.catalogue.book(id.getAsInt()), s.url()));
		return books;
	}

	/**
	 * The books of a type (0 all, 1 male, 2 female), most first by sort: 0 newest, 1 words, 2 and 6 (the all-rank's
	 * collect tab) collections, others clicks (3, and the all-rank's hot 4 and praise 5, which show clicks).
	 */
	static List<JsonObject> sorted(StandInServer s, int type, int sort) {
		String field = sort == 0 ? "SubmitTime" : sort == 1 ? "Wordsum" : sort == 2 || sort == 6 ? "Wapallcollect"
						: "Wapallhit";
		List<JsonObject> books = new ArrayList<>();
		for (JsonObject book : s.catalogue.books())
			if (type != 1 && type != 2 || book.get("sex").getAsInt() == type)
				books.add(s.catalogue.bookInfo(book, s.url()));
		Comparator<JsonObject> order = sort == 0 ? Comparator.comparing(b -> b.get(field).getAsString())
						: Comparator.comparingLong(b -> Long.parseLong(b.get(field).getAsString()));
		books.sort(order.reversed());
		return books;
	}

	/** Books of the same kind (FtypeName) as the given ones, not among them; "no_data" when there are none. */
	static JsonElement like(StandInServer s, List<Integer> bookIds) {
		JsonArray books = new JsonArray();
		for (JsonObject book : s.catalogue.books()) {
			if (bookIds.contains(book.get("BookId").getAsInt()))
				continue;
			for (int id : bookIds)
				if (s.catalogue.book(id).get("FtypeName").equals(book.get("FtypeName"))) {
					books.add(s.catalogue.bookInfo(book, s.url()));
					break;
				}
		}
		return books.size() == 0 ? new JsonPrimitive("no_data") : books;
	}

	static List<JsonObject> advice(StandInServer s) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : s.catalogue.root.getAsJsonArray("advice")) {
			JsonObject advice = e.getAsJsonObject().deepCopy();
			advice.addProperty("imgurl", s.url() + advice.get("imgurl").getAsString());
			advice.addProperty("url", s.url() + advice.get("url").getAsString());
			list.add(advice);
		}
		return list;
	}
}
