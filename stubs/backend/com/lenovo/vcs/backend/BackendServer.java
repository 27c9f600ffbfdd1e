// Stand-in for the app's backend servers (API, upload, installer/update, images, web pages), which
// can't be had: one HTTP server that tells the servers apart by Host header and path, keeps what
// the app posts and answers from its own state and the data files under stubs/backend/data.
package com.lenovo.vcs.backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

final class BackendServer implements HttpHandler {

	static final String CONTROL_HOST = "localhost";
	static final String CONTROL_PREFIX = "/__backend/";

	private static final String API = "api.appserver.example";
	private static final String DOWNLOAD = "download.appserver.example";
	private static final String IMG = "img.appserver.example";
	private static final String WWW = "www.appserver.example";
	private static final String VIDEO_API = "api.videoshare.example";
	private static final String FILES = "files.videoshare.example";
	private static final String IFACE = "api.ifaceshow.com";
	private static final String APPWALL = "appwall.example";

	private static final String JSON_TYPE = "application/json; charset=utf-8";
	private static final String HTML_TYPE = "text/html; charset=utf-8";

	/** An answer: status, type and bytes. */
	private static final class Resp {
		final int code;
		final String type;
		final byte[] body;

		Resp(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	/** A request as the routes see it. */
	private static final class Req {
		String method;
		String host;
		String path;
		String contentType;
		byte[] body;
		final Map<String, String> params = new LinkedHashMap<String, String>();

		String param(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}
	}

	/** A file kept from an upload. */
	private static final class StoredFile {
		final String type;
		final byte[] data;

		StoredFile(String type, byte[] data) {
			this.type = type;
			this.data = data;
		}
	}

	private final File dataDir;
	private final boolean verbose;
	private final SecureRandom random = new SecureRandom();
	private HttpServer server;
	private ExecutorService executor;

	// data served (loaded from the data files, changed through the control channel)
	private Map<String, Object> turnShow;
	private List<Map<String, Object>> promotions;
	private Map<String, Object> activeTime;
	private Map<String, Object> versions;
	private Map<String, Object> config;

	// what was received and what follows from it
	private final List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> biEvents = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> uploads = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> logins = new ArrayList<Map<String, Object>>();
	private final Map<String, Map<String, Object>> accounts = new HashMap<String, Map<String, Object>>();
	private final Map<String, String> userIdByToken = new HashMap<String, String>();
	private final Map<String, Long> online = new LinkedHashMap<String, Long>();
	private final List<Map<String, Object>> poolEvents = new ArrayList<Map<String, Object>>();
	private final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
	private final Map<String, Map<String, Object>> shares = new LinkedHashMap<String, Map<String, Object>>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private int lastId;

	BackendServer(File dataDir, boolean verbose) throws IOException {
		this.dataDir = dataDir;
		this.verbose = verbose;
		loadData();
	}

	void start(InetSocketAddress address) throws IOException {
		server = HttpServer.create(address, 50);
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "backend-stub");
				t.setDaemon(true);
				return t;
			}
		});
		server.setExecutor(executor);
		server.createContext("/", this);
		// the server's dispatcher thread takes the daemon flag of the thread that starts it: start it
		// from a daemon thread so a JVM that only ran tests can end
		Thread starter = new Thread(new Runnable() {
			@Override
			public void run() {
				server.start();
			}
		}, "backend-stub-start");
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	// ---------------------------------------------------------------- data files

	private void loadData() throws IOException {
		Map<String, Object> ts = readData("turnshow.json");
		Map<String, Object> pm = readData("promotion.json");
		Map<String, Object> at = readData("activetime.json");
		Map<String, Object> vs = readData("versions.json");
		Map<String, Object> cf = readData("config.json");
		synchronized (this) {
			turnShow = ts;
			promotions = maps(pm.get("list"));
			activeTime = at;
			versions = vs;
			config = cf;
		}
	}

	private Map<String, Object> readData(String name) throws IOException {
		File f = new File(dataDir, name);
		Map<String, Object> map = Json.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		// "_comment" and other keys starting with '_' describe the file, they are no data
		for (Iterator<String> it = map.keySet().iterator(); it.hasNext();) {
			if (it.next().startsWith("_")) {
				it.remove();
			}
		}
		return map;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> maps(Object list) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		if (list instanceof List) {
			for (Object o : (List<Object>) list) {
				if (o instanceof Map) {
					out.add((Map<String, Object>) o);
				}
			}
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object o) {
		return o instanceof Map ? (Map<String, Object>) o : null;
	}

	// ---------------------------------------------------------------- HTTP

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			Req r = read(ex);
			Resp resp;
			try {
				resp = route(r);
			} catch (RuntimeException e) {
				resp = json(500, error("9", "server error: " + e));
			}
			if (verbose) {
				System.out.println("backend: " + r.method + " http://" + r.host + r.path + " " + r.params.keySet()
						+ " -> " + resp.code);
			}
			Headers h = ex.getResponseHeaders();
			h.set("Content-Type", resp.type);
			if ("HEAD".equals(r.method)) {
				h.set("Content-Length", String.valueOf(resp.body.length));
				ex.sendResponseHeaders(resp.code, -1);
			} else {
				ex.sendResponseHeaders(resp.code, resp.body.length == 0 ? -1 : resp.body.length);
				OutputStream out = ex.getResponseBody();
				out.write(resp.body);
				out.close();
			}
		} finally {
			ex.close();
		}
	}

	private static Req read(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.method = ex.getRequestMethod();
		String host = ex.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.trim().toLowerCase();
		int colon = host.lastIndexOf(':');
		if (colon > 0 && host.indexOf(']') < colon) {
			host = host.substring(0, colon);
		}
		r.host = host;
		r.path = ex.getRequestURI().getRawPath();
		r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
		Forms.parseUrlEncoded(ex.getRequestURI().getRawQuery(), r.params);
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		r.body = buf.toByteArray();
		if (Forms.boundary(r.contentType) == null && r.body.length > 0) {
			// url-encoded forms and the installer's raw "key=value&..." bodies alike
			Forms.parseUrlEncoded(new String(r.body, StandardCharsets.UTF_8).trim(), r.params);
		}
		return r;
	}

	private Resp route(Req r) {
		String h = r.host;
		String p = r.path;
		if (CONTROL_HOST.equals(h) && p.startsWith(CONTROL_PREFIX)) {
			return control(r, p.substring(CONTROL_PREFIX.length()));
		}
		if (API.equals(h)) {
			if ("/1.0/magicshow/getTurnshowList".equals(p)) {
				return json(200, turnShowList(r));
			} else if ("/1.0/magicshow/postFeedback".equals(p)) {
				return json(200, postFeedback(r));
			} else if ("/1.0/promotion/pullMessage".equals(p)) {
				return json(200, pullMessage(r));
			} else if ("/1.0/magicshow/getActiveTime".equals(p)) {
				return json(200, getActiveTime());
			} else if ("/1.0/user/loginBy3rdParty".equals(p)) {
				return json(200, loginBy3rdParty(r));
			} else if ("/1.0/bi/report".equals(p)) {
				return json(200, biReport(r));
			} else if (p.startsWith("/1.0/randomcall/")) {
				Map<String, Object> answer = randomCall(r, p.substring("/1.0/randomcall/".length()));
				if (answer != null) {
					return json(200, answer);
				}
			}
		}
		if ("/1.0/config/getConfig.json".equals(p) && configOf(h) != null) {
			return json(200, getConfig(r));
		}
		if (isUpdateEndpoint(h, p)) {
			return json(200, versionAnswer(r.param("version"), r.param("branch")));
		}
		if (DOWNLOAD.equals(h) && p.startsWith("/apk/")) {
			return apk(p.substring("/apk/".length()));
		}
		if (VIDEO_API.equals(h) && "/1.0/file/uploadMeiPaiFile".equals(p)) {
			return json(200, upload(r));
		}
		if (FILES.equals(h) && p.startsWith("/files/")) {
			return uploadedFile(p.substring("/files/".length()));
		}
		if (IFACE.equals(h) && "/1.0/file/uploadMeiPai".equals(p)) {
			return json(200, changeUrl(r));
		}
		if (IMG.equals(h)) {
			return image(p);
		}
		if (WWW.equals(h) && p.startsWith("/play/") && p.endsWith(".html")) {
			return playPage(p.substring("/play/".length(), p.length() - ".html".length()));
		}
		if (APPWALL.equals(h) && "/getAppwallList.html".equals(p)) {
			return appWall(r);
		}
		return page(h, p);
	}

	// ---------------------------------------------------------------- answers

	private static Map<String, Object> ok() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("error_code", "0");
		return m;
	}

	private static Map<String, Object> error(String code, String info) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("error_code", code);
		m.put("error_info", info);
		return m;
	}

	private static Resp json(int code, Object body) {
		return new Resp(code, JSON_TYPE, Json.write(body).getBytes(StandardCharsets.UTF_8));
	}

	private static Resp html(String title, String bodyHtml) {
		String page = "<!DOCTYPE html>\n<html>\n<head><meta charset=\"utf-8\"><title>" + escape(title)
				+ "</title></head>\n<body>\n" + bodyHtml + "</body>\n</html>\n";
		return new Resp(200, HTML_TYPE, page.getBytes(StandardCharsets.UTF_8));
	}

	private static Resp notFound(String what) {
		return new Resp(404, "text/plain; charset=utf-8", ("not found: " + what + "\n").getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static long toLong(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static long toLong(Object o, long def) {
		return o instanceof Number ? ((Number) o).longValue() : o == null ? def : toLong(o.toString(), def);
	}

	private static String str(Object o) {
		return o == null ? "" : o.toString();
	}

	private synchronized String nextId() {
		return String.valueOf(++lastId);
	}

	// banner list; empty when the client already has the server's updateAt
	private synchronized Map<String, Object> turnShowList(Req r) {
		long sent = toLong(r.param("update_At"), 0);
		long first = toLong(r.param("first_number"), 0);
		long count = toLong(r.param("count_number"), Integer.MAX_VALUE);
		long updateAt = toLong(turnShow.get("updateAt"), 0);
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		if (sent != updateAt) {
			List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(maps(turnShow.get("list")));
			Collections.sort(all, new Comparator<Map<String, Object>>() {
				@Override
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					return Long.compare(toLong(a.get("sortOrder"), 0), toLong(b.get("sortOrder"), 0));
				}
			});
			int from = (int) Math.min(Math.max(first, 0), all.size());
			int to = (int) Math.min(all.size(), from + Math.max(count, 0));
			for (Map<String, Object> it : all.subList(from, to)) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("picurl", str(it.get("picurl")));
				item.put("type", toLong(it.get("type"), 1));
				item.put("url", str(it.get("url")));
				item.put("sortOrder", str(it.get("sortOrder")));
				item.put("createAt", toLong(it.get("createAt"), 0));
				items.add(item);
			}
		}
		Map<String, Object> out = ok();
		out.put("updateAt", updateAt);
		out.put("list", items);
		return out;
	}

	// feedback
	private synchronized Map<String, Object> postFeedback(Req r) {
		String content = r.param("content");
		if (content.trim().isEmpty()) {
			return error("1", "content is empty");
		}
		Map<String, Object> rec = new LinkedHashMap<String, Object>();
		rec.put("token", r.param("token"));
		rec.put("type", r.param("type"));
		rec.put("content", content);
		rec.put("contact", r.param("contact"));
		rec.put("time", System.currentTimeMillis());
		feedback.add(rec);
		return ok();
	}

	// messages newer than update_At in the asked categories
	private synchronized Map<String, Object> pullMessage(Req r) {
		long sent = toLong(r.param("update_At"), 0);
		Set<Long> categories = new HashSet<Long>();
		for (String c : r.param("categorys").split(",")) {
			long v = toLong(c, -1);
			if (v >= 0) {
				categories.add(v);
			}
		}
		List<Map<String, Object>> chosen = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : promotions) {
			if (toLong(m.get("createAt"), 0) > sent && categories.contains(toLong(m.get("category"), -1))) {
				chosen.add(m);
			}
		}
		Collections.sort(chosen, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Long.compare(toLong(a.get("createAt"), 0), toLong(b.get("createAt"), 0));
			}
		});
		long updateAt = sent;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : chosen) {
			updateAt = Math.max(updateAt, toLong(m.get("createAt"), 0));
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("title", str(m.get("title")));
			item.put("text", str(m.get("text")));
			item.put("link", str(m.get("link")));
			item.put("category", toLong(m.get("category"), 0));
			list.add(item);
		}
		Map<String, Object> out = ok();
		out.put("updateAt", updateAt);
		out.put("total", list.size());
		out.put("list", list);
		return out;
	}

	// active time window
	private synchronized Map<String, Object> getActiveTime() {
		Map<String, Object> out = ok();
		out.put("beginTime", str(activeTime.get("beginTime")));
		out.put("endTime", str(activeTime.get("endTime")));
		return out;
	}

	// 3rd-party login: one account per 3rd-party token and origin, kept for later logins
	private synchronized Map<String, Object> loginBy3rdParty(Req r) {
		String thirdToken = r.param("token");
		String origin = r.param("token_origin");
		if (thirdToken.isEmpty()) {
			return error("1", "token is empty");
		}
		String key = origin + ":" + thirdToken;
		Map<String, Object> account = accounts.get(key);
		if (account == null) {
			account = new LinkedHashMap<String, Object>();
			account.put("userId", String.valueOf(100000 + accounts.size() + 1));
			byte[] t = new byte[16];
			random.nextBytes(t);
			StringBuilder token = new StringBuilder();
			for (byte b : t) {
				token.append(String.format("%02x", b & 0xff));
			}
			account.put("token", token.toString());
			accounts.put(key, account);
			userIdByToken.put(token.toString(), (String) account.get("userId"));
		}
		Map<String, Object> rec = new LinkedHashMap<String, Object>();
		rec.put("thirdToken", thirdToken);
		rec.put("tokenOrigin", origin);
		rec.put("appKey", r.param("app_key"));
		rec.put("userId", account.get("userId"));
		rec.put("token", account.get("token"));
		rec.put("time", System.currentTimeMillis());
		logins.add(rec);
		Map<String, Object> out = ok();
		out.put("token", account.get("token"));
		out.put("userId", account.get("userId"));
		return out;
	}

	// BI events
	private synchronized Map<String, Object> biReport(Req r) {
		if (r.param("event").isEmpty()) {
			return error("1", "event is empty");
		}
		Map<String, Object> rec = new LinkedHashMap<String, Object>();
		for (String k : new String[] {"user", "device", "page", "event", "toPage", "extra1", "extra2", "time"}) {
			rec.put(k, r.param(k));
		}
		biEvents.add(rec);
		return ok();
	}

	// random-call pool of the accounts that logged in; null for an unknown call
	private synchronized Map<String, Object> randomCall(Req r, String call) {
		if ("upgrade".equals(call)) {
			return versionAnswer(r.param("version"), r.param("branch"));
		}
		if (!"register".equals(call) && !"unregister".equals(call) && !"list".equals(call)
				&& !"picwallList".equals(call) && !"msg".equals(call)) {
			return null;
		}
		String token = r.param("token");
		if (token.isEmpty()) {
			return error("1", "token is empty");
		}
		String userId = userIdByToken.get(token);
		if (userId == null) {
			return error("2", "token not known");
		}
		long now = System.currentTimeMillis();
		for (Iterator<Map.Entry<String, Long>> it = online.entrySet().iterator(); it.hasNext();) {
			if (it.next().getValue() <= now) {
				it.remove();
			}
		}
		Map<String, Object> out = ok();
		if ("register".equals(call)) {
			long seconds = toLong(r.param("expire_time"), 0);
			if (seconds <= 0) {
				return error("1", "expire_time must be a positive number of seconds");
			}
			online.remove(userId);
			online.put(userId, now + seconds * 1000);
			poolEvent(userId, "register", now);
			out.put("userId", userId);
			out.put("expireAt", now + seconds * 1000);
		} else if ("unregister".equals(call)) {
			if (online.remove(userId) != null) {
				poolEvent(userId, "unregister", now);
			}
		} else if ("list".equals(call)) {
			long start = Math.max(0, toLong(r.param("list_start"), 0));
			long count = Math.max(0, toLong(r.param("list_count"), 0));
			List<Map<String, Object>> others = new ArrayList<Map<String, Object>>();
			for (Map.Entry<String, Long> e : online.entrySet()) {
				if (!e.getKey().equals(userId)) {
					Map<String, Object> item = new LinkedHashMap<String, Object>();
					item.put("userId", e.getKey());
					item.put("picurl", "http://" + IMG + "/user_" + e.getKey() + ".png");
					item.put("expireAt", e.getValue());
					others.add(item);
				}
			}
			int from = (int) Math.min(start, others.size());
			int to = (int) Math.min(others.size(), from + count);
			out.put("total", others.size());
			out.put("list", new ArrayList<Map<String, Object>>(others.subList(from, to)));
		} else if ("picwallList".equals(call)) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (int i = uploads.size() - 1; i >= 0; i--) {
				Map<String, Object> u = uploads.get(i);
				if (!str(u.get("picUrl")).isEmpty()) {
					Map<String, Object> item = new LinkedHashMap<String, Object>();
					item.put("picurl", u.get("picUrl"));
					item.put("videoUrl", u.get("videoUrl"));
					item.put("playUrl", u.get("playUrl"));
					item.put("createAt", u.get("createAt"));
					list.add(item);
				}
			}
			out.put("list", list);
		} else {
			long count = Math.max(0, toLong(r.param("list_count"), 0));
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (int i = poolEvents.size() - 1; i >= 0 && list.size() < count; i--) {
				if (!userId.equals(poolEvents.get(i).get("userId"))) {
					list.add(poolEvents.get(i));
				}
			}
			out.put("list", list);
		}
		return out;
	}

	private void poolEvent(String userId, String event, long time) {
		Map<String, Object> e = new LinkedHashMap<String, Object>();
		e.put("userId", userId);
		e.put("event", event);
		e.put("time", time);
		poolEvents.add(e);
	}

	// config: the asked config keys of this config host
	private synchronized Map<String, Object> configOf(String host) {
		return map(config.get(host));
	}

	private synchronized Map<String, Object> getConfig(Req r) {
		Map<String, Object> hostConfig = configOf(r.host);
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		for (String key : r.param("key").split(",")) {
			Map<String, Object> entry = map(hostConfig.get(key.trim()));
			if (entry != null) {
				Map<String, Object> v = new LinkedHashMap<String, Object>();
				v.put("value", str(entry.get("value")));
				values.put(str(entry.get("field")), v);
			}
		}
		if (values.isEmpty()) {
			return error("1", "no such config key: " + r.param("key"));
		}
		Map<String, Object> out = ok();
		out.put("config", values);
		return out;
	}

	private synchronized boolean isUpdateEndpoint(String host, String path) {
		for (Object o : config.values()) {
			Map<String, Object> c = map(o);
			Map<String, Object> server = c == null ? null : map(c.get("http-server"));
			Map<String, Object> json = c == null ? null : map(c.get("WeaverUpdate_json"));
			if (server != null && json != null && host.equals(str(server.get("value")).toLowerCase())
					&& path.equals(str(json.get("value")))) {
				return true;
			}
		}
		return false;
	}

	// update check and randomcall/upgrade: the latest version of the branch when the posted one is older
	private synchronized Map<String, Object> versionAnswer(String version, String branch) {
		Map<String, Object> latest = map(versions.get(branch));
		Map<String, Object> out;
		if (latest == null) {
			out = error("1", "unknown branch: " + branch);
		} else if (version.trim().isEmpty()) {
			out = error("1", "version is empty");
		} else {
			out = ok();
		}
		Object tag = null;
		if (latest != null && "0".equals(out.get("error_code"))
				&& compareVersions(version, str(latest.get("version"))) < 0) {
			String latestVersion = str(latest.get("version"));
			String fileName = str(latest.get("fileBase")) + "-" + latestVersion + ".apk";
			Map<String, Object> file = new LinkedHashMap<String, Object>();
			file.put("filename", fileName);
			file.put("downLoadURL", "http://" + DOWNLOAD + "/apk/" + fileName);
			List<Object> fileList = new ArrayList<Object>();
			fileList.add(file);
			Map<String, Object> t = new LinkedHashMap<String, Object>();
			t.put("filesNumber", fileList.size());
			t.put("files", fileList);
			t.put("version", latestVersion);
			t.put("description", str(latest.get("description")));
			t.put("build", str(latest.get("build")));
			t.put("mode", str(latest.get("mode")));
			t.put("name", str(latest.get("name")));
			t.put("type", str(latest.get("type")));
			t.put("update", str(latest.get("update")));
			tag = t;
		}
		out.put("tag", tag);
		return out;
	}

	/** Compares dotted versions part by part, numbers as numbers ("1.10" is newer than "1.9"). */
	static int compareVersions(String a, String b) {
		String[] pa = a.trim().split("[.\\-_]");
		String[] pb = b.trim().split("[.\\-_]");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String x = i < pa.length ? pa[i] : "0";
			String y = i < pb.length ? pb[i] : "0";
			int c;
			if (x.matches("\\d+") && y.matches("\\d+")) {
				c = new java.math.BigInteger(x).compareTo(new java.math.BigInteger(y));
			} else {
				c = x.compareTo(y);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	// apk download: "<fileBase>-<version>.apk" of a branch, for any version up to the latest
	private synchronized Resp apk(String fileName) {
		for (Object o : versions.values()) {
			Map<String, Object> v = map(o);
			if (v == null) {
				continue;
			}
			String prefix = str(v.get("fileBase")) + "-";
			if (fileName.startsWith(prefix) && fileName.endsWith(".apk")) {
				String version = fileName.substring(prefix.length(), fileName.length() - ".apk".length());
				if (version.matches("\\d+(\\.\\d+)*") && compareVersions(version, str(v.get("version"))) <= 0) {
					return new Resp(200, "application/vnd.android.package-archive",
							Media.apk(str(v.get("package")), version, fileName));
				}
			}
		}
		return notFound("apk " + fileName);
	}

	// multipart upload; the files are kept and served under files.videoshare.example
	private Map<String, Object> upload(Req r) {
		String boundary = Forms.boundary(r.contentType);
		if (boundary == null) {
			return error("1", "multipart/form-data expected");
		}
		Map<String, String> fields = new LinkedHashMap<String, String>();
		Map<String, Forms.Part> parts = new LinkedHashMap<String, Forms.Part>();
		for (Forms.Part part : Forms.parseMultipart(r.body, boundary)) {
			if (part.name == null) {
				continue;
			}
			if (part.filename == null) {
				// the app url-encodes every text value
				fields.put(part.name, Forms.decode(new String(part.data, StandardCharsets.ISO_8859_1)));
			} else {
				parts.put(part.name, part);
			}
		}
		if (!parts.containsKey("video")) {
			return error("1", "no video part");
		}
		long now = System.currentTimeMillis();
		synchronized (this) {
			String id = nextId();
			Map<String, Object> sizes = new LinkedHashMap<String, Object>();
			for (Forms.Part part : parts.values()) {
				String type = part.contentType != null ? part.contentType : "application/octet-stream";
				files.put(id + "/" + part.name, new StoredFile(type, part.data));
				sizes.put(part.name, part.data.length);
			}
			String base = "http://" + FILES + "/files/" + id + "/";
			String videoUrl = base + "video";
			String picUrl = parts.containsKey("image") ? base + "image" : "";
			String playUrl = "http://" + WWW + "/play/" + id + ".html";
			Map<String, Object> rec = new LinkedHashMap<String, Object>();
			rec.put("id", id);
			rec.put("token", fields.containsKey("token") ? fields.get("token") : "");
			rec.put("text", fields.containsKey("text") ? fields.get("text") : "");
			rec.put("files", sizes);
			rec.put("videoUrl", videoUrl);
			rec.put("picUrl", picUrl);
			rec.put("playUrl", playUrl);
			rec.put("createAt", now);
			uploads.add(rec);
			share(id, (String) rec.get("text"), videoUrl, picUrl, now);
			Map<String, Object> out = ok();
			out.put("videoUrl", videoUrl);
			out.put("playUrl", playUrl);
			out.put("picUrl", picUrl);
			out.put("createAt", now);
			return out;
		}
	}

	private void share(String id, String text, String videoUrl, String picUrl, long createAt) {
		Map<String, Object> s = new LinkedHashMap<String, Object>();
		s.put("text", text);
		s.put("videoUrl", videoUrl);
		s.put("picUrl", picUrl);
		s.put("createAt", createAt);
		shares.put(id, s);
	}

	private synchronized Resp uploadedFile(String idAndName) {
		StoredFile f = files.get(idAndName);
		if (f == null) {
			return notFound("file " + idAndName);
		}
		return new Resp(200, f.type, f.data);
	}

	// a share page for a video the app names by URL
	private synchronized Map<String, Object> changeUrl(Req r) {
		String videoUrl = r.param("videoUrl");
		if (videoUrl.isEmpty()) {
			return error("1", "videoUrl is empty");
		}
		String id = nextId();
		long now = System.currentTimeMillis();
		share(id, r.param("text"), videoUrl, r.param("picUrl"), now);
		Map<String, Object> out = ok();
		out.put("playUrl", "http://" + WWW + "/play/" + id + ".html");
		out.put("picUrl", r.param("picUrl"));
		out.put("videoUrl", videoUrl);
		out.put("createAt", now);
		return out;
	}

	private synchronized Resp playPage(String id) {
		Map<String, Object> s = shares.get(id);
		if (s == null) {
			return notFound("share " + id);
		}
		String text = str(s.get("text")).trim();
		return html(text.isEmpty() ? "Video " + id : text, "<h1>" + escape(text.isEmpty() ? "Video " + id : text) + "</h1>\n"
				+ "<video controls src=\"" + escape(str(s.get("videoUrl"))) + "\" poster=\""
				+ escape(str(s.get("picUrl"))) + "\"></video>\n");
	}

	// a generated PNG per name; banners are wide, everything else square
	private synchronized Resp image(String path) {
		if (!path.matches("/[A-Za-z0-9_\\-]+\\.png")) {
			return notFound("image " + path);
		}
		String name = path.substring(1, path.length() - ".png".length());
		byte[] png = images.get(name);
		if (png == null) {
			png = name.startsWith("banner") ? Media.png(name, 640, 300) : Media.png(name, 120, 120);
			images.put(name, png);
		}
		return new Resp(200, "image/png", png);
	}

	// app wall: the other apps of the version data, each with its download link
	private synchronized Resp appWall(Req r) {
		StringBuilder sb = new StringBuilder("<h1>Recommended apps</h1>\n<ul>\n");
		for (Map.Entry<String, Object> e : versions.entrySet()) {
			Map<String, Object> v = map(e.getValue());
			if (v == null || "15".equals(e.getKey())) {
				continue; // branch 15 is this app itself
			}
			String fileName = str(v.get("fileBase")) + "-" + str(v.get("version")) + ".apk";
			sb.append("<li><b>").append(escape(str(v.get("name")))).append("</b> ")
					.append(escape(str(v.get("version")))).append(" - ").append(escape(str(v.get("description"))))
					.append(" <a href=\"http://").append(DOWNLOAD).append("/apk/").append(escape(fileName))
					.append("\">Download</a></li>\n");
		}
		sb.append("</ul>\n");
		if (!r.param("oemtag").isEmpty()) {
			sb.append("<p>Channel ").append(escape(r.param("oemtag"))).append("</p>\n");
		}
		return html("Recommended apps", sb.toString());
	}

	// web pages shipped under data/pages/<host>/<path>
	private Resp page(String host, String path) {
		if (host.isEmpty() || host.contains("/") || host.startsWith(".") || path.contains("..")
				|| path.contains("\\") || path.endsWith("/")) {
			return notFound(host + path);
		}
		File f = new File(new File(new File(dataDir, "pages"), host), path.substring(1));
		if (!f.isFile()) {
			return notFound(host + path);
		}
		try {
			byte[] data = Files.readAllBytes(f.toPath());
			String start = new String(data, 0, Math.min(data.length, 16), StandardCharsets.UTF_8).trim();
			return new Resp(200, start.startsWith("<") ? HTML_TYPE : JSON_TYPE, data);
		} catch (IOException e) {
			return notFound(host + path);
		}
	}

	// ---------------------------------------------------------------- control channel (tests)

	private Resp control(Req r, String what) {
		Map<String, Object> out = ok();
		synchronized (this) {
			if ("ping".equals(what)) {
				out.put("name", "backend");
			} else if ("feedback".equals(what)) {
				out.put("list", feedback);
			} else if ("bi".equals(what)) {
				out.put("list", biEvents);
			} else if ("uploads".equals(what)) {
				out.put("list", uploads);
			} else if ("logins".equals(what)) {
				out.put("list", logins);
			} else if ("latestVersion".equals(what)) {
				Map<String, Object> v = map(versions.get(r.param("branch")));
				if (v == null || r.param("version").isEmpty()) {
					return json(200, error("1", "unknown branch or empty version"));
				}
				v.put("version", r.param("version"));
			} else if ("promotion".equals(what)) {
				long createAt = System.currentTimeMillis();
				for (Map<String, Object> m : promotions) {
					createAt = Math.max(createAt, toLong(m.get("createAt"), 0) + 1);
				}
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("title", r.param("title"));
				m.put("text", r.param("text"));
				m.put("link", r.param("link"));
				m.put("category", toLong(r.param("category"), 0));
				m.put("createAt", createAt);
				promotions.add(m);
			} else if ("activeTime".equals(what)) {
				activeTime.put("beginTime", r.param("beginTime"));
				activeTime.put("endTime", r.param("endTime"));
			} else if ("turnShow".equals(what)) {
				long updateAt = Math.max(System.currentTimeMillis(), toLong(turnShow.get("updateAt"), 0) + 1);
				List<Map<String, Object>> list = maps(turnShow.get("list"));
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("picurl", r.param("picurl"));
				item.put("type", toLong(r.param("type"), 1));
				item.put("url", r.param("url"));
				item.put("sortOrder", r.param("sortOrder"));
				item.put("createAt", updateAt);
				list.add(item);
				turnShow.put("list", list);
				turnShow.put("updateAt", updateAt);
			} else if ("reset".equals(what)) {
				try {
					loadData();
				} catch (IOException e) {
					return json(200, error("1", e.toString()));
				}
				feedback.clear();
				biEvents.clear();
				uploads.clear();
				logins.clear();
				accounts.clear();
				userIdByToken.clear();
				online.clear();
				poolEvents.clear();
				files.clear();
				shares.clear();
			} else {
				return notFound("control " + what);
			}
			return json(200, out);
		}
	}
}
