/*
 * Static facade over one private SharedPreferences file: init stores the handle once, and every
 * getter and setter goes through that handle.
 */
package com.lenovo.vcs.apk.installer.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The installer's persistent values (last trigger times, cached version answers), kept in one
 * SharedPreferences file. init must run before any getter or setter.
 */
public class UserPreferences {
	private static final String PREFERENCES_NAME = "vcs_apk_installer";

	private static SharedPreferences sPreferences = null;

	/**
	 * Synchronized and guarded, so repeated or concurrent calls keep the first handle and ignore
	 * later contexts.
	 */
	public static synchronized void init(Context context) {
		if (sPreferences == null) {
			sPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		}
	}

	/**
	 * Before init, sPreferences is null and this throws NullPointerException, as do the other
	 * accessors.
	 */
	public static long getLong(String key, long defValue) {
		return sPreferences.getLong(key, defValue);
	}

	public static void setLong(String key, long value) {
		// commit writes synchronously and blocks the calling thread until the value is on disk.
		sPreferences.edit().putLong(key, value).commit();
	}

	/**
	 * null when the key was never set.
	 */
	public static String getString(String key) {
		return sPreferences.getString(key, null);
	}

	public static void setString(String key, String value) {
		sPreferences.edit().putString(key, value).commit();
	}
}
