package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in server's made-up catalogue, read from catalogue.json beside it: books with their chapters
 * (some free, some paid), hot keys.
 */
public class Catalogue {
	public final JsonObject root;

	private Catalogue(JsonObject root) {
		this.root = root;
	}

	static Catalogue load() {
		try (InputStreamReader in = new InputStreamReader(
						Catalogue.class.getResourceAsStream("catalogue.json"), StandardCharsets.UTF_8)) {
			return new Catalogue(JsonParser.parseReader(in).getAsJsonObject());
		} catch (Exception e) {
			throw new IllegalStateException("catalogue.json", e);
		}
	}

	public List<JsonObject> books() {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : root.getAsJsonArray("books"))
			list.add(e.getAsJsonObject());
		return list;
	}

	public JsonObject book(int bookId) {
		for (JsonObject b : books())
			if (b.get("BookId").getAsInt() == bookId)
				return b;
		return null;
	}

	public List<JsonObject> chapters(int bookId) {
		List<JsonObject> list = new ArrayList<>();
		JsonObject book = book(bookId);
		if (book != null)
			for (JsonElement e : book.getAsJsonArray("chapters"))
				list.add(e.getAsJsonObject());
		return list;
	}

	/** The chapter of this book with this id (the app numbers a book's chapters 1, 2, ...), or null. */
	public JsonObject chapter(int bookId, int menuId) {
		for (JsonObject c : chapters(bookId))
			if (c.get("MenuId").getAsInt() == menuId)
				return c;
		return null;
	}

	/** A book as the app's BookInfo: its fields without the chapters, the cover as an address on the server. */
	public JsonObject bookInfo(JsonObject book, String serverUrl) {
		JsonObject info = book.deepCopy();
		info.remove("chapters");
		info.addProperty("Webface", serverUrl + book.get("Webface").getAsString());
		JsonArray chapters = book.getAsJsonArray("chapters");
		JsonObject last = chapters.get(chapters.size() - 1).getAsJsonObject();
		info.addProperty("NewMenu", last.get("MenuName").getAsString());
		info.addProperty("MaxMenuId", last.get("MenuId").getAsInt());
		return info;
	}

	/**
	 * An author's update, by a test's own call: a free chapter at the end of the book, published now (its
	 * "time", which the shelf's update tips compare with when the book was collected).
	 */
	public synchronized JsonObject publish(int bookId, String name, String text) {
		JsonArray chapters = book(bookId).getAsJsonArray("chapters");
		JsonObject chapter = new JsonObject();
		chapter.addProperty("MenuId", chapters.get(chapters.size() - 1).getAsJsonObject().get("MenuId").getAsInt() + 1);
		chapter.addProperty("MenuName", name);
		chapter.addProperty("IsVip", false);
		chapter.addProperty("price", 0);
		chapter.addProperty("text", text);
		chapter.addProperty("time", ShelfPaths.time(System.currentTimeMillis()));
		chapters.add(chapter);
		return chapter;
	}

	/** Whether the text holds the key (empty keys hold nothing). */
	static boolean matches(JsonObject book, String key) {
		if (key.isEmpty())
			return false;
		for (String field : new String[] { "BookName", "Author", "Tags", "FtypeName" })
			if (book.has(field) && book.get(field).getAsString().contains(key))
				return true;
		return false;
	}
}
