// Stand-in for the app's backend servers (API, upload, installer/update, images, web pages), which
// can't be had. Start it with ensureStarted() (tests) or main() (foreground); tests read what it
// received and change its data through the static methods below.
package com.lenovo.vcs.backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The backend stand-in on 127.0.0.1:80. One server per machine port: when another class loader or
 * process already runs it, this class talks to that one. What it received and what tests change
 * goes through its control pages (http://localhost/__backend/...), so every caller sees one state.
 */
public final class BackendStub {

	public static final int PORT = 80;

	private static BackendServer server;

	private BackendStub() {
	}

	/** Starts the stand-in unless it already answers on the port; safe to call from every test. */
	public static synchronized void ensureStarted() {
		if (server != null || ping()) {
			return;
		}
		try {
			BackendServer s = new BackendServer(dataDir(), Boolean.getBoolean("backend.verbose"));
			s.start(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
			server = s;
		} catch (BindException e) {
			if (!ping()) {
				throw new IllegalStateException("port " + PORT + " is taken by something else", e);
			}
		} catch (IOException e) {
			throw new IllegalStateException("backend stand-in did not start", e);
		}
	}

	/** Runs the stand-in in the foreground; args[0] may name the data folder. */
	public static void main(String[] args) throws Exception {
		if (args.length > 0) {
			System.setProperty("backend.data", args[0]);
		}
		if (System.getProperty("backend.verbose") == null) {
			System.setProperty("backend.verbose", "true");
		}
		ensureStarted();
		System.out.println("backend stand-in on " + InetAddress.getLoopbackAddress().getHostAddress() + ":" + PORT
				+ ", data " + dataDir());
		new CountDownLatch(1).await();
	}

	/** Feedback posted (token, type, content, contact, time), oldest first. */
	public static List<Map<String, Object>> feedback() {
		return list("feedback");
	}

	/** BI events posted (user, device, page, event, toPage, extra1, extra2, time), oldest first. */
	public static List<Map<String, Object>> biEvents() {
		return list("bi");
	}

	/** Uploads (id, token, text, files {part: size}, videoUrl, picUrl, playUrl, createAt), oldest first. */
	public static List<Map<String, Object>> uploads() {
		return list("uploads");
	}

	/** 3rd-party logins (thirdToken, tokenOrigin, appKey, userId, token, time), oldest first. */
	public static List<Map<String, Object>> logins() {
		return list("logins");
	}

	/** Sets the latest version of an upgrade branch ("15" = this app, "1", "16" = installer apps). */
	public static void setLatestVersion(String branch, String version) {
		post("latestVersion", "branch", branch, "version", version);
	}

	/** Adds a promotion message, newer than every one before. */
	public static void addPromotionMessage(String title, String text, String link, int category) {
		post("promotion", "title", title, "text", text, "link", link, "category", String.valueOf(category));
	}

	/** Sets the active time window ("H:mm"). */
	public static void setActiveTime(String beginTime, String endTime) {
		post("activeTime", "beginTime", beginTime, "endTime", endTime);
	}

	/** Adds a banner item; the turn-show list gets a new updateAt. */
	public static void addTurnShowItem(String picurl, int type, String url, String sortOrder) {
		post("turnShow", "picurl", picurl, "type", String.valueOf(type), "url", url, "sortOrder", sortOrder);
	}

	/** Reloads the data files and forgets everything received. */
	public static void reset() {
		post("reset");
	}

	// ---------------------------------------------------------------- control channel

	static File dataDir() {
		String prop = System.getProperty("backend.data");
		if (prop != null) {
			return new File(prop);
		}
		File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
		while (dir != null) {
			File data = new File(dir, "stubs/backend/data");
			if (data.isDirectory()) {
				return data;
			}
			dir = dir.getParentFile();
		}
		return new File("stubs/backend/data");
	}

	private static boolean ping() {
		try {
			Map<String, Object> answer = call("ping", null, 1000);
			return "backend".equals(answer.get("name"));
		} catch (IOException e) {
			return false;
		} catch (RuntimeException e) {
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> list(String what) {
		Map<String, Object> answer = checked(what, null);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Object o : (List<Object>) answer.get("list")) {
			out.add((Map<String, Object>) o);
		}
		return out;
	}

	private static void post(String what, String... pairs) {
		StringBuilder form = new StringBuilder();
		try {
			for (int i = 0; i + 1 < pairs.length; i += 2) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(pairs[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		checked(what, form.toString());
	}

	private static Map<String, Object> checked(String what, String form) {
		Map<String, Object> answer;
		try {
			answer = call(what, form, 5000);
		} catch (IOException e) {
			throw new IllegalStateException("backend stand-in not reachable (ensureStarted?)", e);
		}
		if (!"0".equals(answer.get("error_code"))) {
			throw new IllegalArgumentException("backend stand-in: " + answer.get("error_info"));
		}
		return answer;
	}

	private static Map<String, Object> call(String what, String form, int timeoutMs) throws IOException {
		URL url = new URL("http://" + BackendServer.CONTROL_HOST + ":" + PORT + BackendServer.CONTROL_PREFIX + what);
		HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
		c.setConnectTimeout(timeoutMs);
		c.setReadTimeout(timeoutMs * 2);
		try {
			if (form != null) {
				c.setRequestMethod("POST");
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = c.getOutputStream();
				out.write(form.getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			if (c.getResponseCode() != 200) {
				throw new IOException("control " + what + ": HTTP " + c.getResponseCode());
			}
			InputStream in = c.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int n;
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			in.close();
			return Json.parseObject(new String(buf.toByteArray(), StandardCharsets.UTF_8));
		} finally {
			c.disconnect();
		}
	}
}
