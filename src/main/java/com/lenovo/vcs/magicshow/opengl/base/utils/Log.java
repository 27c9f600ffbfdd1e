/*
 * Thin static wrappers that forward debug, info and error messages, with their tag, straight to
 * android.util.Log without filtering or formatting.
 */
package com.lenovo.vcs.magicshow.opengl.base.utils;

/**
 * Log for the GL scene and the video renderer; passes every call to android.util.Log.
 */
public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
