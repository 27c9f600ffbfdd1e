// Stand-in for the app's backend servers, which can't be had: reading the request bodies the app
// sends (url-encoded forms, raw "key=value&..." bodies and multipart uploads).
package com.lenovo.vcs.backend;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Forms {

	/** One part of a multipart body. */
	static final class Part {
		final String name;
		final String filename;
		final String contentType;
		final byte[] data;

		Part(String name, String filename, String contentType, byte[] data) {
			this.name = name;
			this.filename = filename;
			this.contentType = contentType;
			this.data = data;
		}
	}

	private Forms() {
	}

	/** Adds the pairs of a query string or url-encoded body to params (later values win). */
	static void parseUrlEncoded(String text, Map<String, String> params) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(key), decode(value));
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		} catch (IllegalArgumentException e) {
			// a raw body that is not valid url-encoding is taken as it is
			return s;
		}
	}

	/** The boundary named in a multipart Content-Type header, or null. */
	static String boundary(String contentType) {
		if (contentType == null || !contentType.toLowerCase().startsWith("multipart/")) {
			return null;
		}
		for (String p : contentType.split(";")) {
			p = p.trim();
			if (p.toLowerCase().startsWith("boundary=")) {
				String b = p.substring("boundary=".length());
				if (b.length() > 1 && b.startsWith("\"") && b.endsWith("\"")) {
					b = b.substring(1, b.length() - 1);
				}
				return b;
			}
		}
		return null;
	}

	/** Splits a multipart body at "--boundary" lines. */
	static List<Part> parseMultipart(byte[] body, String boundary) {
		List<Part> parts = new ArrayList<Part>();
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delim, 0);
		// A malformed body (no CRLF after a delimiter, no blank line ending the part headers, or
		// no later delimiter) ends the loop quietly and returns the parts read so far rather than
		// throwing.
		while (at >= 0) {
			int lineEnd = at + delim.length;
			if (lineEnd + 1 < body.length && body[lineEnd] == '-' && body[lineEnd + 1] == '-') {
				break; // closing delimiter
			}
			int headStart = indexOf(body, new byte[] {'\r', '\n'}, lineEnd);
			if (headStart < 0) {
				break;
			}
			headStart += 2;
			int headEnd = indexOf(body, new byte[] {'\r', '\n', '\r', '\n'}, headStart);
			if (headEnd < 0) {
				break;
			}
			int dataStart = headEnd + 4;
			int next = indexOf(body, delim, dataStart);
			if (next < 0) {
				break;
			}
			int dataEnd = next;
			if (dataEnd - 2 >= dataStart && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') {
				dataEnd -= 2;
			}
			Map<String, String> headers = new LinkedHashMap<String, String>();
			String head = new String(body, headStart, headEnd - headStart, StandardCharsets.ISO_8859_1);
			for (String line : head.split("\r\n")) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
				}
			}
			String disposition = headers.get("content-disposition");
			String name = attribute(disposition, "name");
			String filename = attribute(disposition, "filename");
			byte[] data = new byte[dataEnd - dataStart];
			System.arraycopy(body, dataStart, data, 0, data.length);
			parts.add(new Part(name == null ? null : decode(name), filename == null ? null : decode(filename),
					headers.get("content-type"), data));
			at = next;
		}
		return parts;
	}

	private static String attribute(String header, String attr) {
		if (header == null) {
			return null;
		}
		for (String p : header.split(";")) {
			p = p.trim();
			// Parameter names are matched case-sensitively here, so filename= is found but
			// FileName= is not, while MIME parameter names are case-insensitive; quotes are
			// stripped only when both are present, and backslash escapes inside them are kept.
			if (p.startsWith(attr + "=")) {
				String v = p.substring(attr.length() + 1);
				if (v.length() > 1 && v.startsWith("\"") && v.endsWith("\"")) {
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
