package standin;

import com.evrotia.bookv4.api.ApiUrl;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The stand-in server's paths for the discussions (hot topics, topic lists, comments, likes, a user's topics),
 * the plug-in list, the partner apps, the update check, and the small made-up files they download (under
 * download/, on the server's own address). The catalogue's topics are copied into the state at the start.
 */
class CommunityPaths {

	static void register(StandInServer s) {
		for (JsonElement e : s.catalogue.root.getAsJsonArray("topics")) {
			JsonObject seed = e.getAsJsonObject();
			State.Topic topic = s.state.addTopic(seed.get("bookId").getAsInt(), null, seed.get("userName").getAsString(),
							seed.get("content").getAsString(), seed.get("time").getAsString());
			topic.oldLikes = seed.get("likes").getAsInt();
			for (JsonElement c : seed.getAsJsonArray("comments")) {
				JsonObject comment = c.getAsJsonObject();
				s.state.addComment(topic.id, null, comment.get("userName").getAsString(),
								comment.get("content").getAsString(), comment.get("time").getAsString());
			}
		}

		s.on(ApiUrl.url_get_hot_topic, r -> hottest(s, topics(s, r.getInt(ApiUrl.bookid, 0)), r.get(ApiUrl.ggid)));
		s.on(ApiUrl.getHotTopicAll, r -> hottest(s, s.state.topics, r.get(ApiUrl.ggid)));

		// a book's topics, the latest first
		s.on(ApiUrl.url_get_new_topic_list, r -> {
			List<JsonObject> list = new ArrayList<>();
			for (State.Topic t : latestFirst(topics(s, r.getInt(ApiUrl.bookid, 0))))
				list.add(topic(s, t, r.get(ApiUrl.ggid)));
			return StandInServer.ok(BookPaths.page(list, r.getInt(ApiUrl.pagenow, 1), r.getInt(ApiUrl.pagesize, 0)));
		});

		// the topics a user wrote or commented on, the latest first
		s.on(ApiUrl.getUserTopicList, r -> {
			String ggid = r.get(ApiUrl.ggid);
			List<JsonObject> list = new ArrayList<>();
			for (State.Topic t : latestFirst(s.state.topics)) {
				boolean joined = ggid.equals(t.ggid);
				for (State.Comment c : t.comments)
					joined |= ggid.equals(c.ggid);
				if (joined)
					list.add(topic(s, t, ggid));
			}
			return StandInServer.ok(BookPaths.page(list, r.getInt(ApiUrl.pagenow, 1), r.getInt(ApiUrl.pagesize, 0)));
		});

		// a topic's comments (uid: the topic), the latest first
		s.on(ApiUrl.url_get_comment_list, r -> {
			State.Topic topic = s.state.topic(r.get("uid"));
			if (topic == null)
				return StandInServer.fail("no_topic", "");
			List<JsonObject> list = new ArrayList<>();
			for (State.Comment c : latestFirst(topic.comments))
				list.add(comment(s, c));
			return StandInServer.ok(BookPaths.page(list, r.getInt(ApiUrl.pagenow, 1), r.getInt(ApiUrl.pagesize, 0)));
		});

		// a like counts once per user: a second one is "is_hit"
		s.on(ApiUrl.url_zan, r -> {
			State.User user = s.state.user(r.get(ApiUrl.ggid));
			State.Topic topic = s.state.topic(r.get("uid"));
			if (user == null)
				return StandInServer.fail("no_login", "");
			if (topic == null)
				return StandInServer.fail("no_topic", "");
			if (!s.state.like(topic, user.ggid))
				return StandInServer.fail("is_hit", "");
			return StandInServer.ok(topic.likes());
		});

		s.on(ApiUrl.url_send_topic, r -> {
			State.User user = s.state.user(r.get(ApiUrl.ggid));
			String content = r.get("content").trim();
			if (user == null)
				return StandInServer.fail("no_login", "");
			if (content.isEmpty())
				return StandInServer.fail("no_content", "");
			if (s.catalogue.book(r.getInt(ApiUrl.bookid, 0)) == null)
				return StandInServer.fail("nobook", "");
			State.Topic topic = s.state.addTopic(r.getInt(ApiUrl.bookid, 0), user.ggid, name(user), content, now());
			return StandInServer.ok(topic(s, topic, user.ggid));
		});

		// uid: the topic commented on, or the comment answered
		s.on(ApiUrl.url_send_comment, r -> {
			State.User user = s.state.user(r.get(ApiUrl.ggid));
			String content = r.get("content").trim();
			if (user == null)
				return StandInServer.fail("no_login", "");
			if (content.isEmpty())
				return StandInServer.fail("no_content", "");
			State.Comment comment = s.state.addComment(r.get("uid"), user.ggid, name(user), content, now());
			if (comment == null)
				return StandInServer.fail("no_topic", "");
			return StandInServer.ok(comment(s, comment));
		});

		for (String block : new String[] { "plugins", "partners" })
			for (JsonElement e : s.catalogue.root.getAsJsonArray(block))
				serve(s, e.getAsJsonObject().get("file").getAsString());
		s.on(ApiUrl.url_plugin_index, r -> {
			List<JsonObject> plugins = new ArrayList<>();
			for (JsonElement e : s.catalogue.root.getAsJsonArray("plugins")) {
				JsonObject plugin = e.getAsJsonObject().deepCopy();
				String file = plugin.remove("file").getAsString();
				plugin.addProperty("DownUrl", s.url() + "download/" + file);
				plugin.addProperty("Size", String.valueOf(made(file).length));
				plugins.add(plugin);
			}
			return StandInServer.ok(plugins);
		});
		s.on(ApiUrl.url_get_cooperation_list, r -> {
			List<JsonObject> partners = new ArrayList<>();
			for (JsonElement e : s.catalogue.root.getAsJsonArray("partners")) {
				JsonObject partner = e.getAsJsonObject().deepCopy();
				String file = partner.remove("file").getAsString();
				partner.addProperty("img", s.url() + partner.get("img").getAsString());
				partner.addProperty("url", s.url() + "download/" + file);
				partners.add(partner);
			}
			return StandInServer.ok(partners);
		});

		// the latest release; the app compares its version code with it
		s.on(ApiUrl.url_updateapp, r -> {
			JsonObject update = new JsonObject();
			update.addProperty("versionCode", s.state.release.versionCode);
			update.addProperty("versionName", s.state.release.versionName);
			update.addProperty("downloadUrl", s.url() + "download/update.apk");
			update.addProperty("updateLog", s.state.release.updateLog);
			return StandInServer.ok(update);
		});
		s.on("download/update.apk", r -> new String(made("update-" + s.state.release.versionName + ".apk"),
						StandardCharsets.UTF_8));
	}

	/** The small made-up bytes of a download. */
	static byte[] made(String file) {
		return ("made-up package " + file + "\n").getBytes(StandardCharsets.UTF_8);
	}

	private static void serve(StandInServer s, String file) {
		s.on("download/" + file, r -> new String(made(file), StandardCharsets.UTF_8));
	}

	static List<State.Topic> topics(StandInServer s, int bookId) {
		List<State.Topic> list = new ArrayList<>();
		for (State.Topic t : s.state.topics)
			if (t.bookId == bookId)
				list.add(t);
		return list;
	}

	static <T> List<T> latestFirst(List<T> list) {
		List<T> copy = new ArrayList<>(list);
		Collections.reverse(copy);
		return copy;
	}

	/** The most liked topic (then the most commented, then the latest); "no_data" when there is none. */
	static String hottest(StandInServer s, List<State.Topic> topics, String ggid) {
		List<State.Topic> list = latestFirst(topics);
		if (list.isEmpty())
			return StandInServer.fail("no_data", "");
		list.sort(Comparator.comparingInt((State.Topic t) -> t.likes()).thenComparingInt(t -> t.comments.size())
						.reversed());
		return StandInServer.ok(topic(s, list.get(0), ggid));
	}

	/** A topic as the app's Topic; isZan tells whether this user liked it. */
	static JsonObject topic(StandInServer s, State.Topic t, String ggid) {
		JsonObject book = s.catalogue.book(t.bookId);
		String cover = s.url() + book.get("Webface").getAsString();
		JsonObject o = new JsonObject();
		o.addProperty("topicId", t.id);
		o.addProperty("topicContent", t.content);
		o.addProperty("topicTime", t.time);
		o.addProperty("userName", t.userName);
		o.addProperty("userImage", avatar(s, t.userName));
		o.addProperty("userLevel", 0);
		o.addProperty("commentCount", t.comments.size());
		o.addProperty("zanCount", t.likes());
		o.addProperty("isZan", t.likers.contains(ggid));
		o.addProperty("enableZan", !t.likers.contains(ggid));
		o.addProperty("bookId", String.valueOf(t.bookId));
		o.addProperty("bookName", book.get("BookName").getAsString());
		o.addProperty("bookImage", cover);
		o.addProperty("Webface", cover);
		return o;
	}

	static JsonObject comment(StandInServer s, State.Comment c) {
		JsonObject o = new JsonObject();
		o.addProperty("commentId", c.id);
		o.addProperty("commentContent", c.content);
		o.addProperty("commentDate", c.time);
		o.addProperty("userName", c.userName);
		o.addProperty("userImage", avatar(s, c.userName));
		o.addProperty("userLevel", 0);
		if (c.replyTo != null)
			o.addProperty("replyUserString", c.replyTo);
		return o;
	}

	/** The name a user writes under: the nickname, or the ggid while there is none. */
	static String name(State.User user) {
		return user.nickname.isEmpty() ? user.ggid : user.nickname;
	}

	/** A plain picture on the server, told apart by the name. */
	static String avatar(StandInServer s, String userName) {
		return s.url() + "img/avatar_" + Integer.toHexString(userName.hashCode()) + ".png";
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
