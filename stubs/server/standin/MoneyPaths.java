package standin;

import com.evrotia.bookv4.api.ApiUrl;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's paths for money: chapter orders (1, 10, 50 or all chapters; for offline download 100,
 * 200, 500 or all), offline download of chapters, the ordered books, consumption and recharge records,
 * rewards, activity gifts, and the pay pages. Purchases and rewards spend the user's balance; the pay pages
 * are plain pages that take no payment, so nothing here ever gives balance.
 */
class MoneyPaths {
	static final long THREE_MONTHS = 90L * 24 * 3600 * 1000;

	static void register(StandInServer s) {
		// the tiers of an order from the chapter menu_id on (all: the whole book); isDown 1 asks for the
		// offline download's tiers, which count the chapters after menu_id
		s.on(ApiUrl.url_get_order_menu_info, r -> StandInServer.ok(tiers(s, r, "1", "10", "50", "all")));
		s.on(ApiUrl.url_get_order_down_info, r -> StandInServer.ok(tiers(s, r, "100", "200", "500", "all")));

		// buys the tier's chapters not bought yet: Content "no_money" when the balance is too low
		s.on(ApiUrl.url_book_orderpay, r -> {
			State.User user = s.state.user(r.get(ApiUrl.ggid));
			int bookId = r.getInt("book_id", 0);
			if (user == null)
				return StandInServer.fail("请先登录", "no_login");
			if (s.catalogue.book(bookId) == null)
				return StandInServer.fail("没有这本书", "nobook");
			Map<Integer, Integer> prices = new LinkedHashMap<>();
			for (JsonObject chapter : range(s, bookId, r.getInt("menu_id", 0), r.get("type"), false))
				if (chapter.get("IsVip").getAsBoolean())
					prices.put(chapter.get("MenuId").getAsInt(), chapter.get("price").getAsInt());
			if (!s.state.buy(user, bookId, prices))
				return StandInServer.fail("余额不足", "no_money");
			return StandInServer.ok(String.valueOf(user.balance));
		});

		// a chapter for offline reading, as plain text: free chapters, and paid ones the user bought
		s.on(ApiUrl.url_get_menu_down, r -> {
			int bookId = r.getInt(ApiUrl.bookid, 0), menuId = r.getInt(ApiUrl.menuid, 0);
			JsonObject chapter = s.catalogue.chapter(bookId, menuId);
			if (chapter == null)
				return StandInServer.fail("nomenu", "");
			State.User user = s.state.user(r.get(ApiUrl.ggid));
			if (chapter.get("IsVip").getAsBoolean() && (user == null || !user.hasOrdered(bookId, menuId)))
				return StandInServer.fail("noorder", "");
			return StandInServer.ok(chapter.get("text").getAsString());
		});

		// the books the user ordered chapters of, the latest order first
		s.on(ApiUrl.url_order_bookrack, r -> {
			State.User user = s.state.user(r.get(ApiUrl.ggid));
			List<Integer> ids = new ArrayList<>();
			if (user != null)
				synchronized (s.state) {
					for (int i = user.orders.size() - 1; i >= 0; i--)
						if (!ids.contains(user.orders.get(i).bookId))
							ids.add(user.orders.get(i).bookId);
				}
			List<JsonObject> books = new ArrayList<>();
			for (int id : ids)
				books.add(s.catalogue.bookInfo(s.catalogue.book(id), s.url()));
			return StandInServer.ok(BookPaths.page(books, r.getInt(ApiUrl.pagenow, 1), r.getInt(ApiUrl.pagesize, 0)));
		});

		// spending (orders and rewards) and recharges: the sums of the last three months as a text, and the
		// records, the latest first, with their count in ErrorMsg
		s.on(ApiUrl.url_user_3_month_consumer, r -> {
			int sum = 0;
			for (JsonObject record : consumption(s, s.state.user(r.get(ApiUrl.ggid))))
				if (record.get("time").getAsLong() > System.currentTimeMillis() - THREE_MONTHS)
					sum += record.get("pay_money").getAsInt();
			return StandInServer.ok(sum + "咕噜");
		});
		s.on(ApiUrl.url_user_consumer_record, r -> {
			List<JsonObject> list = consumption(s, s.state.user(r.get(ApiUrl.ggid)));
			return StandInServer.reply(true, String.valueOf(list.size()),
							BookPaths.page(list, r.getInt(ApiUrl.pagenow, 1), r.getInt(ApiUrl.pagesize, 0)));
		});
		s.on(ApiUrl.url_user_3_month_recharge, r -> {
			int sum = 0;
			for (State.Recharge recharge : recharges(s, s.state.user(r.get(ApiUrl.ggid))))
				if (recharge.time > System.currentTimeMillis() - THREE_MONTHS)
					sum += recharge.amount;
			return StandInServer.ok(sum + "咕噜");
		});
		s.on(ApiUrl.url_user_recharge_record, r -> {
			List<JsonObject> list = new ArrayList<>();
			for (State.Recharge recharge : recharges(s, s.state.user(r.get(ApiUrl.ggid)))) {
				JsonObject record = new JsonObject();
				record.addProperty("info", "充值" + recharge.amount + "咕噜");
				record.addProperty("reach_time", time(recharge.time));
				list.add(0, record);
			}
			return StandInServer.reply(true, String.valueOf(list.size()),
							BookPaths.page(list, r.getInt(ApiUrl.pagenow, 1), r.getInt(ApiUrl.pagesize, 0)));
		});

		// a reward to the book's author from the balance (then in the book's fans rank): Content "no_money"
		// when the balance is too low
		s.on(ApiUrl.url_reward, r -> {
			State.User user = s.state.user(r.get(ApiUrl.ggid));
			int bookId = r.getInt(ApiUrl.bookid, 0), guli = r.getInt("guli", 0);
			if (user == null || s.catalogue.book(bookId) == null || guli <= 0)
				return StandInServer.fail("打赏失败", "");
			if (!s.state.reward(user, bookId, CommunityPaths.name(user), guli))
				return StandInServer.fail("余额不足", "no_money");
			return StandInServer.ok(String.valueOf(user.balance));
		});

		// the activity gifts the user has not received yet; conditions "1" when the user meets them
		s.on(ApiUrl.url_get_activity_list, r -> {
			State.User user = s.state.user(r.get(ApiUrl.ggid));
			if (user == null)
				return StandInServer.fail("no_login", "");
			JsonArray list = new JsonArray();
			for (JsonElement e : s.catalogue.root.getAsJsonArray("gifts"))
				if (!user.gifts.contains(e.getAsJsonObject().get("id").getAsString()))
					list.add(gift(e.getAsJsonObject(), user));
			return StandInServer.ok(list);
		});
		// receives a gift: ErrorMsg "1" when received already, "0" when there is no such gift to receive now
		s.on(ApiUrl.url_get_activity_gift, r -> {
			State.User user = s.state.user(r.get(ApiUrl.ggid));
			if (user == null)
				return StandInServer.fail("no_login", "");
			for (JsonElement e : s.catalogue.root.getAsJsonArray("gifts")) {
				JsonObject gift = gift(e.getAsJsonObject(), user);
				if (!gift.get("id").getAsString().equals(r.get("id")))
					continue;
				if (!gift.get("is_start").getAsString().equals("1") || !gift.get("conditions").getAsString().equals("1"))
					break;
				if (!user.gifts.add(r.get("id")))
					return StandInServer.fail("1", "");
				return StandInServer.ok(gift);
			}
			return StandInServer.fail("0", "");
		});

		// the pay pages: plain pages that take no payment (billing is not rebuilt here)
		s.on(ApiUrl.url_webview_pay, r -> AccountPaths.page("充值", "这是替代服务器的充值页：这里不收款，余额不会增加。<br>"
						+ "<button onclick=\"pay.payTCL('" + payNumber() + "','" + payNumber() + "')\">银联支付</button>"));
		s.on(ApiUrl.url_webview_360pay, r -> AccountPaths.page("充值", "这是替代服务器的充值页：这里不收款，余额不会增加。<br>"
						+ "<button onclick=\"pay.clickToOrder(10)\">充值10元</button>"));
		s.on(ApiUrl.url_TCL_pay_success_load, r -> AccountPaths.page("支付结果", "订单" + r.get("out_order_id")
						+ "没有付款，余额不变。"));
		s.on(ApiUrl.url_360pay_qifuReq, r -> StandInServer.fail("这里不收款", ""));
		s.on(ApiUrl.url_360pay_order_status, r -> {
			JsonObject status = new JsonObject();
			status.addProperty("status", "0");
			status.addProperty("order_id", r.get("out_order_id"));
			status.addProperty("money", "0");
			status.addProperty("guli", "0");
			status.addProperty("ggid", r.get(ApiUrl.ggid));
			return StandInServer.ok(status);
		});
	}

