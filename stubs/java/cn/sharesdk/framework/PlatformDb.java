// Stand-in for the share/sign-in SDK, which can't be had: the account a platform holds, read from
// the SharedPreferences it is kept in (so it lasts across process starts).
package cn.sharesdk.framework;

import android.content.SharedPreferences;

public class PlatformDb {

	static final String KEY_USER_ID = "userId";
	static final String KEY_TOKEN = "token";
	static final String KEY_USER_NAME = "userName";
	static final String KEY_USER_ICON = "userIcon";

	private final SharedPreferences mPrefs;
	private final String mName;

	PlatformDb(SharedPreferences prefs, String platformName) {
		mPrefs = prefs;
		mName = platformName;
	}

	String key(String field) {
		return mName + "." + field;
	}

	/** Null when no account is held. */
	public String getUserId() {
		return mPrefs.getString(key(KEY_USER_ID), null);
	}

	public String getToken() {
		return mPrefs.getString(key(KEY_TOKEN), null);
	}

	public String getUserName() {
		return mPrefs.getString(key(KEY_USER_NAME), null);
	}

	public String getUserIcon() {
		return mPrefs.getString(key(KEY_USER_ICON), null);
	}
}
