/*
 * Static helpers shared across the app: network state from the ConnectivityManager, the app's
 * version and User-Agent, the update download folder, a tip animation, same-host checks and the
 * update flow. The update flow takes two steps. checkUpdate sends the current version and branch
 * to the update server through WeaverService. The listener's finished request then goes to
 * doUpdate, which compares versions and opens UpdateApkActivity. downloadId and downloadPath are
 * mutable statics shared with UpdateApkActivity and DownloadCompleteReceiver.
 */
package com.lenovo.vcs.magicshow.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.lenovo.vcs.apk.installer.ApkAvailableChecker;
import com.lenovo.vcs.apk.installer.c.http.model.ApkVersionJsonObject;
import com.lenovo.vcs.magicshow.MagicShowApplication;
import com.lenovo.vcs.magicshow.activity.UpdateApkActivity;
import com.lenovo.vcs.magicshow.activity.helper.CheckVersionHelper;
import com.lenovo.vcs.weaver.enginesdk.a.api.WeaverAPI;
import com.lenovo.vcs.weaver.enginesdk.a.api.WeaverService;
import com.lenovo.vcs.weaver.enginesdk.a.interfaces.WeaverRequestListener;
import com.lenovo.vcs.weaver.enginesdk.a.model.WeaverRequest;

import java.io.File;

public class CommonUtils {
	private static final String TAG = "CommonUtils";

	/** Network types returned by checkNetworkType. */
	private static final int NETWORK_NONE = 0;
	private static final int NETWORK_MOBILE = 1;
	private static final int NETWORK_WIFI = 2;
	private static final int NETWORK_OTHER = 3;

	/** Upgrade branch of this app on the update server. */
	private static final String UPGRADE_BRANCH = "15";

	/** doUpdate results: an update is offered, already the latest, check failed. */
	public static final int UPDATE_OFFERED = 0;
	public static final int UPDATE_LATEST = 1;
	public static final int UPDATE_CHECK_FAILED = 2;

	/** Download of the update apk in progress (UpdateApkActivity), read by DownloadCompleteReceiver. */
	public static long downloadId = -1;
	public static String downloadPath = null;

	/**
	 * Whether a network connection is up.
	 */
	public static boolean checkNetwork(Context context) {
		// A null NetworkInfo, whether from no active network or no connectivity service, counts as
		// not connected.
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * 0 = no connection, 1 = mobile, 2 = Wi-Fi, 3 = any other connection.
	 */
	public static int checkNetworkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		// Wi-Fi is tested first; any connected type that is neither Wi-Fi nor mobile gives 3.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NETWORK_WIFI;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return NETWORK_MOBILE;
		}
		return NETWORK_OTHER;
	}

	/**
	 * Whether the connection in use is Wi-Fi.
	 */
	public static boolean isWifiOn(Context context) {
		return checkNetworkType(context) == NETWORK_WIFI;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getSystemService can return null, so this helper and its callers treat a missing service
		// the same as no network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * versionName of the manifest, "" when it cannot be read.
	 */
	public static String getCurrVersion() {
		Context context = MagicShowApplication.getAppContext();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			Log.w(TAG, "version not readable", e);
			return "";
		}
	}

	/**
	 * User-Agent of the app's HTTP requests: package/version plus the platform.
	 */
	public static String getHttpUserAgent() {
		Context context = MagicShowApplication.getAppContext();
		return context.getPackageName() + "/" + getCurrVersion() + " (Linux; Android "
				+ Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}

	/**
	 * Directory that downloaded update apks go to, created if missing; ends with "/".
	 */
	public static String getApkDownloadDir() {
		String path = Environment.getExternalStorageDirectory().getPath()
				+ UpdateApkActivity.APK_DESTINATION;
		File dir = new File(path);
		// A failed mkdirs is only logged, and the path is returned regardless, so callers cannot
		// tell whether the folder exists.
		if (!dir.exists() && !dir.mkdirs()) {
			Log.w(TAG, "cannot create " + path);
		}
		return path;
	}

	/**
	 * A new up-and-down bobbing animation for a tip, repeated until cleared.
	 */
	public static Animation getTipAnimation() {
		// Converts 6 density-independent pixels using the system display density; at density 3.0
		// the tip moves 18 px up.
		float distance = 6 * Resources.getSystem().getDisplayMetrics().density;
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -distance);
		animation.setDuration(400);
		// REVERSE combined with INFINITE plays each 400 ms leg up and then back down, so the tip
		// bobs without jumping back.
		animation.setRepeatMode(Animation.REVERSE);
		animation.setRepeatCount(Animation.INFINITE);
		return animation;
	}

	/**
	 * Asks the server for a newer version of this app; the listener gets the answer (an
	 * ApkVersionJsonObject on 200) for doUpdate.
	 */
	public static void checkUpdate(WeaverRequestListener listener) {
		WeaverRequest request = WeaverAPI.randomCallUpgrade(getCurrVersion(), UPGRADE_BRANCH, listener);
		WeaverService.getInstance().dispatchRequest(request);
	}

	/**
	 * Acts on the answer of checkUpdate: when a newer version is offered, marks "update available"
	 * (CheckVersionHelper) and opens UpdateApkActivity with its description, download url, file
	 * name and mode. Returns 0 = update offered, 1 = already the latest, 2 = check failed.
	 */
	public static int doUpdate(final Activity activity, WeaverRequest request, boolean manual) {
		// Any code other than 200 returns before the response is cast, since only a 200 answer
		// carries an ApkVersionJsonObject.
		if (request.getResponseCode() != 200) {
			Log.i(TAG, "update check failed, code " + request.getResponseCode() + ", manual " + manual);
			return UPDATE_CHECK_FAILED;
		}
		ApkVersionJsonObject.WeaverVersionTag tag = ((ApkVersionJsonObject) request.getResponse()).getTag();
		String currVersion = getCurrVersion();
		// A missing tag, an empty files array, or a compareVersionName result of 0 or less
		// (offered version not newer than the installed one) all count as already latest.
		if (tag == null || tag.getFiles() == null || tag.getFiles().length == 0
				|| ApkAvailableChecker.compareVersionName(tag.getVersion(), currVersion) <= 0) {
			Log.i(TAG, "version " + currVersion + " is the latest, manual " + manual);
			return UPDATE_LATEST;
		}
		Log.i(TAG, "version " + tag.getVersion() + " offered, current " + currVersion + ", manual " + manual);
		CheckVersionHelper.saveOldVersion(activity, currVersion);
		final Intent intent = new Intent(activity, UpdateApkActivity.class);
		intent.putExtra(UpdateApkActivity.KEY_DES, tag.getDescription());
		// Only the first entry of files is used; the check above guarantees at least one exists.
		intent.putExtra(UpdateApkActivity.KEY_DOWNLOAD_URL, tag.getFiles()[0].getDownLoadURL());
		intent.putExtra(UpdateApkActivity.KEY_FILE_NAME, tag.getFiles()[0].getFilename());
		intent.putExtra(UpdateApkActivity.KEY_MODE, tag.getMode());
		// startActivity is posted to the activity's UI thread, so doUpdate may run on any thread;
		// when called on the UI thread, runOnUiThread runs it immediately.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.startActivity(intent);
			}
		});
		return UPDATE_OFFERED;
	}

	/** True when url is on pageUrl's host (case aside); false for a url without a host. */
	public static boolean isSameHost(String url, String pageUrl) {
		// A null url, or one whose parse has no host, gives false; hosts are compared ignoring
		// case, so an upper-case host still matches.
		String host = url == null ? null : Uri.parse(url).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(pageUrl).getHost());
	}
}
