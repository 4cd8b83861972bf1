package standin;

import com.evrotia.bookv4.api.ApiUrl;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/**
 * The stand-in server's paths for the account: verification codes, register, log in, user info, nickname,
 * avatar, binding a phone, feedback; the sign-in calendar and the monthly dolls; the help pages and the
 * third-party log-in pages (third-party sign-in is not rebuilt: those pages say so).
 */
class AccountPaths {
	/** A monthly doll's price, and a retroactive sign-in's, in balance; the doudou a sign-in gives. */
	static final int DOLL_PRICE = 50, RESIGN_PRICE = 10, SIGN_GIFT = 5;

	static void register(StandInServer s) {
		State state = s.state;
		// "sends" a code to the phone: the state keeps it (the user reads it in the SMS); the app gets a check
		s.on(ApiUrl.url_get_verification_vode, r -> {
			String mobile = r.get("mobile");
			if (!mobile.matches("\\d{11}"))
				return StandInServer.fail("手机号码不正确", "");
			if ("0".equals(r.get("type")) && state.byLoginName(mobile) != null)
				return StandInServer.fail("该手机号已注册", "");
			State.Code code = new State.Code(String.format("%06d", ThreadLocalRandom.current().nextInt(1000000)),
							UUID.randomUUID().toString().replace("-", ""));
			state.codes.put(mobile, code);
			return StandInServer.ok(code.check);
		});
		s.on(ApiUrl.url_new_user_regist, r -> {
			String phone = r.get("login_name");
			if (state.byLoginName(phone) != null)
				return StandInServer.fail("402", "该手机号已注册");
			String refused = checkCode(state, phone, r);
			if (refused != null)
				return refused;
			State.User user = state.register(phone, r.get("login_pwd"));
			JsonObject ids = new JsonObject();
			ids.addProperty("ggid", user.ggid);
			ids.addProperty("ggid_code", user.ggid);
			return StandInServer.ok(ids);
		});
		// log in with the phone or the user number; the content is the ggid the app keeps
		s.on(ApiUrl.url_new_user_login, r -> {
			State.User user = state.byLoginName(r.get("login_name"));
			if (user == null)
				return StandInServer.fail("403", "用户不存在");
			if (!user.password.equals(r.get("login_pwd")))
				return StandInServer.fail("402", "密码错误");
			return StandInServer.ok(user.ggid);
		});
		s.on(ApiUrl.url_user_info, r -> {
			State.User user = state.user(r.get(ApiUrl.ggid));
			if (user == null)
				return StandInServer.fail("用户不存在", "");
			JsonObject info = new JsonObject();
			info.addProperty("userName", user.phone);
			info.addProperty("site_nick_name", user.nickname);
			info.addProperty("ggid", user.ggid);
			info.addProperty("ggid_code", user.ggid);
			info.addProperty("level", 0);
			info.addProperty("balance", user.balance);
			info.addProperty("userRecommendNum", user.recommends);
			info.addProperty("doudou", user.doudou);
			info.addProperty("face_pic", user.face.isEmpty() ? "" : s.url() + user.face);
			info.addProperty("has_user_info", user.face.isEmpty() ? "0" : "1");
			info.addProperty("isBindMobile", user.boundPhone.isEmpty() ? 0 : 1);
			return StandInServer.ok(info);
		});
		s.on(ApiUrl.updateNickName, r -> {
			State.User user = state.user(r.get(ApiUrl.ggid));
			if (user == null)
				return StandInServer.fail("用户不存在", "");
			String name = r.get("newNickName").trim();
			if (name.isEmpty())
				return StandInServer.fail("昵称不能为空", "");
			user.nickname = name;
			return StandInServer.ok("昵称修改成功");
		});
		// the avatar comes as the "uploadImg" part; it is served under a new img/ path each time
		s.on(ApiUrl.updateUserImg, r -> {
			State.User user = state.user(r.get(ApiUrl.ggid));
			byte[] image = r.files.get("uploadImg");
			if (user == null || image == null || image.length == 0)
				return StandInServer.fail("头像上传失败", "");
			user.faceImage = image;
			user.face = "img/face/" + user.ggid + "_" + System.currentTimeMillis() + ".jpg";
			return StandInServer.reply(true, "头像修改成功", s.url() + user.face);
		});
		s.on(ApiUrl.url_bind_phone, r -> {
			State.User user = state.user(r.get(ApiUrl.ggid));
			String phone = r.get("mobile");
			if (user == null)
				return StandInServer.fail("", "请先登录");
			for (State.User other : state.users.values())
				if (other != user && phone.equals(other.boundPhone))
					return StandInServer.fail("403", "该手机号已被绑定");
			String refused = checkCode(state, phone, r);
			if (refused != null)
				return refused;
			user.boundPhone = phone;
			return StandInServer.ok("绑定成功");
		});
		s.on(ApiUrl.url_user_feed_back, r -> {
			String text = r.get("suggest").trim();
			if (text.isEmpty())
				return StandInServer.fail("反馈内容不能为空", "");
			state.feedback.add(new State.Feedback(r.get(ApiUrl.ggid), r.get("mobile"), text));
			return StandInServer.ok("提交成功");
		});

		// the sign-in calendar of this month: month is today's date, one day a line from the 1st
		s.on(ApiUrl.url_user_attendance_info, r -> {
			State.User user = state.user(r.get(ApiUrl.ggid));
			if (user == null)
				return StandInServer.fail("用户不存在", "");
			LocalDate today = LocalDate.now(state.clock);
			YearMonth month = YearMonth.from(today);
			JsonArray days = new JsonArray();
			for (int d = 1; d <= month.lengthOfMonth(); d++) {
				LocalDate date = month.atDay(d);
				JsonObject day = new JsonObject();
				day.addProperty("date", date.toString());
				day.addProperty("weekday", String.valueOf(date.getDayOfWeek().getValue() % 7));
				day.addProperty("is_sign", user.signs.contains(date.toString()) ? "1" : "0");
				// signing every day of the month gives the month's doll
				day.addProperty("is_gift", d == month.lengthOfMonth() ? "1" : "0");
				days.add(day);
			}
			JsonObject info = new JsonObject();
			info.addProperty("banner", s.url() + "img/attendance_banner.png");
			info.addProperty("month", today.toString());
			info.add("calendar", days);
			return StandInServer.ok(info);
		});
		// ErrorMsg: 1 that day is signed already, 3 no such user or not a day to sign, 4 a retroactive
		// sign-in without the balance for it
		s.on(ApiUrl.url_user_attend, r -> {
			State.User user = state.user(r.get(ApiUrl.ggid));
			LocalDate today = LocalDate.now(state.clock), date;
			try {
				date = LocalDate.parse(r.get("date"));
			} catch (Exception e) {
				date = null;
			}
			if (user == null || date == null || date.isAfter(today) || !YearMonth.from(date).equals(YearMonth.from(today)))
				return StandInServer.fail("3", "");
			boolean resign = date.isBefore(today);
			synchronized (user) {
				if (user.signs.contains(date.toString()))
					return StandInServer.fail("1", "");
				if (resign && user.balance < RESIGN_PRICE)
					return StandInServer.fail("4", "");
				if (resign)
					user.balance -= RESIGN_PRICE;
				user.signs.add(date.toString());
				user.doudou += SIGN_GIFT;
				YearMonth month = YearMonth.from(today);
				if (user.signs.stream().filter(d -> d.startsWith(month.toString())).count() == month.lengthOfMonth())
					user.dolls.add(month.toString());
				JsonObject result = new JsonObject();
				result.addProperty("is_resign", resign ? 1 : 0);
				result.addProperty("unit", 2);
				result.addProperty("gift", SIGN_GIFT);
				result.addProperty("has_doll", user.dolls.contains(month.toString()) ? "1" : "0");
				return StandInServer.ok(result);
			}
		});
		// the dolls of this year's months so far, this month's last
		s.on(ApiUrl.url_user_attend_doll, r -> {
			State.User user = state.user(r.get(ApiUrl.ggid));
			if (user == null)
				return StandInServer.fail("用户不存在", "");
			JsonArray dolls = new JsonArray();
			YearMonth now = YearMonth.now(state.clock);
			for (YearMonth m = YearMonth.of(now.getYear(), 1); !m.isAfter(now); m = m.plusMonths(1)) {
				JsonObject doll = new JsonObject();
				doll.addProperty("month", m.toString());
				doll.addProperty("money", String.valueOf(DOLL_PRICE));
				doll.addProperty("has_doll", user.dolls.contains(m.toString()) ? "1" : "0");
				doll.addProperty("doll_pic", s.url() + "img/doll_" + m + ".png");
				dolls.add(doll);
			}
			return StandInServer.ok(dolls);
		});
		// ErrorMsg: 2 not enough balance, 3 the doll is the user's already, 5 no such user or month
		s.on(ApiUrl.url_user_bug_doll, r -> {
			State.User user = state.user(r.get(ApiUrl.ggid));
			YearMonth month;
			try {
				month = YearMonth.parse(r.get("month"));
			} catch (Exception e) {
				month = null;
			}
			if (user == null || month == null || month.isAfter(YearMonth.now(state.clock))
							|| month.getYear() != YearMonth.now(state.clock).getYear())
				return StandInServer.fail("5", "");
			synchronized (user) {
				if (user.dolls.contains(month.toString()))
					return StandInServer.fail("3", "");
				if (user.balance < DOLL_PRICE)
					return StandInServer.fail("2", "");
				user.balance -= DOLL_PRICE;
				user.dolls.add(month.toString());
				return StandInServer.ok("购买成功");
			}
		});

		// the help pages (id 696 introduction, 686 questions); the app's page cache asks with webview=1 and
		// gets the HTML as the envelope's content
		s.on(ApiUrl.url_webview_introduction, r -> {
			String html = "696".equals(r.get("id")) ? page("功能介绍", "书架收藏你的书，精选和猜你喜欢帮你找书；阅读时可以换背景、字号和翻页效果，也可以离线下载章节。")
							: "686".equals(r.get("id")) ? page("常见问题", "问：怎样注册？答：在登录页点注册，用手机号获取验证码后设置密码。<br>问：余额不足怎么办？答：在个人中心充值。")
											: page("没有这个页面", "");
			return "1".equals(r.get("webview")) ? StandInServer.ok(html) : html;
		});
		s.on(ApiUrl.url_qq_login_web, r -> page("QQ登录", "这里没有重建第三方登录，QQ登录不可用。请用手机号注册和登录。"));
		s.on(ApiUrl.url_sina_login_web, r -> page("新浪微博登录", "这里没有重建第三方登录，新浪微博登录不可用。请用手机号注册和登录。"));
	}

	/** Refuses a wrong code for the phone (null when it is right): 403 no code was sent to it, 404 wrong code. */
	private static String checkCode(State state, String phone, StandInServer.Request r) {
		State.Code code = state.codes.get(phone);
		if (code == null || !code.check.equals(r.get("checkCode")))
			return StandInServer.fail("403", "请先获取这个手机号的验证码");
		if (!code.code.equals(r.get("mobileCode")))
			return StandInServer.fail("404", "验证码错误");
		state.codes.remove(phone);
		return null;
	}

	static String page(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>"
						+ body + "</p></body></html>";
	}
}
