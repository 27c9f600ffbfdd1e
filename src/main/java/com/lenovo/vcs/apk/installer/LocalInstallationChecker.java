/*
 * Copies what PackageManager knows about the record's installed package into the shared AppInfor:
 * version code, version name and icon. It also sets the installed flag. When the package is not
 * installed, the record is left unchanged.
 */
package com.lenovo.vcs.apk.installer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lenovo.vcs.apk.installer.common.Log;

public class LocalInstallationChecker {

	private Class<?> TAG = LocalInstallationChecker.class;
	private Context mContext = null;
	private AppInfor mAppInfor = null;

	public LocalInstallationChecker(Context context, AppInfor appInfor) {
		mContext = context;
		TAG = getClass();
		mAppInfor = appInfor;
	}

	public void check() {

		PackageManager manager = mContext.getPackageManager();

		PackageInfo packInfo = null;
		String packageName = mAppInfor.mAppPackage.mPackageName;

		try {
			// Flags 0 requests only basic info; a missing package throws NameNotFoundException,
			// which is only printed.
			packInfo = manager.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Nothing is reset when the package is missing, so values set by an earlier check stay on
		// the record.
		if (packInfo != null) {

			mAppInfor.mVersionCodeOnAndroid = packInfo.versionCode;
			mAppInfor.mVersionNameOnAndroid = packInfo.versionName;
			mAppInfor.mAppIconOnAndroid = packInfo.applicationInfo
					.loadIcon(manager);

			Log.i(TAG, "Existed installation packageName: " + packageName
					+ "versionCode: " + mAppInfor.mVersionCodeOnAndroid
					+ "versionName: " + mAppInfor.mVersionNameOnAndroid);

			mAppInfor.mIsLocalInstalled = true;
		}
	}
}
