package standin;

import com.evrotia.bookv4.api.ApiUrl;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * The stand-in server's catalogue paths: domain list, search, chapter list and chapter content.
 */
class BookPaths {

	static void register(StandInServer s) {
		s.on(ApiUrl.url_get_domain_list, r -> {
			JsonArray list = new JsonArray();
			JsonObject domain = new JsonObject();
			domain.addProperty("id", "1");
			domain.addProperty("domain_name", s.url());
			list.add(domain);
			return StandInServer.ok(list);
		});

		s.on(ApiUrl.url_get_search, r -> {
			List<JsonObject> hits = new ArrayList<>();
			for (JsonObject book : s.catalogue.books())
				if (Catalogue.matches(book, r.get("key").trim()))
					hits.add(s.catalogue.bookInfo(book, s.url()));
			// a first page that found books counts for the recommended keys (SearchPaths)
			if (!hits.isEmpty() && r.getInt(ApiUrl.pagenow, 1) == 1)
				s.state.searched(r.get("key").trim());
			return StandInServer.ok(page(hits, r.getInt(ApiUrl.pagenow, 1), r.getInt(ApiUrl.pagesize, 0)));
		});

		s.on(ApiUrl.url_getmenulist, r -> {
			State.User user = s.state.user(r.get(ApiUrl.ggid));
			List<JsonObject> menus = new ArrayList<>();
			int i = 0;
			for (JsonObject chapter : s.catalogue.chapters(r.getInt(ApiUrl.bookid, 0))) {
				JsonObject menu = new JsonObject();
				menu.addProperty("ID", ++i);
				menu.addProperty("MenuId", chapter.get("MenuId").getAsInt());
				menu.addProperty("MenuName", chapter.get("MenuName").getAsString());
				menu.addProperty("IsVip", chapter.get("IsVip").getAsBoolean());
				menu.addProperty("HasOrder", user != null
								&& user.hasOrdered(r.getInt(ApiUrl.bookid, 0), chapter.get("MenuId").getAsInt()));
				menus.add(menu);
			}
			if (menus.isEmpty())
				return StandInServer.fail("nobook", "");
			return StandInServer.ok(page(menus, r.getInt(ApiUrl.pagenow, 1), r.getInt(ApiUrl.pagesize, 0)));
		});

		// A paid chapter is sent DES-encrypted with ApiUrl.conkey and ErrorMsg "pass"; without an order it is
		// bought from the balance when isautobuy is "1".
		s.on(ApiUrl.url_getmenucon, r -> {
			int bookId = r.getInt(ApiUrl.bookid, 0);
			JsonObject chapter = s.catalogue.chapter(bookId, r.getInt(ApiUrl.menuid, 0));
			if (chapter == null)
				return StandInServer.fail("nomenu", "");
			String text = chapter.get("text").getAsString();
			if (!chapter.get("IsVip").getAsBoolean())
				return StandInServer.ok(text);
			State.User user = s.state.user(r.get(ApiUrl.ggid));
			if (user == null)
				return StandInServer.fail("no_login", "no_login");
			int menuId = chapter.get("MenuId").getAsInt();
			if (!user.hasOrdered(bookId, menuId)) {
				if (!"1".equals(r.get("isautobuy")))
					return StandInServer.fail("noorder", "");
				if (!s.state.buy(user, bookId, menuId, chapter.get("price").getAsInt()))
					return StandInServer.fail("no_money", "");
			}
			return StandInServer.reply(true, "pass", encrypt(text, ApiUrl.conkey));
		});
	}

	/** Page pn (from 1) of size ps; ps 0 is the whole list. */
	static <T> List<T> page(List<T> list, int pn, int ps) {
		if (ps <= 0)
			return list;
		int from = Math.max(0, (pn - 1) * ps);
		return from >= list.size() ? new ArrayList<T>() : list.subList(from, Math.min(list.size(), from + ps));
	}

	/** DES/CBC/PKCS5Padding, key and IV the key's first 8 bytes, sent as Base64. */
	static String encrypt(String text, String key) throws Exception {
		byte[] k = key.getBytes(StandardCharsets.UTF_8);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)),
						new IvParameterSpec(k, 0, 8));
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}
}
