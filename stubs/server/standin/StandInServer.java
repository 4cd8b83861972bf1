package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;


/**
 * Stand-in for the app's own server, which can't be had here. A JDK HttpServer on 127.0.0.1 (a free port)
 * answering the paths in ApiUrl with the app's envelope {"Success":..,"ErrorMsg":..,"Content":"<JSON text>"}.
 * Its data is the made-up catalogue beside it (catalogue.json); users, shelves, orders and balances live in
 * memory (State) and change with the requests. Each area's paths are registered by a class of its own.
 */
public class StandInServer {
	/** Answers one request: the reply body. */
	public interface Handler {
		String handle(Request request) throws Exception;
	}

	/** One request: its path key, its query and form fields, its uploaded files. */
	public static class Request {
		public final String key;
		public final Map<String, String> params = new HashMap<>();
		public final Map<String, byte[]> files = new HashMap<>();

		Request(String key) {
			this.key = key;
		}

		public String get(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		public int getInt(String name, int def) {
			try {
				return Integer.parseInt(get(name).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	static final String BASE_PATH = "/apkinfo/";
	private static final Gson GSON = new Gson();

	public final Catalogue catalogue = Catalogue.load();
	public final State state = new State();
	private final Map<String, Handler> handlers = new HashMap<>();
	private HttpServer http;

	public StandInServer() {
		BookPaths.register(this);
		HomePaths.register(this);
		ShelfPaths.register(this);
		CommunityPaths.register(this);
		AccountPaths.register(this);
		ReadingPaths.register(this);
		SearchPaths.register(this);
		MoneyPaths.register(this);
	}

	/** Starts on 127.0.0.1, on a free port. */
	public StandInServer start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", this::serve);
		http.start();
		return this;
	}

	public void stop() {
		if (http != null)
			http.stop(0);
	}

	/** The address to put in ApiUrl.url_domain. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + BASE_PATH;
	}

	/** Registers the handler of an ApiUrl path (relative, absolute, or with its query). */
	public void on(String apiUrl, Handler handler) {
		handlers.put(key(apiUrl), handler);
	}

	/**
	 * The path that names a request: without scheme, host and the domain's base path; index.php paths keep
	 * their m and a fields.
	 */
	static String key(String url) {
		String u = url.replaceFirst("^[a-z]+://[^/]+", "");
		int q = u.indexOf('?');
		String path = q < 0 ? u : u.substring(0, q);
		path = path.replaceFirst("^/+", "");
		if (path.startsWith(BASE_PATH.substring(1)))
			path = path.substring(BASE_PATH.length() - 1).replaceFirst("^/+", "");
		if (path.endsWith("index.php") && q >= 0) {
			Map<String, String> query = new HashMap<>();
			parseQuery(u.substring(q + 1), query);
			path += "?m=" + query.get("m") + "&a=" + query.get("a");
		}
		return path;
	}

	static void parseQuery(String query, Map<String, String> into) {
		for (String pair : query.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(name), decode(value));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		byte[] reply;
		int status = 200;
		try {
			String raw = ex.getRequestURI().getRawPath()
							+ (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery());
			Request request = new Request(key(raw));
			if (ex.getRequestURI().getRawQuery() != null)
				parseQuery(ex.getRequestURI().getRawQuery(), request.params);
			if ("POST".equals(ex.getRequestMethod()))
				readForm(ex, request);
			Handler handler = handlers.get(request.key);
			if (request.key.startsWith("img/")) {
				ex.getResponseHeaders().set("Content-Type", "image/png");
				byte[] avatar = state.image(request.key);
				reply = avatar != null ? avatar : cover(request.key);
			} else if (handler == null) {
				status = 404;
				reply = ("no such path: " + request.key).getBytes(StandardCharsets.UTF_8);
			} else {
				String body = handler.handle(request);
				if (body.startsWith("<html"))
					ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
				reply = body.getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		if (!ex.getResponseHeaders().containsKey("Content-Type"))
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, reply.length);
		OutputStream out = ex.getResponseBody();
		out.write(reply);
		out.close();
	}

	/** A plain cover: a PNG of one solid colour, told apart by the name's hash. */
	static byte[] cover(String name) throws IOException {
		int[] colours = { 0xc0504d, 0x4f81bd, 0x9bbb59, 0x8064a2, 0xf79646, 0x4bacc6 };
		int w = 105, h = 140, rgb = colours[(name.hashCode() & 0x7fffffff) % colours.length];
		byte[] rows = new byte[h * (1 + 3 * w)];
		for (int y = 0, i = 0; y < h; y++) {
			rows[i++] = 0;
			for (int x = 0; x < w; x++) {
				rows[i++] = (byte) (rgb >> 16);
				rows[i++] = (byte) (rgb >> 8);
				rows[i++] = (byte) rgb;
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(data)) {
			z.write(rows);
		}
		chunk(png, "IDAT", data.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		png.write(ByteBuffer.allocate(4).putInt(data.length).array());
		png.write(type.getBytes(StandardCharsets.US_ASCII));
		png.write(data);
		png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	/** Reads a multipart or url-encoded form into the request. */
	private static void readForm(HttpExchange ex, Request request) throws IOException {
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.startsWith("multipart/form-data")) {
			parseQuery(new String(body, StandardCharsets.UTF_8), request.params);
			return;
		}
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0)
				continue;
			String headers = part.substring(0, head);
			String value = part.substring(head + 4, part.length() - 2);
			String name = headers.replaceFirst("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
			byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
			if (headers.contains("filename="))
				request.files.put(name, bytes);
			else
				request.params.put(name, new String(bytes, StandardCharsets.UTF_8));
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1)
			bos.write(buf, 0, n);
		return bos.toByteArray();
	}

	/** The envelope: content is sent as JSON text (a String is sent as it is). */
	public static String reply(boolean success, String errorMsg, Object content) {
		JsonObject o = new JsonObject();
		o.addProperty("Success", success);
		o.addProperty("ErrorMsg", errorMsg);
		o.addProperty("Content", content == null ? "" : content instanceof String ? (String) content : GSON.toJson(content));
		return o.toString();
	}

	public static String ok(Object content) {
		return reply(true, "", content);
	}

	public static String fail(String errorMsg, Object content) {
		return reply(false, errorMsg, content);
	}
}
