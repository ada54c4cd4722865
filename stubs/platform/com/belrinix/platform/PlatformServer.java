/*
 * Stand-in for the game platform's server (a game's sign-in and billing server), for the
 * example and the tests; not the real server. It listens on a loopback port of its own
 * choosing, takes GET and POST alike, decrypts AES/Base64 bodies with HttpUtil.AESkey and
 * answers JSON worked out from what it was sent. Accounts and orders live in memory.
 */
package com.belrinix.platform;

import com.belrinix.sdk.utils.AES;
import com.belrinix.sdk.utils.Base64;
import com.belrinix.sdk.utils.HttpUtil;
import com.belrinix.sdk.utils.StreamTools;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformServer {

	public static final String ACTIVATE = "/activate";
	public static final String UPDATE = "/update";
	public static final String LOGIN = "/login";
	public static final String REGISTER = "/register";
	public static final String PAY = "/pay";
	/** RequestUrl's check-pay path */
	public static final String CHECK_PAY = "/pay/check";
	public static final String TALKDATA = "/talkdata";

	private final HttpServer server;
	private final String latestVersion;
	private final String analyticsAppId;
	/** account -> {password, userid} */
	private final Map<String, String[]> accounts = new ConcurrentHashMap<String, String[]>();
	/** orderId -> paid */
	private final Map<String, Boolean> orders = new ConcurrentHashMap<String, Boolean>();
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	private final Random random = new Random();

	public PlatformServer(String latestVersion, String analyticsAppId) throws IOException {
		this.latestVersion = latestVersion;
		this.analyticsAppId = analyticsAppId;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The address of path on this server. */
	public String url(String path) {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + path;
	}

	/** How many requests reached path. */
	public int count(String path) {
		int n = 0;
		for (String request : requests) {
			if (request.equals(path)) {
				n++;
			}
		}
		return n;
	}

	/** The order is paid: a test's own call, the only thing that marks an order paid. */
	public void markPaid(String orderId) {
		orders.put(orderId, true);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		String body = StreamTools.readFromStream(exchange.getRequestBody());
		requests.add(path);
		JSONObject reply;
		try {
			switch (path) {
			case ACTIVATE:
				reply = activate(query);
				break;
			case UPDATE:
				reply = update(query);
				break;
			case LOGIN:
				reply = login(body);
				break;
			case REGISTER:
				reply = register(body);
				break;
			case PAY:
				reply = pay(query, body);
				break;
			case CHECK_PAY:
				Boolean paid = orders.get(String.valueOf(query.get("orderId")));
				reply = Boolean.TRUE.equals(paid) ? reply("1800", "paid") : reply("1801", "waiting");
				break;
			case TALKDATA:
				reply = isEmpty(query.get("gameid")) ? reply("1", "missing gameid")
						: reply("0", "ok").put("id", analyticsAppId);
				break;
			default:
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
		} catch (JSONException e) {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
			return;
		}
		byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private JSONObject activate(Map<String, String> query) throws JSONException {
		if (isEmpty(query.get("gameId")) || isEmpty(query.get("channelId"))) {
			return reply("4001", "missing gameId or channelId");
		}
		return reply("4000", "activated");
	}

	private JSONObject update(Map<String, String> query) throws JSONException {
		String version = query.get("version");
		if (isEmpty(query.get("gameid")) || isEmpty(query.get("channelid")) || isEmpty(version)) {
			return reply("1601", "missing gameid, channelid or version");
		}
		if (compareVersions(version, latestVersion) < 0) {
			return reply("1600", "update to " + latestVersion).put("url", url("/download/" + latestVersion));
		}
		return reply("1602", "up to date");
	}

	private JSONObject login(String body) throws JSONException {
		JSONObject info = decrypt(body);
		if (info == null) {
			return reply("1208", "invalid body");
		}
		String account = info.optString("account");
		if (isEmpty(account)) {
			return reply("1206", "invalid account");
		}
		String password = info.optString("password");
		accounts.putIfAbsent(account, new String[] { password, "u" + (accounts.size() + 1) });
		String[] known = accounts.get(account);
		if (!known[0].equals(password)) {
			return reply("1204", "wrong password");
		}
		return reply("1200", "ok").put("userid", known[1]).put("account", account)
				.put("sign", UUID.randomUUID().toString());
	}

	/** body "type": "0" makes the account and password, "1" takes the given ones */
	private JSONObject register(String body) throws JSONException {
		JSONObject info = decrypt(body);
		if (info == null) {
			return reply("1106", "invalid body");
		}
		String account = info.optString("account");
		String password = info.optString("password");
		if ("0".equals(info.optString("type"))) {
			do {
				account = "guest" + (100000 + random.nextInt(900000));
			} while (accounts.containsKey(account));
			password = String.valueOf(100000 + random.nextInt(900000));
		} else if (isEmpty(account) || isEmpty(password)) {
			return reply("1106", "missing account or password");
		}
		if (accounts.putIfAbsent(account, new String[] { password, "u" + (accounts.size() + 1) }) != null) {
			return reply("1105", "account exists");
		}
		JSONObject data = new JSONObject().put("account", account).put("password", password);
		return reply("1100", "registered").put("data", encrypt(data.toString()));
	}

	private JSONObject pay(Map<String, String> query, String body) throws JSONException {
		JSONObject order = decrypt(body);
		String orderId = query.get("orderId");
		if (order == null || isEmpty(query.get("userId")) || isEmpty(orderId)
				|| !orderId.equals(order.optString("ordereId"))) {
			return reply("1701", "invalid order");
		}
		try {
			if (Long.parseLong(order.optString("rechargeAmount")) <= 0) {
				return reply("1701", "invalid amount");
			}
		} catch (NumberFormatException e) {
			return reply("1701", "invalid amount");
		}
		orders.put(orderId, false);
		return reply("1700", "ordered");
	}

	private static JSONObject reply(String code, String msg) throws JSONException {
		return new JSONObject().put("code", code).put("msg", msg);
	}

	private static JSONObject decrypt(String body) {
		try {
			byte[] plain = AES.aesDecryptWithKey(HttpUtil.AESkey, Base64.decode(body), 0);
			return new JSONObject(new String(plain, StandardCharsets.UTF_8));
		} catch (Exception e) {
			return null;
		}
	}

	private static String encrypt(String text) {
		try {
			byte[] cipher = AES.aesEncryptWithKey(HttpUtil.AESkey, text.getBytes(StandardCharsets.UTF_8), 0);
			return new String(Base64.encode(cipher), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Compares dotted versions number by number. */
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int diff = Integer.compare(part(x, i), part(y, i));
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}

	private static int part(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i]) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery == null) {
			return query;
		}
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty() || "null".equals(s);
	}
}
