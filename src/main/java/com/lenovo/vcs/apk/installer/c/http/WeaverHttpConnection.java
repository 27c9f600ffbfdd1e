/*
 * Runs one blocking HTTP exchange described by a WeaverHttpRequest. sendHttp opens the connection,
 * applies the fixed timeouts, the method and the shared User-Agent, and writes the body when there
 * is one. It then reads the whole answer through readAll and stores the code and the bytes back
 * into the request. The User-Agent is the only state shared between calls, and a new value applies
 * to requests started after it is set.
 */
package com.lenovo.vcs.apk.installer.c.http;

import com.lenovo.vcs.apk.installer.common.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP over HttpURLConnection, shared by the installer and the app's backend calls. Every
 * request carries the User-Agent set with setUserAgent.
 */
public class WeaverHttpConnection {
	private static final Class<?> TAG = WeaverHttpConnection.class;
	private static final int CONNECT_TIMEOUT_MS = 10 * 1000;
	private static final int READ_TIMEOUT_MS = 20 * 1000;

	/**
	 * Volatile so a value set on one thread is seen by requests sent from other threads; null
	 * means no User-Agent header is set here.
	 */
	private static volatile String sUserAgent = null;

	public static void setUserAgent(String userAgent) {
		sUserAgent = userAgent;
	}

	/**
	 * Sends the request and stores the status code and the answer body (the error body for codes
	 * of 400 and above) in it. Never throws: when no answer can be had the code is -1 and the data
	 * null.
	 */
	public static void sendHttp(WeaverHttpRequest req) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(req.getUrl()).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
			conn.setReadTimeout(READ_TIMEOUT_MS);
			conn.setUseCaches(false);
			conn.setRequestMethod(req.getMethod() == null ? "GET" : req.getMethod());
			// Read once into a local so a concurrent setUserAgent cannot change it between the
			// null check and its use.
			String userAgent = sUserAgent;
			if (userAgent != null) {
				conn.setRequestProperty("User-Agent", userAgent);
			}
			byte[] body = req.getBody();
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// Fixed-length mode sends the exact body length as Content-Length and streams the
				// body without buffering it a second time.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}
			int code = conn.getResponseCode();
			// For codes of 400 and above getInputStream throws, so the error stream is read
			// instead; that stream can be null, and readAll turns null into an empty array.
			InputStream in = (code >= 400) ? conn.getErrorStream() : conn.getInputStream();
			req.setResponse(code, readAll(in));
			Log.i(TAG, req.getMethod() + " " + req.getUrl() + " -> " + code);
		} catch (IOException | RuntimeException e) {
			// RuntimeException: e.g. a URL of another scheme than http
			req.setResponse(-1, null);
			Log.e(TAG, req.getMethod() + " " + req.getUrl() + " failed", e);
		} finally {
			if (conn != null) {
				// Releases the connection on every path, including failures after openConnection
				// succeeded.
				conn.disconnect();
			}
		}
	}

	/**
	 * Reads until end of stream in 4096-byte chunks and always closes the stream; a null stream
	 * gives an empty array, never null, which is why response data is non-null after any answer.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		if (in != null) {
			try {
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) != -1) {
					buf.write(b, 0, n);
				}
			} finally {
				in.close();
			}
		}
		return buf.toByteArray();
	}
}
