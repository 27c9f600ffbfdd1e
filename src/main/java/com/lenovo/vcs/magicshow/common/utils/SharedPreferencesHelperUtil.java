/*
 * Lazily creates one shared instance under the class lock. init binds that instance to a private
 * preferences file through the application context, so a passed Activity is not retained. Before
 * init, mPreferences is null and every getter and setter throws NullPointerException.
 */
package com.lenovo.vcs.magicshow.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide string preferences in one file. init must run before the getters and setters.
 */
public class SharedPreferencesHelperUtil {

	private static final String PREF_NAME = "magicshow_pref";

	private static SharedPreferencesHelperUtil sInstance = null;

	private SharedPreferences mPreferences = null;

	private SharedPreferencesHelperUtil() {
	}

	public static synchronized SharedPreferencesHelperUtil getInstance() {
		if (sInstance == null) {
			sInstance = new SharedPreferencesHelperUtil();
		}
		return sInstance;
	}

	public void init(Context context) {
		mPreferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public String getStringValue(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	public void putStringValue(String key, String value) {
		// commit writes on the calling thread.
		mPreferences.edit().putString(key, value).commit();
	}
}
