// Stand-in cloud for tests and the start: an HTTP server on 127.0.0.1 keeping accounts and their NVR lists.
package com.zendevo.foscamnvr.cloudstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the calls of fscloud.CloudAPI: accounts (register, activation, login with a session
 * that expires), one NVR list per account, and the app version and NVR firmware published in
 * stubs/host/cloud.json. start() sets the system property "nvr.cloud.host" that CloudURL reads.
 */
public class CloudStub {

	public static final long SESSION_MS = 2 * 3600 * 1000L;

	static class User {
		String openId;
		String userName;
		String password;
		String token = "";
		boolean activated;
		long expires;
		ArrayList<JSONObject> devs = new ArrayList<JSONObject>();
	}

	private static HttpServer server;
	private static String baseUrl;
	private static JSONObject published;
	private static final Map<String, User> users = new HashMap<String, User>();
	private static int nextId = 1;
	/** Test hook: how long each answer takes, as on a slow network. */
	public static volatile long answerDelayMs;

	/** Starts the server once (later calls reuse it) and returns its base URL. */
	public static synchronized String start() throws IOException {
		if (server == null) {
			try {
				published = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/host/cloud.json")),
						StandardCharsets.UTF_8));
				JSONArray acc = published.getJSONArray("accounts");
				for (int i = 0; i < acc.length(); i++) {
					JSONObject a = acc.getJSONObject(i);
					addUser(a.getString("userName"), a.getString("password")).activated = a.getBoolean("activated");
				}
			} catch (JSONException e) {
				throw new IOException(e);
			}
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) throws IOException {
					serve(ex);
				}
			});
			server.start();
			baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		}
		System.setProperty("nvr.cloud.host", baseUrl);
		return baseUrl;
	}

	/** Test hook: the activation link of the mail was followed. */
	public static synchronized void activate(String userName) {
		users.get(userName.toLowerCase()).activated = true;
	}

	/** Test hook: the account's session runs out now. */
	public static synchronized void expireSession(String userName) {
		users.get(userName.toLowerCase()).expires = 0;
	}

	/** Test hook: publishes another app version. */
	public static synchronized void publishAppVersion(int code, boolean necessary) throws JSONException {
		published.getJSONObject("appVersion").put("code", code).put("necessary", necessary);
	}

	private static User addUser(String userName, String password) {
		User u = new User();
		u.openId = String.valueOf(100000 + users.size());
		u.userName = userName;
		u.password = password;
		users.put(userName.toLowerCase(), u);
		return u;
	}

	private static void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] out;
		String type = "application/json; charset=UTF-8";
		if (path.startsWith("/protocol/")) {
			out = ("<html><body>Stand-in cloud: " + path + "</body></html>").getBytes(StandardCharsets.UTF_8);
			type = "text/html; charset=UTF-8";
		} else {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int read;
			while ((read = in.read(chunk)) > 0) {
				body.write(chunk, 0, read);
			}
			Map<String, String> params = new HashMap<String, String>();
			for (String pair : body.toString("UTF-8").split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			try {
				Thread.sleep(answerDelayMs);
				out = answer(path, params).toString().getBytes(StandardCharsets.UTF_8);
			} catch (JSONException | InterruptedException e) {
				out = reply("000099", null).toString().getBytes(StandardCharsets.UTF_8);
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static JSONObject reply(String errorCode, Object data) {
		JSONObject r = new JSONObject();
		try {
			r.put("errorCode", errorCode);
			r.put("data", data == null ? JSONObject.NULL : data);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return r;
	}

	private static String get(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v;
	}

	private static synchronized JSONObject answer(String path, Map<String, String> p) throws JSONException {
		String name = get(p, "userName");
		User u = users.get(name.toLowerCase());
		JSONObject ok = new JSONObject().put("success", true);
		if (path.startsWith("/user/") && name.equals("")) {
			return reply("000006", null);
		}
		if (path.equals("/user/register")) {
			if (get(p, "password").equals("")) {
				return reply("000006", null);
			}
			if (u != null) {
				return reply("020011", null);
			}
			addUser(name, get(p, "password"));
			return reply("", ok);
		} else if (path.equals("/user/resendActivationEmail")) {
			if (u == null) {
				return reply("020010", null);
			}
			return u.activated ? reply("020081", null) : reply("", ok);
		} else if (path.equals("/user/login")) {
			if (u == null) {
				return reply("020010", null);
			}
			if (!u.password.equals(get(p, "password"))) {
				return reply("020020", null);
			}
			if (!u.activated) {
				return reply("020080", null);
			}
			u.token = UUID.randomUUID().toString();
			u.expires = System.currentTimeMillis() + SESSION_MS;
			return reply("", new JSONObject().put("openId", u.openId).put("accessToken", u.token)
					.put("userName", u.userName));
		} else if (path.equals("/app/version")) {
			JSONObject v = published.getJSONObject("appVersion");
			JSONObject desc = v.getJSONObject("desc");
			return reply("", new JSONObject().put("code", v.getInt("code")).put("url", v.getString("url"))
					.put("necessary", v.getBoolean("necessary"))
					.put("desc", desc.optString(get(p, "language"), desc.getString("ENU"))));
		} else if (path.equals("/firmware/nvr")) {
			return reply("", firmware(get(p, "productType"), get(p, "version")));
		} else if (path.startsWith("/device/")) {
			return device(path, p);
		}
		return reply("009999", null);
	}

	private static JSONObject firmware(String productType, String version) throws JSONException {
		int i = version.indexOf('_');
		String hw = i < 0 ? "" : version.substring(0, i);
		String fw = version.substring(i + 1);
		JSONArray list = published.getJSONArray("firmware");
		for (int k = 0; k < list.length(); k++) {
			JSONObject f = list.getJSONObject(k);
			if (f.getString("productType").equals(productType) && f.getString("hardwareVersion").equals(hw)
					&& newer(f.getString("firmwareVersion"), fw)) {
				String uri = f.getString("downloadUri");
				return new JSONObject().put("version", f.getString("firmwareVersion"))
						.put("downloadUri", uri.startsWith("/") ? baseUrl + uri : uri);
			}
		}
		return new JSONObject();
	}

	/** Compares dotted version numbers. */
	private static boolean newer(String a, String b) {
		String[] newParts = a.split("\\.");
		String[] oldParts = b.split("\\.");
		for (int i = 0; i < Math.max(newParts.length, oldParts.length); i++) {
			int diff = versionPart(newParts, i) - versionPart(oldParts, i);
			if (diff != 0) {
				return diff > 0;
			}
		}
		return false;
	}

	private static int versionPart(String[] v, int i) {
		try {
			return i < v.length ? Integer.parseInt(v[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static JSONObject device(String path, Map<String, String> p) throws JSONException {
		User u = null;
		for (User t : users.values()) {
			if (t.openId.equals(get(p, "openId"))) {
				u = t;
			}
		}
		if (u == null) {
			return reply("030030", null);
		}
		if (u.token.equals("") || !u.token.equals(get(p, "accessToken"))) {
			return reply("030040", null);
		}
		if (System.currentTimeMillis() > u.expires) {
			return reply("030041", null);
		}
		if (path.equals("/device/list")) {
			return reply("", new JSONArray(u.devs));
		}
		if (path.equals("/device/add")) {
			if (!get(p, "conType").matches("[0-9]+")) {
				return reply("000006", null);
			}
			for (User t : users.values()) {
				for (JSONObject d : t.devs) {
					if (same(d, "mac", get(p, "mac")) || same(d, "uid", get(p, "uid"))) {
						return reply("020040", null);
					}
				}
			}
			JSONObject d = new JSONObject().put("id", String.valueOf(nextId++))
					.put("ctime", System.currentTimeMillis());
			for (String k : new String[] { "mac", "uid", "ddns", "ip", "port", "devName", "conType", "productType",
					"mediaType", "user", "password", "isSupportRecode" }) {
				if (p.containsKey(k)) {
					d.put(k, p.get(k));
				}
			}
			u.devs.add(d);
			return reply("", new JSONObject().put("id", d.getString("id")));
		}
		JSONObject d = null;
		String id = get(p, "id");
		for (JSONObject t : u.devs) {
			if (id.equals("") ? same(t, "mac", get(p, "mac")) : t.getString("id").equals(id)) {
				d = t;
			}
		}
		if (d == null) {
			return reply("020042", null);
		}
		if (path.equals("/device/delete")) {
			u.devs.remove(d);
		} else if (path.equals("/device/updateName")) {
			if (d.optString("devName").equals(get(p, "devName"))) {
				return reply("020041", null);
			}
			d.put("devName", get(p, "devName"));
		} else if (path.equals("/device/updateUserInfo")) {
			d.put("user", get(p, "user")).put("password", get(p, "password"));
		} else {
			return reply("009999", null);
		}
		return reply("", null);
	}

	private static boolean same(JSONObject d, String key, String value) {
		return !value.equals("") && value.equals(d.optString(key));
	}
}
