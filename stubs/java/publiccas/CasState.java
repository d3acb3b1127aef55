/*
 * Part of the stand-in for the publicCAS server (the app's backend, which is not available):
 * the server's state and the rules of its JSON API.
 */
package publiccas;

import com.google.gson.*;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.*;

/**
 * Users, SMS codes, content, view counts, favourites, advice and avatars, loaded from the seed.
 * Not thread-safe: {@link PublicCasServer} guards every call with its own lock.
 */
final class CasState {
	/** The content kinds; favourites category = index + 1 ("1" wiki, "2" course, ...). */
	static final List<String> KINDS = Arrays.asList("wiki", "course", "interview", "story");
	static final String BASE_URL = "http://api.server.example:8088/publicCAS/";

	/** The JSON API paths (all POST with a form field "json"), except user/setAvatar. */
	static final Set<String> API_PATHS = Set.of("user/getvcode", "user/verify", "user/reg",
			"user/login", "user/resetpwd", "user/getinfo", "user/setinfo",
			"wiki/queryPage", "story/queryPage", "course/queryPage", "interview/queryPage",
			"wiki/queryTop", "course/queryTop", "interview/queryTop",
			"wiki/querySingle", "story/querySingle", "course/querySingle", "interview/querySingle",
			"wiki/viewed", "story/viewed", "course/viewed", "interview/viewed",
			"favorites/add", "favorites/remove", "favorites/queryPage", "advice/add");

	/** A refused request: retCode plus the Chinese message for errMsg. */
	static final class Refusal extends Exception {
		final String retCode;

		Refusal(String retCode, String message) {
			super(message, null, false, false);
			this.retCode = retCode;
		}
	}

	private final List<Map<String, String>> users = new ArrayList<>();
	private final Map<String, List<Map<String, String>>> content = new LinkedHashMap<>(); // kind -> items, seed order
	private final Map<String, Integer> views = new HashMap<>(); // content id -> view count
	private final List<String[]> favorites = new ArrayList<>(); // {memberid, category, contentid}, oldest first
	private final Map<String, String> codes = new HashMap<>(); // phone -> last SMS code
	private final List<Map<String, String>> advice = new ArrayList<>();
	private final Map<String, byte[]> avatars = new HashMap<>();
	private final Map<String, Integer> avatarUploads = new HashMap<>(); // memberid -> upload count
	private final SecureRandom random = new SecureRandom();

	/** Builds a fresh state from the class path resource /publiccas-seed.json. */
	static CasState loadSeed() {
		JsonObject seed;
		try (InputStream in = CasState.class.getResourceAsStream("/publiccas-seed.json")) {
			if (in == null) throw new IllegalStateException("/publiccas-seed.json is not on the class path");
			Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
			seed = JsonParser.parseReader(reader).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException("cannot read /publiccas-seed.json", e);
		}
		CasState state = new CasState();
		state.users.addAll(objects(seed, "users"));
		for (String kind : KINDS) {
			List<Map<String, String>> items = objects(seed, kind);
			for (Map<String, String> item : items) {
				state.views.put(item.get("id"), Integer.parseInt(item.getOrDefault("viewed", "0")));
			}
			state.content.put(kind, items);
		}
		for (Map<String, String> f : objects(seed, "favorites")) {
			state.favorites.add(new String[] {f.get("memberid"), f.get("category"), f.get("contentid")});
		}
		return state;
	}

	private static List<Map<String, String>> objects(JsonObject seed, String name) {
		List<Map<String, String>> list = new ArrayList<>();
		JsonArray array = seed.getAsJsonArray(name);
		if (array != null) {
			for (JsonElement e : array) {
				list.add(strings(e.getAsJsonObject()));
			}
		}
		return list;
	}

	/** A JSON object as a map of strings (numbers become their text, nulls are left out). */
	static Map<String, String> strings(JsonObject object) {
		Map<String, String> map = new LinkedHashMap<>();
		for (Map.Entry<String, JsonElement> e : object.entrySet()) {
			JsonElement v = e.getValue();
			if (!v.isJsonNull()) {
				map.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
			}
		}
		return map;
	}

	// ---- the API ----

