package standin;

import java.time.Clock;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stand-in server's in-memory state: users (by ggid) with their balance and orders. It changes only
 * with the requests, and with a test's own call that gives a user balance.
 */
public class State {
	/** One bought chapter. */
	public static class Order {
		public final int bookId, menuId, price;
		public final long time = System.currentTimeMillis();

		Order(int bookId, int menuId, int price) {
			this.bookId = bookId;
			this.menuId = menuId;
			this.price = price;
		}
	}

	/** One recharge that reached a user's balance. */
	public static class Recharge {
		public final int amount;
		public final long time = System.currentTimeMillis();

		Recharge(int amount) {
			this.amount = amount;
		}
	}

	/** One reward to a book's author: who gave it (and under which name), how much. */
	public static class Reward {
		public final int bookId, amount;
		public final String ggid, userName;
		public final long time = System.currentTimeMillis();

		public Reward(int bookId, String ggid, String userName, int amount) {
			this.bookId = bookId;
			this.ggid = ggid;
			this.userName = userName;
			this.amount = amount;
		}
	}

	public static class User {
		public final String ggid;
		public int balance;
		/** Recommendation votes the user still has to give. */
		public int recommends;
		public final List<Order> orders = new ArrayList<>();
		public final List<Recharge> recharges = new ArrayList<>();
		/** The ids of the activity gifts the user has received. */
		public final Set<String> gifts = Collections.synchronizedSet(new TreeSet<>());
		/** The account: login name (a phone), password, nickname, avatar (its img/ path and bytes), doudou. */
		public String phone = "", password = "", nickname = "", face = "";
		public byte[] faceImage;
		public int doudou;
		/** The phone bound to the account ("" when none). */
		public String boundPhone = "";
		/** The days signed in (yyyy-MM-dd) and the months whose doll the user has (yyyy-MM). */
		public final Set<String> signs = Collections.synchronizedSet(new TreeSet<>());
		public final Set<String> dolls = Collections.synchronizedSet(new TreeSet<>());

		User(String ggid) {
			this.ggid = ggid;
		}

		public boolean hasOrdered(int bookId, int menuId) {
			for (Order o : orders)
				if (o.bookId == bookId && o.menuId == menuId)
					return true;
			return false;
		}
	}

	/** A key searched for that found books: how often, and when last (epoch seconds). */
	public static class SearchedKey {
		public final String key;
		public int count;
		public long time;

		SearchedKey(String key) {
			this.key = key;
		}
	}

	/** A topic of a book's discussion: who wrote it, its comments (the latest last), who liked it. */
	public static class Topic {
		public final String id, ggid, userName, content, time;
		public final int bookId;
		/** Likes given before the server started (the catalogue's), besides those in likers. */
		public int oldLikes;
		public final List<String> likers = new CopyOnWriteArrayList<>();
		public final List<Comment> comments = new CopyOnWriteArrayList<>();

		Topic(String id, int bookId, String ggid, String userName, String content, String time) {
			this.id = id;
			this.bookId = bookId;
			this.ggid = ggid;
			this.userName = userName;
			this.content = content;
			this.time = time;
		}

		public int likes() {
			return oldLikes + likers.size();
		}
	}

	/** A comment on a topic; replyTo is the name of the writer of the comment it answers, or null. */
	public static class Comment {
		public final String id, ggid, userName, content, time, replyTo;

		Comment(String id, String ggid, String userName, String content, String time, String replyTo) {
			this.id = id;
			this.ggid = ggid;
			this.userName = userName;
			this.content = content;
			this.time = time;
			this.replyTo = replyTo;
		}
	}

	/** The app's latest release on the server. */
	public static class Release {
		public final int versionCode;
		public final String versionName, updateLog;

		public Release(int versionCode, String versionName, String updateLog) {
			this.versionCode = versionCode;
			this.versionName = versionName;
			this.updateLog = updateLog;
		}
	}

	public final Map<String, User> users = new ConcurrentHashMap<>();
	/** The server's clock: its date is the sign-in calendar's today (a test may fix it). */
	public Clock clock = Clock.systemDefaultZone();

	/** A verification code sent to a phone: the code the user reads in the SMS, and the check the app gets. */
	public static class Code {
		public final String code, check;

		Code(String code, String check) {
			this.code = code;
			this.check = check;
		}
	}

	/** The last code sent to each phone. */
	public final Map<String, Code> codes = new ConcurrentHashMap<>();

	/** One piece of feedback. */
	public static class Feedback {
		public final String ggid, phone, text;

		Feedback(String ggid, String phone, String text) {
			this.ggid = ggid;
			this.phone = phone;
			this.text = text;
		}
	}

	public final List<Feedback> feedback = Collections.synchronizedList(new ArrayList<>());
	private int lastNumber = 10000;
	/** The books on each user's shelf, by ggid ("" the visitor's), the last added first. */
	public final Map<String, List<Integer>> shelves = new ConcurrentHashMap<>();
	/** When each book went on each shelf (epoch ms), by ggid and book id. */
	public final Map<String, Map<Integer, Long>> collectTimes = new ConcurrentHashMap<>();

	/** The books each user read, by ggid, the last read last. */
	public final Map<String, List<Integer>> histories = new ConcurrentHashMap<>();

	/** The rewards given to books, the latest last. */
	public final List<Reward> rewards = new CopyOnWriteArrayList<>();
	/** The recommendation votes each book has had, by book id. */
	public final Map<Integer, Integer> votes = new ConcurrentHashMap<>();

	public List<Integer> shelf(String ggid) {
		return shelves.computeIfAbsent(ggid == null ? "" : ggid, g -> new ArrayList<>());
	}