	private static int lastPay;

	private static synchronized String payNumber() {
		return "PN" + ++lastPay;
	}

	/**
	 * The order's tiers, in the given order: each with its text (data, "no_data" for a tier that holds no
	 * more chapters than the one before it), its price (guli), no_money "1" when the balance is too low and
	 * hasPay 1 when it holds chapters still to buy.
	 */
	static List<JsonObject> tiers(StandInServer s, StandInServer.Request r, String... types) {
		State.User user = s.state.user(r.get(ApiUrl.ggid));
		int bookId = r.getInt("book_id", 0), menuId = r.getInt("menu_id", 0);
		boolean down = "1".equals(r.get("isDown"));
		int balance = user == null ? 0 : user.balance, before = 0;
		List<JsonObject> list = new ArrayList<>();
		for (String type : types) {
			List<JsonObject> chapters = range(s, bookId, menuId, type, down);
			int price = 0, toBuy = 0;
			for (JsonObject chapter : chapters)
				if (chapter.get("IsVip").getAsBoolean() && (user == null || !user.hasOrdered(bookId, chapter.get("MenuId").getAsInt()))) {
					price += chapter.get("price").getAsInt();
					toBuy++;
				}
			JsonObject tier = new JsonObject();
			tier.addProperty("type", type);
			tier.addProperty("guli", String.valueOf(price));
			tier.addProperty("no_money", price > balance ? "1" : "0");
			tier.addProperty("hasPay", toBuy > 0 ? 1 : 0);
			if (!type.equals("all") && chapters.size() <= before)
				tier.addProperty("data", "no_data");
			else
				tier.addProperty("data", chapters.size() + "章，需" + price + "咕噜，余额" + balance + "咕噜");
			before = chapters.size();
			list.add(tier);
		}
		return list;
	}

