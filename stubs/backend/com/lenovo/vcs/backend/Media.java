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

	/** An APK-shaped zip for the given package and version (manifest placeholder, dex placeholder). */
	static byte[] apk(String packageName, String versionName, String fileName) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(out);
			put(zip, "AndroidManifest.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
					+ "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\"\n"
					+ "    package=\"" + packageName + "\" android:versionName=\"" + versionName + "\" />\n");
			put(zip, "classes.dex", "dex\n035\0 placeholder of " + fileName + "\n");
			put(zip, "META-INF/MANIFEST.MF", "Manifest-Version: 1.0\r\nCreated-By: backend stand-in\r\n"
					+ "Package: " + packageName + "\r\nVersion: " + versionName + "\r\n\r\n");
			zip.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void put(ZipOutputStream zip, String name, String content) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(content.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}
}
