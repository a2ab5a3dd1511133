/*
 * Stand-in for the app's server, which can't be had here: a small working replacement with the
 * endpoints that the app posts to under schoolfirst, centerfirst and videofirst (see
 * src/main/res/values/strings.xml). JDK only, state in memory, every reply computed from what was
 * posted before. The schools and classes below carry the codes of the app's region database.
 * The video pages are not served.
 *
 * Start: java stubs/stub/StubServer.java [port]   (default 18088, on 127.0.0.1)
 * Publish a message for a user: curl -d openid=USER -d msg=TEXT http://127.0.0.1:18088/publish
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

	public static final int PORT = 18088;

	// schoolid, schoolname, provincecode, province, citycode, city, areaid, area, streetcode, street
	private static final String[][] SCHOOLS = {
			{ "1001", "东华门幼儿园", "11", "北京市", "1101", "北京市", "110101", "东城区", "110101001", "东华门街道" },
			{ "1002", "中关村幼儿园", "11", "北京市", "1101", "北京市", "110108", "海淀区", "110108001", "中关村街道" },
			{ "1003", "南京东路幼儿园", "31", "上海市", "3101", "上海市", "310101", "黄浦区", "310101001", "南京东路街道" },
			{ "1004", "石牌幼儿园", "44", "广东省", "4401", "广州市", "440106", "天河区", "440106001", "石牌街道" } };
	private static final String[] REGION_KEYS = { "provincecode", "province", "citycode", "city",
			"areaid", "area", "streetcode", "street" };
	// classid, classname, schoolid
	private static final String[][] CLASSES = { { "100101", "小一班", "1001" }, { "100102", "小二班", "1001" },
			{ "100201", "中一班", "1002" }, { "100202", "中二班", "1002" }, { "100301", "大一班", "1003" },
			{ "100302", "大二班", "1003" }, { "100401", "小一班", "1004" }, { "100402", "小二班", "1004" } };

	private static final Pattern PAIR = Pattern
			.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|[^,}\\s]+)");

	// openid -> what the user posted: the bound class, the details, email and invite code
	private final Map<String, Map<String, String>> users = new HashMap<String, Map<String, String>>();
	private final Map<String, Queue<String>> messages = new HashMap<String, Queue<String>>();
	private HttpServer server;

	public static StubServer start(int port) throws IOException {
		final StubServer stub = new StubServer();
		stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		stub.server.createContext("/", exchange -> stub.handle(exchange));
		stub.server.start();
		return stub;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		start(port);
		System.out.println("stub server on http://127.0.0.1:" + port + "/");
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		String body = read(exchange.getRequestBody());
		for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"),
						URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
			}
		}
		String path = exchange.getRequestURI().getPath();
		String reply = answer(path.substring(path.lastIndexOf('/') + 1), form);
		byte[] bytes = (reply == null ? "not found" : reply).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	synchronized String answer(String endpoint, Map<String, String> form) {
		Map<String, String> json = parseObject(form.get("json"));
		String openid = value(json, "openid");
		Map<String, String> user = users.get(openid);
		List<Object> list = new ArrayList<Object>();
		switch (endpoint) {
		case "get_school":
			String areaId = value(form, "areaId");
			for (String[] school : SCHOOLS) {
				if (!areaId.isEmpty() && school[8].startsWith(areaId)) {
					list.add(object("schoolname", school[1], "schoolid", school[0]));
				}
			}
			return json(object("msg", list));
		case "get_class":
			for (String[] classs : CLASSES) {
				if (classs[2].equals(form.get("schoolId"))) {
					list.add(object("classname", classs[1], "classid", classs[0]));
				}
			}
			return json(object("msg", list));
		case "set_schoolmassage":
			String[] classs = find(CLASSES, 0, value(json, "classid"));
			if (openid.isEmpty() || classs == null || !classs[2].equals(json.get("schoolid"))) {
				return msg("error");
			}
			user = user(openid);
			user.put("usertype", value(json, "auth_type"));
			user.put("name", value(json, "name"));
			user.put("status", "1");
			user.put("classid", classs[0]);
			return msg("success");
		case "user_best":
		case "user_detailed":
			if (openid.isEmpty()) {
				return msg("error");
			}
			json.remove("appcode");
			json.remove("appsecret");
			if (value(json, "invitecode").isEmpty()) {
				json.remove("invitecode");
			}
			user(openid).putAll(json);
			return msg("success");
		case "get_user_school":
			if (user != null) {
				list.add(profile(user));
			}
			return json(object("msg", list));
		case "get_friend":
			Map<String, Object> teacher = new LinkedHashMap<String, Object>();
			Map<String, Object> student = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Map<String, String>> other : users.entrySet()) {
				Map<String, String> friend = other.getValue();
				if (user != null && user.get("classid") != null
						&& user.get("classid").equals(friend.get("classid"))) {
					if ("2".equals(friend.get("usertype"))) {
						teacher.put(other.getKey(), friend.get("name"));
					} else if ("1".equals(friend.get("usertype"))) {
						student.put(other.getKey(), friend.get("name"));
					}
				}
			}
			return json(object("teacher", teacher, "student", student));
		case "unbundling_drive_user":
			if (user == null) {
				return msg("error");
			}
			user.remove("bpush_channelid");
			return msg("success");
		case "get_message":
			Queue<String> queue = messages.get(openid);
			return msg(queue == null || queue.isEmpty() ? "" : queue.poll());
		case "publish":
			if (value(form, "openid").isEmpty() || value(form, "msg").isEmpty()) {
				return msg("error");
			}
			if (!messages.containsKey(form.get("openid"))) {
				messages.put(form.get("openid"), new ArrayDeque<String>());
			}
			messages.get(form.get("openid")).add(form.get("msg"));
			return msg("success");
		default:
			return null;
		}
	}

	// get_user_school's fields: the bound school and class, the details, email and invite code
	private Map<String, Object> profile(Map<String, String> user) {
		Map<String, Object> profile = new LinkedHashMap<String, Object>();
		for (String key : new String[] { "usertype", "status", "name", "email", "nikename", "childgender",
				"resideprovincecode", "resideprovince", "residecitycode", "residecity", "residedistcode",
				"residedist", "residestreetcode", "residestreet", "address", "userqq", "postcode" }) {
			profile.put(key, value(user, key));
		}
		profile.put("birthday", user.containsKey("birthyear")
				? user.get("birthyear") + "-" + user.get("birthmonth") + "-" + user.get("birthday") : "");
		profile.put("ifextend", user.containsKey("invitecode"));
		String[] classs = find(CLASSES, 0, value(user, "classid"));
		if (classs != null) {
			String[] school = find(SCHOOLS, 0, classs[2]);
			profile.put("classid", classs[0]);
			profile.put("classname", classs[1]);
			profile.put("schoolid", school[0]);
			profile.put("schoolname", school[1]);
			for (int i = 0; i < REGION_KEYS.length; i++) {
				profile.put(REGION_KEYS[i], school[i + 2]);
			}
		}
		return profile;
	}

	private Map<String, String> user(String openid) {
		if (!users.containsKey(openid)) {
			users.put(openid, new HashMap<String, String>());
		}
		return users.get(openid);
	}

	private static String[] find(String[][] rows, int column, String value) {
		for (String[] row : rows) {
			if (row[column].equals(value)) {
				return row;
			}
		}
		return null;
	}

	private static String value(Map<String, String> map, String key) {
		String value = map.get(key);
		return value == null ? "" : value;
	}

	private static String msg(String text) {
		return json(object("msg", text));
	}

	private static Map<String, Object> object(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	@SuppressWarnings("unchecked")
	private static String json(Object value) {
		StringBuilder out = new StringBuilder();
		if (value instanceof Map) {
			for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
				out.append(out.length() == 0 ? "{" : ",").append(json(entry.getKey())).append(':')
						.append(json(entry.getValue()));
			}
			return out.length() == 0 ? "{}" : out.append('}').toString();
		}
		if (value instanceof List) {
			for (Object item : (List<Object>) value) {
				out.append(out.length() == 0 ? "[" : ",").append(json(item));
			}
			return out.length() == 0 ? "[]" : out.append(']').toString();
		}
		if (value instanceof Boolean) {
			return value.toString();
		}
		for (char c : String.valueOf(value == null ? "" : value).toCharArray()) {
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < 0x20) {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return "\"" + out + "\"";
	}

	// Reads a flat JSON object of strings, numbers and literals, as the app's ClientKey bodies are.
	static Map<String, String> parseObject(String json) {
		Map<String, String> map = new HashMap<String, String>();
		Matcher pair = PAIR.matcher(json == null ? "" : json);
		while (pair.find()) {
			String value = pair.group(2);
			map.put(unescape(pair.group(1)),
					value.startsWith("\"") ? unescape(value.substring(1, value.length() - 1)) : value);
		}
		return map;
	}

	private static String unescape(String text) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c != '\\') {
				out.append(c);
				continue;
			}
			c = text.charAt(++i);
			switch (c) {
			case 'u':
				out.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
				i += 4;
				break;
			case 'n':
				out.append('\n');
				break;
			case 't':
				out.append('\t');
				break;
			case 'r':
				out.append('\r');
				break;
			case 'b':
				out.append('\b');
				break;
			case 'f':
				out.append('\f');
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toString("UTF-8");
	}
}
