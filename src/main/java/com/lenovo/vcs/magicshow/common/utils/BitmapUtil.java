/*
 * Saves an Android Bitmap to disk as a PNG at quality 100, after checking its arguments and
 * creating the parent directory, and reports every problem to the caller as IOException.
 */
package com.lenovo.vcs.magicshow.common.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

	/**
	 * Writes the bitmap as a PNG file, creating missing parent folders. Any failure, including a
	 * bitmap that cannot be compressed, is thrown as IOException.
	 */
	public static void convertBitmapToPngFile(String path, Bitmap bitmap) throws IOException {
		if (path == null || bitmap == null) {
			throw new IOException("no path or bitmap");
		}
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			throw new IOException("cannot create " + parent);
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				throw new IOException("PNG compression failed for " + path);
			}
			out.flush();
		} finally {
			// This runs even when compression fails, so the file handle is released before the
			// exception propagates.
			out.close();
		}
	}
}