	/** Puts books on a shelf, the first given first; books already there stay where they are. */
	public synchronized void collect(String ggid, List<Integer> bookIds) {
		List<Integer> shelf = shelf(ggid);
		for (int i = bookIds.size() - 1; i >= 0; i--)
			if (!shelf.contains(bookIds.get(i))) {
				shelf.add(0, bookIds.get(i));
				collectTimes.computeIfAbsent(ggid == null ? "" : ggid, g -> new ConcurrentHashMap<>())
								.put(bookIds.get(i), System.currentTimeMillis());
			}
	}

	/** Takes a book off a shelf: false when it wasn't there. */
	public synchronized boolean uncollect(String ggid, int bookId) {
		Map<Integer, Long> times = collectTimes.get(ggid == null ? "" : ggid);
		if (times != null)
			times.remove(bookId);
		return shelf(ggid).remove(Integer.valueOf(bookId));
	}

	/** When the book went on this shelf, or null when it isn't on it. */
	public Long collectTime(String ggid, int bookId) {
		Map<Integer, Long> times = collectTimes.get(ggid == null ? "" : ggid);
		return times == null ? null : times.get(bookId);
	}

	public List<Integer> history(String ggid) {
		return histories.computeIfAbsent(ggid == null ? "" : ggid, g -> new ArrayList<>());
	}

	/** The keys searched that found books, by key. */
	public final Map<String, SearchedKey> searchedKeys = new ConcurrentHashMap<>();

	/** Counts a search that found books. */
	public synchronized void searched(String key) {
		SearchedKey k = searchedKeys.computeIfAbsent(key, SearchedKey::new);
		k.count++;
		k.time = System.currentTimeMillis() / 1000;
	}

	/** The discussions' topics, the latest last; topics and comments take their ids from one count. */
	public final List<Topic> topics = new CopyOnWriteArrayList<>();
	private int lastId;

	/** The release the update check offers: the app's own (1, "1.0") until a test's call publishes a newer one. */
	public volatile Release release = new Release(1, "1.0", "");

	public synchronized Topic addTopic(int bookId, String ggid, String userName, String content, String time) {
		Topic topic = new Topic(String.valueOf(++lastId), bookId, ggid, userName, content, time);
		topics.add(topic);
		return topic;
	}

	/** The topic of this id, or null. */
	public Topic topic(String id) {
		for (Topic t : topics)
			if (t.id.equals(id))
				return t;
		return null;
	}

	/**
	 * Comments on the topic of this id, or answers the comment of this id (in its topic); null when there is
	 * neither.
	 */
	public synchronized Comment addComment(String id, String ggid, String userName, String content, String time) {
		for (Topic t : topics) {
			String replyTo = null;
			if (!t.id.equals(id)) {
				for (Comment c : t.comments)
					if (c.id.equals(id))
						replyTo = c.userName;
				if (replyTo == null)
					continue;
			}
			Comment comment = new Comment(String.valueOf(++lastId), ggid, userName, content, time, replyTo);
			t.comments.add(comment);
			return comment;
		}
		return null;
	}

	/** Likes a topic: false, and nothing changes, when this user liked it already. */
	public synchronized boolean like(Topic topic, String ggid) {
		if (topic.likers.contains(ggid))
			return false;
		topic.likers.add(ggid);
		return true;
	}

	/** The user of this ggid, or null for a visitor or an unknown id. */
	public User user(String ggid) {
		return ggid == null ? null : users.get(ggid);
	}

	public User addUser(String ggid) {
		return users.computeIfAbsent(ggid, User::new);
	}

	/** A new account with its login name and password; its ggid is the next user number. */
	public synchronized User register(String phone, String password) {
		User user = addUser(String.valueOf(++lastNumber));
		user.phone = phone;
		user.password = password;
		return user;
	}

	/** The user whose phone or ggid is this login name, or null. */
	public User byLoginName(String name) {
		for (User user : users.values())
			if (!name.isEmpty() && (name.equals(user.phone) || name.equals(user.ggid)))
				return user;
		return null;
	}

	/** The avatar uploaded under this img/ path, or null. */
	public byte[] image(String path) {
		for (User user : users.values())
			if (path.equals(user.face))
				return user.faceImage;
		return null;
	}

	/** Gives a user balance, kept as a recharge: only a test's own call does this (billing stays unpaid). */
	public synchronized void recharge(User user, int amount) {
		user.balance += amount;
		user.recharges.add(new Recharge(amount));
	}

	/**
	 * Buys chapters at once (menu id to price), each once: false, and nothing changes, when the balance is too
	 * low for those not bought yet.
	 */
	public synchronized boolean buy(User user, int bookId, Map<Integer, Integer> prices) {
		int total = 0;
		for (Map.Entry<Integer, Integer> p : prices.entrySet())
			if (!user.hasOrdered(bookId, p.getKey()))
				total += p.getValue();
		if (user.balance < total)
			return false;
		for (Map.Entry<Integer, Integer> p : prices.entrySet())
			buy(user, bookId, p.getKey(), p.getValue());
		return true;
	}

	/** Rewards a book's author from the balance: false, and nothing changes, when it is too low. */
	public synchronized boolean reward(User user, int bookId, String userName, int amount) {
		if (user.balance < amount)
			return false;
		user.balance -= amount;
		rewards.add(new Reward(bookId, user.ggid, userName, amount));
		return true;
	}

	/** Buys a chapter: false, and nothing changes, when the balance is too low. */
	public synchronized boolean buy(User user, int bookId, int menuId, int price) {
		if (user.hasOrdered(bookId, menuId))
			return true;
		if (user.balance < price)
			return false;
		user.balance -= price;
		user.orders.add(new Order(bookId, menuId, price));
		return true;
	}
}
