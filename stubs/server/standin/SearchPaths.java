package standin;

import com.evrotia.bookv4.api.ApiUrl;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in server's search paths beside the search itself (BookPaths): the hand-picked blocks by lid (the
 * search screen's hot keys) and the recommended search keys, which are the keys searched here that found books.
 */
class SearchPaths {
	/** The lid of the hot keys' block, as the search screen asks for it. */
	static final String HOT_KEYS_LID = "0-3-1439-1880-1884";

	static void register(StandInServer s) {
		// one path for every hand-picked block, told apart by lid; a block the catalogue has no data for is empty
		s.on(ApiUrl.url_hot_key_search, r -> {
			JsonArray data = new JsonArray();
			if (HOT_KEYS_LID.equals(r.get(ApiUrl.lid)))
				for (JsonElement key : s.catalogue.root.getAsJsonArray("hotKeys")) {
					JsonObject hvalue = new JsonObject();
					hvalue.add("BookName", key);
					JsonObject item = new JsonObject();
					item.add("hvalue", hvalue);
					data.add(item);
				}
			JsonObject block = new JsonObject();
			block.add("data", data);
			return StandInServer.ok(block);
		});

		// the keys searched that found books, most searched first
		s.on(ApiUrl.url_get_search_key_list, r -> {
			List<State.SearchedKey> keys = new ArrayList<>(s.state.searchedKeys.values());
			keys.sort((a, b) -> b.count - a.count);
			JsonArray list = new JsonArray();
			for (State.SearchedKey k : keys) {
				JsonObject key = new JsonObject();
				key.addProperty("keyId", k.key);
				key.addProperty("keyStr", k.key);
				key.addProperty("keyDate", k.time);
				key.addProperty("rankId", list.size() + 1);
				list.add(key);
			}
			return StandInServer.ok(list);
		});
	}
}
