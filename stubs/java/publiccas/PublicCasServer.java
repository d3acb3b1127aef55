/*
 * Stand-in for the publicCAS server, the app's backend, which is not available. It speaks the
 * same HTTP protocol on 127.0.0.1:8088 (path /publicCAS/), with its state loaded from the seed
 * /publiccas-seed.json, so the app can be run and tested against it. JDK and Gson only.
 */
package publiccas;

import com.brivivex.mass.utils.AES256Cipher;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

import javax.crypto.Cipher;
import javax.crypto.spec.*;
import javax.imageio.ImageIO;

/** The HTTP side of the stand-in: one instance per JVM, see {@link #get()}. */
public final class PublicCasServer {
	static {
		System.setProperty("java.awt.headless", "true");
	}

	public static final int PORT = 8088;
	private static final String PREFIX = "/publicCAS/";
	/** Paths whose "json" field is AES-encrypted and Base64-encoded. */
	private static final Set<String> ENCRYPTED =
			Set.of("user/login", "user/reg", "user/resetpwd", "user/getinfo");
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final Pattern PART_NAME = Pattern.compile("[;\\s]name=(?:\"([^\"]*)\"|([^;\\s]+))");
	/** The video placeholder: an MP4 "ftyp" box and nothing else. */
	private static final byte[] VIDEO = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
			'i', 's', 'o', 'm', 'm', 'p', '4', '2'};

	private static PublicCasServer instance;

	private final ExecutorService executor = Executors.newCachedThreadPool(task -> {
		Thread thread = new Thread(task, "publicCAS");
		thread.setDaemon(true);
		return thread;
	});
	private CasState state = CasState.loadSeed();
	private HttpServer http; // null while stopped

	private PublicCasServer() {
	}

	/** The one instance in the JVM; the first call loads the seed and starts listening. */
	public static synchronized PublicCasServer get() {
		if (instance == null) {
			PublicCasServer server = new PublicCasServer();
			server.start();
			instance = server;
		}
		return instance;
	}

	/** Runs the stand-in on its own until the process is killed. */
	public static void main(String[] args) throws InterruptedException {
		get();
		System.out.println("publicCAS stand-in listening on http://127.0.0.1:8088/publicCAS/");
		new CountDownLatch(1).await();
	}

	/** Listens on 127.0.0.1:8088 again (no-op if already listening). */
	public synchronized void start() {
		if (http != null) return;
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			server.createContext("/", this::handle);
			server.setExecutor(executor);
			// The HTTP dispatcher thread inherits daemon status from the thread that starts it,
			// so start it from a daemon thread: the server never keeps the JVM alive.
			Thread starter = new Thread(server::start, "publicCAS-start");
			starter.setDaemon(true);
			starter.start();
			starter.join();
			http = server;
		} catch (IOException e) {
			throw new UncheckedIOException("publicCAS stand-in cannot listen on port " + PORT, e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		}
	}

	/** Closes the listener (connections are refused) and keeps all state. */
	public synchronized void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
		}
	}

	/** Puts all state back to the seed. */
	public synchronized void reset() {
		state = CasState.loadSeed();
	}

	/** The SMS code last made for the phone, or null. */
	public synchronized String lastCode(String phone) {
		return state.lastCode(phone);
	}

	/** The view count of an item (kind wiki|course|interview|story), or -1 if there is none. */
	public synchronized int viewed(String kind, String id) {
		return state.viewed(kind, id);
	}

	/** A member's favourite content ids in a category ("1".."4" or the kind name), newest first. */
	public synchronized List<String> favourites(String memberid, String category) {
		return state.favourites(memberid, category);
	}

	/** The advice received, oldest first, each with memberid, mail and detail. */
	public synchronized List<Map<String, String>> advice() {
		return state.advice();
	}

	/** The member's stored avatar bytes, or null. */
	public synchronized byte[] avatar(String memberid) {
		return state.avatar(memberid);
	}

	/** A copy of the stored user fields (memberid, phone, pwd, username, ...), or null. */
	public synchronized Map<String, String> user(String phone) {
		Map<String, String> user = state.userByPhone(phone);
		return user == null ? null : new LinkedHashMap<>(user);
	}

	// ---- HTTP ----

	/** A whole answer, built before anything is sent. */
	private record Reply(int status, String contentType, byte[] body) {
	}

	private void handle(HttpExchange exchange) {
		try {
			Reply reply;
			try {
				reply = route(exchange);
			} catch (Throwable t) {
				t.printStackTrace();
				reply = answer(500, "500", error("服务器内部错误"));
			}
			exchange.getResponseHeaders().set("Content-Type", reply.contentType());
			exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
			if (reply.body().length > 0) {
				exchange.getResponseBody().write(reply.body());
			}
		} catch (Throwable t) {
			System.out.println("[publicCAS] could not answer: " + t);
		} finally {
			exchange.close();
		}
	}

	private Reply route(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path == null || !path.startsWith(PREFIX)) return notFound();
		String rest = path.substring(PREFIX.length());
		String method = exchange.getRequestMethod();
		if (method.equals("GET")) return resource(rest);
		boolean avatar = rest.equals("user/setAvatar");
		if (!method.equals("POST") || !(avatar || CasState.API_PATHS.contains(rest))) return notFound();
		byte[] body = exchange.getRequestBody().readAllBytes();
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		return avatar ? setAvatar(contentType, body) : api(rest, body);
	}

	/** A JSON API call: the form field "json" (decrypted for ENCRYPTED paths) handed to the state. */
	private Reply api(String path, byte[] body) {
		Map<String, String> in;
		try {
			String json = form(new String(body, StandardCharsets.UTF_8)).get("json");
			if (ENCRYPTED.contains(path)) {
				json = decrypt(json);
			}
			in = CasState.strings(JsonParser.parseString(json).getAsJsonObject());
		} catch (Exception e) {
			return answer(200, "400", error("请求格式错误"));
		}
		synchronized (this) {
			try {
				return answer(200, "200", state.call(path, in));
			} catch (CasState.Refusal r) {
				return answer(200, r.retCode, error(r.getMessage()));
			}
		}
	}

	/** user/setAvatar: multipart/form-data with a text part "json" and a file part "file". */
	private Reply setAvatar(String contentType, byte[] body) {
		String memberid;
		Map<String, byte[]> parts;
		try {
			parts = multipart(contentType, body);
			String json = new String(parts.get("json"), StandardCharsets.UTF_8);
			memberid = CasState.strings(JsonParser.parseString(json).getAsJsonObject()).get("memberid");
		} catch (Exception e) {
			return answer(200, "400", error("请求格式错误"));
		}
		synchronized (this) {
			try {
				return answer(200, "200", state.setAvatar(memberid, parts.get("file")));
			} catch (CasState.Refusal r) {
				return answer(200, r.retCode, error(r.getMessage()));
			}
		}
	}

	/** GET resources: item pages, item images, video placeholders and avatars. */
	private synchronized Reply resource(String rest) throws IOException {
		String[] p = rest.split("/");
		if (p.length == 2 && p[0].equals("avatar") && p[1].endsWith(".png")) {
			byte[] bytes = state.avatar(p[1].substring(0, p[1].length() - 4));
			return bytes == null ? notFound() : new Reply(200, "image/png", bytes);
		}
		if (p.length != 3) return notFound();
		String kind = p[1];
		if (p[0].equals("page") && state.find(kind, p[2]) != null) {
			return new Reply(200, "text/html;charset=UTF-8", page(state.find(kind, p[2])));
		}
		if (p[0].equals("img") && p[2].endsWith(".png")) {
			String id = p[2].substring(0, p[2].length() - 4);
			if (state.find(kind, id) != null) return new Reply(200, "image/png", png(kind + "/" + id));
		}
		if (p[0].equals("video") && p[2].endsWith(".mp4") && (kind.equals("course") || kind.equals("interview"))
				&& state.find(kind, p[2].substring(0, p[2].length() - 4)) != null) {
			return new Reply(200, "video/mp4", VIDEO.clone());
		}
		return notFound();
	}

	// ---- helpers ----

	private static Reply answer(int status, String retCode, Map<String, Object> data) {
		Map<String, Object> body = new LinkedHashMap<>();
		body.put("retCode", retCode);
		body.put("data", data);
		return new Reply(status, "application/json;charset=UTF-8",
				GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, Object> error(String message) {
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("errMsg", message);
		return data;
	}

	private static Reply notFound() {
		return new Reply(404, "text/plain;charset=UTF-8", "Not Found".getBytes(StandardCharsets.UTF_8));
	}

	/** Decodes an application/x-www-form-urlencoded body. */
	private static Map<String, String> form(String body) {
		Map<String, String> fields = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	/** Base64 of AES/CBC/NoPadding with the app's key and IV; the plaintext is space-padded JSON. */
	private static String decrypt(String base64) throws Exception {
		// Base64 has no spaces: a space is a '+' that was not URL-encoded; other whitespace is wrapping.
		byte[] data = Base64.getDecoder().decode(base64.replace(' ', '+').replaceAll("\\s", ""));
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE,
				new SecretKeySpec(AES256Cipher.KEY.getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec(AES256Cipher.IV.getBytes(StandardCharsets.UTF_8)));
		return new String(cipher.doFinal(data), StandardCharsets.UTF_8).trim();
	}

	/** The parts of a multipart/form-data body by name. */
	private static Map<String, byte[]> multipart(String contentType, byte[] body) {
		Matcher m = Pattern.compile("(?i)boundary=(?:\"([^\"]+)\"|([^;\\s]+))").matcher(contentType);
		if (!contentType.toLowerCase().startsWith("multipart/form-data") || !m.find()) {
			throw new IllegalArgumentException("not multipart/form-data: " + contentType);
		}
		String boundary = m.group(1) != null ? m.group(1) : m.group(2);
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		Map<String, byte[]> parts = new HashMap<>();
		// The first delimiter has no CRLF before it when it starts the body.
		int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
		while (pos >= 0) {
			int start = pos + delimiter.length - 2;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + 4);
			if (next < 0) break;
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			Matcher name = PART_NAME.matcher(headers);
			if (name.find()) {
				parts.put(name.group(1) != null ? name.group(1) : name.group(2),
						Arrays.copyOfRange(body, headersEnd + 4, next));
			}
			pos = next + 2;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	/** A simple HTML page with the item's title and description. */
	private static byte[] page(Map<String, String> item) {
		String title = html(item.getOrDefault("title", ""));
		String html = "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
				+ "<title>" + title + "</title></head>\n<body><h1>" + title + "</h1>\n<p>"
				+ html(item.getOrDefault("description", "")) + "</p></body></html>\n";
		return html.getBytes(StandardCharsets.UTF_8);
	}

	private static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A 320x180 PNG in one colour derived from the key. */
	private static byte[] png(String key) throws IOException {
		int width = 320;
		int height = 180;
		int[] pixels = new int[width * height];
		Arrays.fill(pixels, (key.hashCode() & 0xFFFFFF) | 0x404040);
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, width, height, pixels, 0, width);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
