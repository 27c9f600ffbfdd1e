/*
 * Thin wrapper over android.util.Log. The class-based methods put the caller's simple class name
 * in front of the message and log under the shared tag, while e(String, String) logs under the
 * given tag and skips both.
 */
package com.lenovo.vcs.apk.installer.common;

/**
 * Log helper of the installer: class-tagged lines go out under one common log tag (settable, e.g.
 * by the install service) with the simple class name in front of the message.
 */
public class Log {
	/**
	 * Volatile so a tag set on one thread is used by logging on other threads.
	 */
	private static volatile String sLogTag = "ApkInstaller";

	public static void setLogTag(String tag) {
		sLogTag = tag;
	}

	public static void i(Class<?> cls, String msg) {
		android.util.Log.i(sLogTag, cls.getSimpleName() + ": " + msg);
	}

	public static void e(Class<?> cls, String msg) {
		android.util.Log.e(sLogTag, cls.getSimpleName() + ": " + msg);
	}

	public static void e(Class<?> cls, String msg, Throwable tr) {
		android.util.Log.e(sLogTag, cls.getSimpleName() + ": " + msg, tr);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