	/**
	 * The chapters of a tier: "all" the whole book, a count that many from menu_id on (after menu_id for an
	 * offline download).
	 */
	static List<JsonObject> range(StandInServer s, int bookId, int menuId, String type, boolean after) {
		List<JsonObject> list = new ArrayList<>();
		int count;
		try {
			count = Integer.parseInt(type);
		} catch (NumberFormatException e) {
			count = -1;
		}
		int from = after ? menuId + 1 : menuId;
		for (JsonObject chapter : s.catalogue.chapters(bookId)) {
			int id = chapter.get("MenuId").getAsInt();
			if (type.equals("all") || id >= from && id < from + count)
				list.add(chapter);
		}
		return list;
	}

	/** The user's orders and rewards as consumption records, the latest first. */
	static List<JsonObject> consumption(StandInServer s, State.User user) {
		List<JsonObject> list = new ArrayList<>();
		if (user == null)
			return list;
		synchronized (s.state) {
			for (State.Order order : user.orders) {
				JsonObject chapter = s.catalogue.chapter(order.bookId, order.menuId);
				list.add(record(s, "订阅", order.bookId, order.price, order.time, "订阅《%s》" + chapter.get("MenuName").getAsString()));
			}
		}
		for (State.Reward reward : s.state.rewards)
			if (reward.ggid.equals(user.ggid))
				list.add(record(s, "打赏", reward.bookId, reward.amount, reward.time, "打赏《%s》"));
		list.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
		return list;
	}

	static JsonObject record(StandInServer s, String type, int bookId, int money, long time, String info) {
		JsonObject record = new JsonObject();
		record.addProperty("order_type", type);
		record.addProperty("pay_money", String.valueOf(money));
		record.addProperty("info", String.format(info, s.catalogue.book(bookId).get("BookName").getAsString()) + "，" + money + "咕噜");
		record.addProperty("add_time", time(time));
		record.addProperty("book_id", String.valueOf(bookId));
		record.addProperty("time", time);
		return record;
	}

	static List<State.Recharge> recharges(StandInServer s, State.User user) {
		if (user == null)
			return new ArrayList<>();
		synchronized (s.state) {
			return new ArrayList<>(user.recharges);
		}
	}

	static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
	}

	/** A gift as the app's ActivityGift: conditions "1" when the user meets the gift's condition. */
	static JsonObject gift(JsonObject data, State.User user) {
		JsonObject gift = data.deepCopy();
		String condition = gift.remove("condition").getAsString();
		boolean met = condition.isEmpty() || condition.equals("order") && !user.orders.isEmpty();
		gift.addProperty("conditions", met ? "1" : "0");
		return gift;
	}
}