	/** Answers one of {@link #API_PATHS}: the "data" object, or a Refusal. */
	Map<String, Object> call(String path, Map<String, String> in) throws Refusal {
		switch (path) {
			case "user/getvcode": return getVcode(in.get("phone"));
			case "user/verify": return verify(in.get("phone"), in.get("vcode"));
			case "user/reg": return register(in);
			case "user/login": return login(in.get("phone"), in.get("pwd"));
			case "user/resetpwd": return resetPwd(in.get("phone"), in.get("vcode"), in.get("pwd"));
			case "user/getinfo": return getInfo(in.get("memberid"));
			case "user/setinfo": return setInfo(in);
			case "favorites/add": return addFavorite(in);
			case "favorites/remove": return removeFavorite(in);
			case "favorites/queryPage": return favoritePage(in);
			case "advice/add": return addAdvice(in);
			default: break;
		}
		String kind = path.substring(0, path.indexOf('/'));
		switch (path.substring(path.indexOf('/') + 1)) {
			case "queryPage": return contentPage(kind, in);
			case "queryTop": return top(kind, in.get("topn"));
			case "querySingle": return item(kind, existing(kind, in.get("id")), in.get("memberid"));
			case "viewed": return view(kind, in.get("id"));
			default: throw new IllegalArgumentException("not an API path: " + path);
		}
	}

	private Map<String, Object> getVcode(String phone) throws Refusal {
		if (phone == null || !phone.matches("1\\d{10}")) throw refuse("手机号格式不正确");
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		// No SMS is sent: unlike a real verification service, the six-digit code only goes to
		// standard output and into codes, where lastCode lets tests read it.
		System.out.println("[publicCAS] SMS code for " + phone + ": " + code);
		return data("msg", "验证码已发送");
	}

	private Map<String, Object> verify(String phone, String vcode) throws Refusal {
		if (!codeMatches(phone, vcode)) throw refuse("验证码错误");
		return data("msg", "验证成功");
	}

	private Map<String, Object> register(Map<String, String> in) throws Refusal {
		String phone = in.getOrDefault("phone", "");
		if (phone.isEmpty()) throw refuse("手机号格式不正确");
		if (userByPhone(phone) != null) throw refuse("该手机号已注册");
		if (in.getOrDefault("pwd", "").isEmpty()) throw refuse("密码不能为空");
		int highest = users.stream().mapToInt(u -> Integer.parseInt(u.get("memberid"))).max().orElse(0);
		Map<String, String> user = new LinkedHashMap<>();
		user.put("memberid", String.valueOf(highest + 1));
		user.put("phone", phone);
		user.put("pwd", in.get("pwd"));
		user.put("username", in.getOrDefault("username", ""));
		user.put("age", "");
		user.put("gender", "");
		user.put("region", "");
		user.put("regtime", LocalDate.now().toString());
		users.add(user);
		return data("memberid", user.get("memberid"));
	}

	private Map<String, Object> login(String phone, String pwd) throws Refusal {
		Map<String, String> user = userByPhone(phone);
		if (user == null || !user.get("pwd").equals(pwd)) throw refuse("手机号或密码错误");
		return data("memberid", user.get("memberid"));
	}

	private Map<String, Object> resetPwd(String phone, String vcode, String pwd) throws Refusal {
		Map<String, String> user = userByPhone(phone);
		if (user == null) throw refuse("该手机号未注册");
		if (!codeMatches(phone, vcode)) throw refuse("验证码错误");
		if (pwd == null || pwd.isEmpty()) throw refuse("密码不能为空");
		user.put("pwd", pwd);
		codes.remove(phone);
		return data("msg", "密码已重置");
	}

	private Map<String, Object> getInfo(String memberid) throws Refusal {
		Map<String, String> user = member(memberid);
		Map<String, Object> data = new LinkedHashMap<>();
		for (String field : new String[] {"memberid", "age", "region", "username", "gender"}) {
			data.put(field, user.getOrDefault(field, ""));
		}
		data.put("avatar", avatarUrl(memberid));
		data.put("regtime", user.getOrDefault("regtime", ""));
		return data;
	}

	private Map<String, Object> setInfo(Map<String, String> in) throws Refusal {
		Map<String, String> user = userByPhone(in.get("phone"));
		if (user == null) throw refuse("用户不存在");
		for (String field : new String[] {"gender", "username", "age", "region"}) {
			if (in.containsKey(field)) {
				user.put(field, in.get(field));
			}
		}
		return data("msg", "修改成功");
	}

