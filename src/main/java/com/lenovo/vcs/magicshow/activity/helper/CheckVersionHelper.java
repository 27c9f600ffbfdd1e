/*
 * Stores one version string in the private "check_version" preferences file and compares it with
 * the running app's version.
 */
package com.lenovo.vcs.magicshow.activity.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lenovo.vcs.magicshow.common.utils.CommonUtils;

public class CheckVersionHelper {

	public static final String FILE_NAME = "check_version";
	public static final String KEY_OLD_VERSION = "old_version";
	public static final String NO_NEW_VERSION = "-1";

	/**
	 * Ignores a null context or an empty version; apply() writes to disk asynchronously.
	 */
	public static void saveOldVersion(Context ctx, String version) {
		if (ctx == null || TextUtils.isEmpty(version)) {
			return;
		}
		SharedPreferences sharef = ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharef.edit();
		editor.putString(KEY_OLD_VERSION, version);
		editor.apply();
	}

	public static String getOldVersion(Context ctx) {
		if (ctx == null) {
			return NO_NEW_VERSION;
		}
		SharedPreferences sharef = ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return sharef.getString(KEY_OLD_VERSION, NO_NEW_VERSION);
	}

	/**
	 * Returns true only when the stored string is non-empty and equal to
	 * CommonUtils.getCurrVersion(); when nothing is stored, the "-1" default is what gets
	 * compared.
	 */
	public static boolean isThereUpdate(Context ctx) {
		String oldVersionStr = getOldVersion(ctx);
		return !(TextUtils.isEmpty(oldVersionStr) || !oldVersionStr
				.equals(CommonUtils.getCurrVersion()));
	}

}
