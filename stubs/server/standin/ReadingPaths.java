package standin;

import com.evrotia.bookv4.api.ApiUrl;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's paths for a book's detail and its reading: book info, reward info and fans rank,
 * related books, audio list, recommendation votes, the end-of-book recommendations and the reading record.
 */
class ReadingPaths {

	static void register(StandInServer s) {
		s.on(ApiUrl.url_bookinfo, r -> {
			JsonObject book = s.catalogue.book(r.getInt(ApiUrl.bookid, 0));
			if (book == null)
				return StandInServer.fail("nobook", "");
			JsonObject info = s.catalogue.bookInfo(book, s.url());
			Integer votes = s.state.votes.get(book.get("BookId").getAsInt());
			info.addProperty("Commend", votes == null ? 0 : votes);
			return StandInServer.ok(info);
		});

		// the latest rewards as lines, the biggest giver as top
		s.on(ApiUrl.url_bookinfo_reward, r -> {
			int bookId = r.getInt(ApiUrl.bookid, 0);
			JsonObject info = new JsonObject();
			JsonArray last = new JsonArray();
			List<State.Reward> rewards = rewards(s, bookId);
			for (int i = rewards.size() - 1; i >= 0 && last.size() < 6; i--)
				last.add(rewards.get(i).userName + " 打赏 " + rewards.get(i).amount + "咕噜");
			List<Map.Entry<String, Integer>> fans = fans(rewards);
			info.addProperty("top", fans.isEmpty() ? "" : fans.get(0).getKey());
			info.add("last", last);
			return StandInServer.ok(info);
		});

		// givers by their total, most first; the title goes by the total
		s.on(ApiUrl.url_get_reward_fans, r -> {
			JsonArray list = new JsonArray();
			for (Map.Entry<String, Integer> fan : fans(rewards(s, r.getInt("book_id", 0)))) {
				JsonObject rank = new JsonObject();
				rank.addProperty("username", fan.getKey());
				rank.addProperty("total", String.valueOf(fan.getValue()));
				rank.addProperty("sick", title(fan.getValue()));
				list.add(rank);
			}
			return StandInServer.ok(list);
		});

		s.on(ApiUrl.url_book_related, r -> StandInServer.ok(related(s, r.getInt(ApiUrl.bookid, 0))));

		s.on(ApiUrl.getBookAudioList, r -> {
			JsonObject book = s.catalogue.book(r.getInt(ApiUrl.bookid, 0));
			List<JsonObject> audios = new ArrayList<>();
			if (book != null && book.has("audios"))
				for (JsonElement e : book.getAsJsonArray("audios")) {
					JsonObject audio = e.getAsJsonObject().deepCopy();
					audio.addProperty("AudioUrl", s.url() + audio.get("AudioUrl").getAsString());
					audio.addProperty("userImage", s.url() + audio.get("userImage").getAsString());
					audios.add(audio);
				}
			return StandInServer.ok(BookPaths.page(audios, r.getInt(ApiUrl.pagenow, 1), r.getInt(ApiUrl.pagesize, 0)));
		});

		// a vote spends the user's votes: "recommend_true" with the book's count, "no_commend" when short
		s.on(ApiUrl.url_intro_recommend, r -> {
			State.User user = s.state.user(r.get(ApiUrl.ggid));
			int bookId = r.getInt(ApiUrl.bookid, 0), num = r.getInt("num", 0);
			if (s.catalogue.book(bookId) == null || num <= 0)
				return StandInServer.fail("recommend_error", "");
			synchronized (s.state) {
				if (user == null || user.recommends < num)
					return StandInServer.fail("no_commend", "");
				user.recommends -= num;
				s.state.votes.merge(bookId, num, Integer::sum);
			}
			JsonObject content = new JsonObject();
			content.addProperty("commend_num", num);
			return StandInServer.reply(true, "recommend_true", content);
		});

		// after the last page: the most read book and books like the one just read
		s.on(ApiUrl.url_guess_like, r -> {
			int bookId = r.getInt(ApiUrl.bookid, 0);
			JsonObject guess = new JsonObject();
			guess.addProperty("isNew", 0);
			for (JsonObject book : HomePaths.sorted(s, 0, 3))
				if (book.get("BookId").getAsInt() != bookId) {
					guess.add("hot", book);
					break;
				}
			JsonArray like = new JsonArray();
			for (JsonObject book : related(s, bookId))
				like.add(book);
			guess.add("like", like);
			return StandInServer.ok(guess);
		});

		// the book read goes last in the user's (or the visitor's) history
		s.on(ApiUrl.url_readrecord, r -> {
			int bookId = r.getInt(ApiUrl.bookid, 0);
			if (s.catalogue.book(bookId) == null)
				return StandInServer.fail("nobook", "");
			List<Integer> history = s.state.history(r.get(ApiUrl.ggid));
			synchronized (history) {
				history.remove(Integer.valueOf(bookId));
				history.add(bookId);
			}
			return StandInServer.ok(String.valueOf(bookId));
		});
	}

	static List<State.Reward> rewards(StandInServer s, int bookId) {
		List<State.Reward> list = new ArrayList<>();
		for (State.Reward reward : s.state.rewards)
			if (reward.bookId == bookId)
				list.add(reward);
		return list;
	}

	/** Each giver's total, most first. */
	static List<Map.Entry<String, Integer>> fans(List<State.Reward> rewards) {
		Map<String, Integer> totals = new LinkedHashMap<>();
		for (State.Reward reward : rewards)
			totals.merge(reward.userName, reward.amount, Integer::sum);
		List<Map.Entry<String, Integer>> list = new ArrayList<>(totals.entrySet());
		list.sort(Map.Entry.<String, Integer> comparingByValue().reversed());
		return list;
	}

	static String title(int total) {
		return total >= 100000 ? "盟主" : total >= 50000 ? "掌门" : total >= 10000 ? "长老" : total >= 1000 ? "堂主"
						: total >= 100 ? "舵主" : "书友";
	}

	/**
	 * Books like this one, never itself: those of the same kind (FtypeName) or with a shared tag first,
	 * then the others of the same channel (sex); the most read first within each.
	 */
	static List<JsonObject> related(StandInServer s, int bookId) {
		JsonObject book = s.catalogue.book(bookId);
		List<JsonObject> near = new ArrayList<>(), far = new ArrayList<>();
		if (book == null)
			return near;
		List<String> tags = List.of(book.get("Tags").getAsString().split(","));
		for (JsonObject other : HomePaths.sorted(s, book.get("sex").getAsInt(), 3)) {
			if (other.get("BookId").getAsInt() == bookId)
				continue;
			boolean alike = other.get("FtypeName").equals(book.get("FtypeName"));
			for (String tag : other.get("Tags").getAsString().split(","))
				alike |= tags.contains(tag);
			(alike ? near : far).add(other);
		}
		near.addAll(far);
		return near;
	}
}