	/** user/setAvatar: stores the uploaded image bytes for the member. */
	Map<String, Object> setAvatar(String memberid, byte[] file) throws Refusal {
		member(memberid);
		if (file == null || file.length == 0) throw refuse("没有上传图片");
		avatars.put(memberid, file.clone());
		avatarUploads.merge(memberid, 1, Integer::sum);
		Map<String, Object> data = data("msg", "头像修改成功");
		data.put("avatar", avatarUrl(memberid));
		return data;
	}

	private Map<String, Object> contentPage(String kind, Map<String, String> in) throws Refusal {
		List<Map<String, Object>> all = new ArrayList<>();
		for (Map<String, String> base : content.get(kind)) {
			all.add(item(kind, base, in.get("memberid")));
		}
		return page(all, in);
	}

	private Map<String, Object> top(String kind, String topn) throws Refusal {
		int n = number(topn);
		if (n < 0) throw refuse("参数错误");
		List<Map<String, String>> sorted = new ArrayList<>(content.get(kind));
		sorted.sort(Comparator.comparing((Map<String, String> m) -> views.get(m.get("id"))).reversed());
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, String> base : sorted.subList(0, Math.min(n, sorted.size()))) {
			list.add(item(kind, base, null));
		}
		return data("list", list);
	}

	private Map<String, Object> view(String kind, String id) throws Refusal {
		existing(kind, id);
		int count = views.merge(id, 1, Integer::sum);
		return data("viewed", String.valueOf(count));
	}

	private Map<String, Object> addFavorite(Map<String, String> in) throws Refusal {
		String kind = kindOf(in.get("category"));
		member(in.get("memberid"));
		existing(kind, in.get("contentid"));
		if (favoriteIndex(in.get("memberid"), in.get("category"), in.get("contentid")) >= 0) {
			throw refuse("您已经收藏过此内容");
		}
		favorites.add(new String[] {in.get("memberid"), in.get("category"), in.get("contentid")});
		return data("msg", "收藏成功");
	}

	private Map<String, Object> removeFavorite(Map<String, String> in) throws Refusal {
		kindOf(in.get("category"));
		int index = favoriteIndex(in.get("memberid"), in.get("category"), in.get("contentid"));
		if (index < 0) throw refuse("您还没有收藏此内容");
		favorites.remove(index);
		return data("msg", "取消收藏成功");
	}

	private Map<String, Object> favoritePage(Map<String, String> in) throws Refusal {
		String kind = kindOf(in.get("category"));
		String memberid = in.get("memberid");
		member(memberid);
		List<Map<String, Object>> all = new ArrayList<>();
		for (String id : favourites(memberid, in.get("category"))) {
			all.add(item(kind, find(kind, id), memberid));
		}
		return page(all, in);
	}

	private Map<String, Object> addAdvice(Map<String, String> in) throws Refusal {
		String detail = in.getOrDefault("detail", "");
		if (detail.trim().isEmpty()) throw refuse("反馈内容不能为空");
		Map<String, String> entry = new LinkedHashMap<>();
		entry.put("memberid", in.getOrDefault("memberid", ""));
		entry.put("mail", in.getOrDefault("mail", ""));
		entry.put("detail", detail);
		advice.add(entry);
		return data("msg", "提交成功");
	}

	// ---- read access (for the server's GET resources and for tests) ----

	/** The seed fields of an item (id, title, description, ...), or null. */
	Map<String, String> find(String kind, String id) {
		List<Map<String, String>> items = content.getOrDefault(kind, List.of());
		return items.stream().filter(i -> i.get("id").equals(id)).findFirst().orElse(null);
	}

	/** The view count of an item, or -1 if there is no such item. */
	int viewed(String kind, String id) {
		return find(kind, id) == null ? -1 : views.get(id);
	}

	/** Content ids a member has favourited in a category ("1".."4" or the kind name), newest first. */
	List<String> favourites(String memberid, String category) {
		String code = KINDS.contains(category) ? String.valueOf(KINDS.indexOf(category) + 1) : category;
		List<String> ids = new ArrayList<>();
		for (int i = favorites.size() - 1; i >= 0; i--) {
			String[] f = favorites.get(i);
			if (f[0].equals(memberid) && f[1].equals(code)) {
				ids.add(f[2]);
			}
		}
		return ids;
	}

	List<Map<String, String>> advice() {
		List<Map<String, String>> copy = new ArrayList<>();
		advice.forEach(entry -> copy.add(new LinkedHashMap<>(entry)));
		return copy;
	}

	byte[] avatar(String memberid) {
		byte[] bytes = avatars.get(memberid);
		return bytes == null ? null : bytes.clone();
	}

	String lastCode(String phone) {
		return codes.get(phone);
	}

	Map<String, String> userByPhone(String phone) {
		return users.stream().filter(u -> u.get("phone").equals(phone)).findFirst().orElse(null);
	}

	// ---- helpers ----

	/** An item as the app reads it, with counts and URLs computed from the state. */
	private Map<String, Object> item(String kind, Map<String, String> base, String memberid) {
		String id = base.get("id");
		String category = String.valueOf(KINDS.indexOf(kind) + 1);
		Map<String, Object> item = new LinkedHashMap<>();
		item.put("id", id);
		item.put("title", base.getOrDefault("title", ""));
		item.put("description", base.getOrDefault("description", ""));
		item.put("img", BASE_URL + "img/" + kind + "/" + id + ".png");
		if (kind.equals("wiki") || kind.equals("story")) {
			item.put("url", BASE_URL + "page/" + kind + "/" + id);
		} else {
			item.put("video", BASE_URL + "video/" + kind + "/" + id + ".mp4");
			item.put("sharedurl", BASE_URL + "page/" + kind + "/" + id);
			item.put("author", base.getOrDefault("author", ""));
			item.put("posttime", base.getOrDefault("posttime", ""));
		}
		long liked = favorites.stream().filter(f -> f[1].equals(category) && f[2].equals(id)).count();
		item.put("viewed", String.valueOf(views.get(id)));
		item.put("liked", String.valueOf(liked));
		item.put("permission", base.getOrDefault("permission", "0"));
		item.put("isliked", favoriteIndex(memberid, category, id) >= 0 ? "1" : "0");
		return item;
	}

	/** One 1-based page of a list: {"totalPage": n, "list": [...]}. */
	private static Map<String, Object> page(List<Map<String, Object>> all, Map<String, String> in)
			throws Refusal {
		int current = number(in.get("currentPage"));
		int size = number(in.get("pageSize"));
		if (current < 1 || size < 1) throw refuse("参数错误");
		int from = (int) Math.min((long) (current - 1) * size, all.size());
		int to = Math.min(from + size, all.size());
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("totalPage", (all.size() + size - 1) / size);
		data.put("list", new ArrayList<>(all.subList(from, to)));
		return data;
	}

	private Map<String, String> existing(String kind, String id) throws Refusal {
		Map<String, String> item = find(kind, id);
		if (item == null) throw refuse("内容不存在");
		return item;
	}

	private Map<String, String> member(String memberid) throws Refusal {
		return users.stream().filter(u -> u.get("memberid").equals(memberid)).findFirst()
				.orElseThrow(() -> refuse("用户不存在"));
	}

	/** The kind of a favourites category "1".."4". */
	private static String kindOf(String category) throws Refusal {
		int index = Arrays.asList("1", "2", "3", "4").indexOf(category);
		if (index < 0 || index >= KINDS.size()) throw refuse("参数错误");
		return KINDS.get(index);
	}

	private int favoriteIndex(String memberid, String category, String contentid) {
		for (int i = 0; i < favorites.size(); i++) {
			String[] f = favorites.get(i);
			if (f[0].equals(memberid) && f[1].equals(category) && f[2].equals(contentid)) return i;
		}
		return -1;
	}

	private boolean codeMatches(String phone, String vcode) {
		String code = phone == null ? null : codes.get(phone);
		return code != null && code.equals(vcode);
	}

	private String avatarUrl(String memberid) {
		Integer uploads = avatarUploads.get(memberid);
		return uploads == null ? "" : BASE_URL + "avatar/" + memberid + ".png?v=" + uploads;
	}

	/** The decimal number in the text, or -1 if it is not one. */
	private static int number(String text) {
		try {
			return text == null ? -1 : Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static Map<String, Object> data(String key, Object value) {
		Map<String, Object> data = new LinkedHashMap<>();
		data.put(key, value);
		return data;
	}

	private static Refusal refuse(String message) {
		return new Refusal("300", message);
	}
}
