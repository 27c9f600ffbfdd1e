// Stand-in for the app's backend servers, which can't be had: the images and APK packages the
// stand-in serves, made in memory (PNG written by hand, APK as a zip archive).
package com.lenovo.vcs.backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Media {

	private Media() {
	}

	/**
	 * A PNG of width x height for the given name: its colour comes from the name, with a diagonal
	 * band so each image is told apart from a plain fill.
	 */
	static byte[] png(String name, int width, int height) {
		int hash = name.hashCode();
		int r = 64 + ((hash >>> 16) & 0x7f);
		int g = 64 + ((hash >>> 8) & 0x7f);
		int b = 64 + (hash & 0x7f);
		byte[] raw = new byte[height * (1 + width * 3)];
		int i = 0;
		for (int y = 0; y < height; y++) {
			raw[i++] = 0; // filter: none
			for (int x = 0; x < width; x++) {
				boolean band = ((x + y) / Math.max(1, Math.min(width, height) / 6)) % 2 == 0;
				raw[i++] = (byte) (band ? r : 255 - r);
				raw[i++] = (byte) (band ? g : 255 - g);
				raw[i++] = (byte) (band ? b : 255 - b);
			}
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream h = new DataOutputStream(ihdr);
			h.writeInt(width);
			h.writeInt(height);
			h.writeByte(8); // bit depth
			h.writeByte(2); // colour type: RGB
			h.writeByte(0);
			h.writeByte(0);
			h.writeByte(0);
			chunk(out, "IHDR", ihdr.toByteArray());
			ByteArrayOutputStream idat = new ByteArrayOutputStream();
			DeflaterOutputStream z = new DeflaterOutputStream(idat, new Deflater(Deflater.BEST_COMPRESSION));
			z.write(raw);
			z.close();
			chunk(out, "IDAT", idat.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}

	/** An APK-shaped zip for the given package and version (compiled manifest, dex placeholder). */
	static byte[] apk(String packageName, String versionName, String fileName) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(out);
			// a package parser reads only the compiled (binary) form of the manifest
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write(binaryManifest(packageName, versionName));
			zip.closeEntry();
			put(zip, "classes.dex", "dex\n035\0 placeholder of " + fileName + "\n");
			put(zip, "META-INF/MANIFEST.MF", "Manifest-Version: 1.0\r\nCreated-By: backend stand-in\r\n"
					+ "Package: " + packageName + "\r\nVersion: " + versionName + "\r\n\r\n");
			zip.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * {@code <manifest package=".." android:versionCode="1" android:versionName="..">} as compiled
	 * XML: string pool (UTF-16), resource ids of the two android attributes, then the elements.
	 */
	private static byte[] binaryManifest(String packageName, String versionName) throws IOException {
		String[] strings = {"versionCode", "versionName", "android", "http://schemas.android.com/apk/res/android",
				"package", "manifest", packageName, versionName};
		ByteArrayOutputStream pool = new ByteArrayOutputStream();
		int[] offsets = new int[strings.length];
		for (int i = 0; i < strings.length; i++) {
			offsets[i] = pool.size();
			le16(pool, strings[i].length());
			for (char c : strings[i].toCharArray()) {
				le16(pool, c);
			}
			le16(pool, 0);
		}
		while (pool.size() % 4 != 0) {
			pool.write(0);
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		int poolHeader = 28 + 4 * strings.length;
		chunkHeader(body, 0x0001, 28, poolHeader + pool.size());
		int[] poolFields = {strings.length, 0, 0, poolHeader, 0};
		for (int v : poolFields) {
			le32(body, v);
		}
		for (int o : offsets) {
			le32(body, o);
		}
		body.write(pool.toByteArray());
		chunkHeader(body, 0x0180, 8, 16); // resource ids of strings 0 and 1
		le32(body, 0x0101021b);
		le32(body, 0x0101021c);
		chunkHeader(body, 0x0100, 16, 24); // start namespace android
		int[] ns = {1, -1, 2, 3};
		for (int v : ns) {
			le32(body, v);
		}
		chunkHeader(body, 0x0102, 16, 36 + 3 * 20); // start element manifest, three attributes
		int[] element = {1, -1, -1, 5};
		for (int v : element) {
			le32(body, v);
		}
		le16(body, 20);
		le16(body, 20);
		le16(body, 3);
		le16(body, 0);
		le16(body, 0);
		le16(body, 0);
		attribute(body, 3, 0, -1, 0x10, 1); // android:versionCode = 1
		attribute(body, 3, 1, 7, 0x03, 7); // android:versionName
		attribute(body, -1, 4, 6, 0x03, 6); // package
		chunkHeader(body, 0x0103, 16, 24); // end element manifest
		int[] end = {1, -1, -1, 5};
		for (int v : end) {
			le32(body, v);
		}
		chunkHeader(body, 0x0101, 16, 24); // end namespace
		for (int v : ns) {
			le32(body, v);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		chunkHeader(out, 0x0003, 8, 8 + body.size());
		out.write(body.toByteArray());
		return out.toByteArray();
	}

	private static void attribute(ByteArrayOutputStream out, int ns, int name, int raw, int type, int data) {
		le32(out, ns);
		le32(out, name);
		le32(out, raw);
		le16(out, 8);
		out.write(0);
		out.write(type);
		le32(out, data);
	}

	private static void chunkHeader(ByteArrayOutputStream out, int type, int headerSize, int size) {
		le16(out, type);
		le16(out, headerSize);
		le32(out, size);
	}

	private static void le16(ByteArrayOutputStream out, int v) {
		out.write(v & 0xff);
		out.write((v >>> 8) & 0xff);
	}

	private static void le32(ByteArrayOutputStream out, int v) {
		le16(out, v);
		le16(out, v >>> 16);
	}

	private static void put(ZipOutputStream zip, String name, String content) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(content.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}
}
