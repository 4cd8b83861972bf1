package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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

	public static class User {
		public final String ggid;
		public int balance;
		public final List<Order> orders = new ArrayList<>();

		User(String ggid) {
			this.ggid = ggid;
		}

		public boolean hasOrdered(int menuId) {
			for (Order o : orders)
				if (o.menuId == menuId)
					return true;
			return false;
		}
	}

	public final Map<String, User> users = new ConcurrentHashMap<>();
	/** The books on each user's shelf, by ggid, in the order they were added. */
	public final Map<String, List<Integer>> shelves = new ConcurrentHashMap<>();

	/** The books each user read, by ggid, the last read last. */
	public final Map<String, List<Integer>> histories = new ConcurrentHashMap<>();

	public List<Integer> shelf(String ggid) {
		return shelves.computeIfAbsent(ggid == null ? "" : ggid, g -> new ArrayList<>());
	}

	public List<Integer> history(String ggid) {
		return histories.computeIfAbsent(ggid == null ? "" : ggid, g -> new ArrayList<>());
	}

	/** The user of this ggid, or null for a visitor or an unknown id. */
	public User user(String ggid) {
		return ggid == null ? null : users.get(ggid);
	}

	public User addUser(String ggid) {
		return users.computeIfAbsent(ggid, User::new);
	}

	/** Buys a chapter: false, and nothing changes, when the balance is too low. */
	public synchronized boolean buy(User user, int bookId, int menuId, int price) {
		if (user.hasOrdered(menuId))
			return true;
		if (user.balance < price)
			return false;
		user.balance -= price;
		user.orders.add(new Order(bookId, menuId, price));
		return true;
	}
}
