/*
 * Keeps a list of AppInfor records and drives each one through check, download and install steps.
 * start runs installAllpackages on a new thread, at most once per hour by a stored timestamp. For
 * each package, installOnePackage reads the installed version, deletes old APK files, asks the
 * config server for a check URL, checks the server and SD card, downloads if needed, and either
 * launches the system installer or shows a Notifier. The service's other commands look up a record
 * by package name. They launch the installer for a file already downloaded, show a throttled
 * dialog, or attach dialog objects. The checkers change AppInfor records in place, so any code
 * that reads their flags must run after the checks that set them.
 */
package com.lenovo.vcs.apk.installer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import com.lenovo.vcs.apk.installer.common.Log;
import com.lenovo.vcs.apk.installer.common.UserPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApkInstaller {

	// Supported phone application list:
	public enum AppPackage {

		/**
		 * Each constant pairs an installed package name with a config server URL, the upgrade JSON
		 * key sent to it and a platform. Several constants share one package name, so lookups by
		 * package name find whichever record was added first.
		 */
		WEAVERONLINE(
				"友约",
				"com.lenovo.videotalk.phone",
				"http://api.appserver.example/1.0/config/getConfig.json",
				"WeaverUpdate_json", Platform.PHONE), 
	
	WEAVERTEST(
				"友约Test",
				"com.lenovo.videotalk.phone",
				
				"http://api.test.appserver.example/1.0/config/getConfig.json",
				"WeaverUpdate_json", Platform.PHONE),
				
	WEAVERDEVELOPE(		
				"友约Dev",
				"com.lenovo.videotalk.phone",
				
				"http://api.dev.appserver.example/1.0/config/getConfig.json",
				"WeaverUpdate_json", Platform.PHONE), 

		PAPAVIDEO(
				"啪啪视频",
				"com.lenovo.videotalk.phone.randomcall",
				"http://api.papa.appserver.example/1.0/config/getConfig.json",
				"WeaverUpdate_json", Platform.PAPA), 

		PAPAVIDEOTEST(
				"啪啪视频",
				"com.lenovo.videotalk.phone.randomcall",
				"http://api.papa.appserver.example/1.0/config/getConfig.json",
				"WeaverUpdate_json", Platform.PAPA), 
				
		PAPAVIDEODEV(
				"啪啪视频",
				"com.lenovo.videotalk.phone.randomcall",
				"http://api.papa.appserver.example/1.0/config/getConfig.json",
				"WeaverUpdate_json", Platform.PAPA);

		String mAppName;
		String mPackageName;
		String mConfigServerUrl;
		String mUpgradeJSON;
		Platform mPlatform;

		AppPackage(String appName, String packageName, String configServerUrl,
				String upgradeJson, Platform platform) {

			mAppName = appName;
			mPackageName = packageName;
			mConfigServerUrl = configServerUrl;
			mUpgradeJSON = upgradeJson;
			mPlatform = platform;
		}

		public String getAppName() {
			return mAppName;
		}

		public String getPackageName() {
			return mPackageName;
		}

		public String getConfigServerUrl() {
			return mConfigServerUrl;
		}

		public String getUpgradeJSON() {
			return mUpgradeJSON;
		}

	};
	
	public class AppType {
		private AppPackage mAppPackage = null;

		public AppType(AppPackage appPackage) {
			mAppPackage = appPackage;
		}

		public AppPackage getAppPackage() {
			return mAppPackage;
		}
	};

	/**
	 * The ids are kept as strings, matching the numeric codes in the comment above.
	 */
	enum Platform {

		// Platform list:
		// Win7(client): 0;
		// Android(client): 1;
		// Win8(client): 2;
		// TV(client): 3;
		// MeiPai: 15;
		// PaPa: 16;

		WIN7("0"), PHONE("1"), WIN8("2"), TV("3"), MEIPAI("15"), PAPA("16");

		String mPlatformId;

		Platform(String platformId) {
			mPlatformId = platformId;
		}

		public String getPlatformId() {
			return mPlatformId;
		}
	};

	public static int mIconId = 0;
	static final Platform mPlatform = Platform.PHONE;

	private Class<?> TAG = ApkInstaller.class;
	private Context mContext = null;
	/**
	 * Filled only by addPackage; the install loop and all lookups read mAppInforList instead.
	 */
	private List<AppPackage> mPackageNameList = null;
	private List<AppInfor> mAppInforList = null;
	private boolean mSupportUpgrade = true;
	private boolean mSupportNotifyInstall = false;
	/**
	 * Computed once when the installer is built; the trailing slash lets file names be appended
	 * directly.
	 */
	private String mApkFileLocation = Environment.getExternalStorageDirectory()
			.getPath() + "/vcs-installer/";

	final private long mTrigerIntervalHour = 1;// Unit: 1 hour
	/**
	 * 1 × 60 × 60 × 1000 = 3,600,000 ms between allowed install runs.
	 */
	final private long mTrigerIntervalMs =  mTrigerIntervalHour * 60 * 60 * 1000; //Unit: ms. 

	public ApkInstaller(Context context) {
		mContext = context;
		mPackageNameList = new ArrayList<AppPackage>();
		mAppInforList = new ArrayList<AppInfor>();
		TAG = getClass();
		// UserPreferences must be ready before any of the timestamp reads in the throttling
		// methods.
		UserPreferences.init(mContext);
	}

	public int getAppSize() {
		int size = 0;
		if (null != mAppInforList) {
			size = mAppInforList.size();
		}
		return size;
	}

	Drawable mDrawable = null;

	public Drawable getDrawable() {
		return mDrawable;
	}

	public boolean isSupportUpgrade() {
		return mSupportUpgrade;
	}

	public void setSupportUpgrade(boolean supportUpgrade) {
		mSupportUpgrade = supportUpgrade;
	}

	public boolean addPackage(AppPackage packageName) {

		boolean result = false;

		if (null != packageName) {
			try {
				mPackageNameList.add(packageName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			result = true;
		}

		return result;
	}

	/**
	 * Returns true for any non-null record. Duplicates are not rejected, and getAppInfor only ever
	 * returns the first match.
	 */
	public boolean addApp(AppInfor appInfor) {

		boolean result = false;

		if (null != appInfor) {
			try {
				mAppInforList.add(appInfor);
			} catch (Exception e) {
				e.printStackTrace();
			}
			result = true;
		}

		return result;
	}

	/**
	 * Linear search on the AppPackage's package name, not on AppInfor.mPackageName; returns null
	 * when nothing matches.
	 */
	private AppInfor getAppInfor(String packageName) {
		AppInfor appInfor = null;
		for (int i = 0; i < mAppInforList.size(); i++) {
			if (mAppInforList.get(i).mAppPackage.getPackageName().equals(
					packageName)) {
				appInfor = mAppInforList.get(i);
				return appInfor;
			}
		}
		return appInfor;
	}

	/**
	 * Returns at once; exceptions from the run are logged on the worker thread and never reach the
	 * caller. Each call starts a new thread.
	 */
	public boolean start() {

		Runnable timerTask = new Runnable() {
			public void run() {
				try {
					execute();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "Cause: ", e);
				}
			}
		};

		Thread executer = new Thread(timerTask);
		executer.start();
		return true;
	}

	/**
	 * Returns null when the recorded APK file does not exist. NEW_TASK is required because the
	 * intent is started from a non-activity context such as the service.
	 */
	static Intent createInstallIntent(AppInfor appInfor) {
		Intent intent = null;
		File fileDonwloaded = new File(appInfor.mApkFilePathWithNameOnSdcard);

		if (fileDonwloaded.exists()) {
			intent = new Intent(Intent.ACTION_VIEW);
			Uri u = Uri.fromFile(fileDonwloaded);
			intent.setDataAndType(u, "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	/**
	 * Logs and returns true only when an install intent was built, that is, when the file exists.
	 */
	private boolean triggerInstall(AppInfor appInfor) {

		boolean result = false;
		Intent intent = createInstallIntent(appInfor);

		if (null != intent) {
			mContext.startActivity(intent);
			result = true;
			Log.i(TAG, appInfor.mApkFilePathWithNameOnSdcard
					+ "is triggered being installed.");
		}

		return result;
	}
	
	public void triggerInstallfromUser(String packageName) {
		AppInfor appInfor = getAppInfor(packageName);
		
		if(null != appInfor)
		    triggerInstall(appInfor);
	}
	
	/**
	 * Delegates to the AppInfor overload, which reruns every check and updates the record before
	 * answering.
	 */
	public boolean isAvailableOnSdCard(String packageName) {
		AppInfor appInfor = getAppInfor(packageName);
		if ((null != appInfor) && (isAvailableOnSdCard(appInfor)))
			return true;
		else
			return false;
	}
	
	/**
	 * Example with period 3,600,000: the first call finds no stored value, so the default equals
	 * now and it fires. A call 1,000 ms later gets false and keeps the old stamp. A call 3,600,001
	 * ms later fires and stores the new time. If the clock moves behind the stored time, it stays
	 * false. A period of 0 or less always fires and refreshes the stamp.
	 */
	boolean isTriggerNotification(long notifyPeriodMs){
		   boolean ret = false;
		   long currentTime = System.currentTimeMillis();
		   long lastTime = UserPreferences.getLong("VcsApkTriggerNotification", (currentTime));
		   
		   if (notifyPeriodMs > 0 ) {
			   if ((currentTime == lastTime)
				   || ((currentTime > lastTime)
				   && ((currentTime - lastTime) > notifyPeriodMs))) {
				   ret = true;
		    }
		   } else
			   ret = true;
		   
		   if(ret == true)
		       UserPreferences.setLong("VcsApkTriggerNotification", currentTime);
		   
		   return ret;
	}
	
	public void triggerNotificationByDefault(String packageName,
			boolean withUpdated, boolean noUpdated, long notifyPeriodMs) {
		AppInfor appInfor = getAppInfor(packageName);

		// The throttle stamp is updated before the availability check, so a call that ends up
		// showing nothing still uses up the period.
		if ((null != appInfor) && ( isTriggerNotification(notifyPeriodMs))) {
			
			
			// Reruns the local database, device and SD card checks, which also refreshes the
			// record's version and icon fields.
			boolean isAvailable = isAvailableOnSdCard(packageName);
			Log.e(TAG, "triggerNotificationByDefault  isAvailable: "
					+ isAvailable + " withUpdated: " + withUpdated
					+ " noUpdated: " + noUpdated + "notifyPeriodMs: "
					+ notifyPeriodMs);

			// When both flags are set, availability decides which of these two branches runs; with
			// neither flag set, nothing is shown.
			if ((isAvailable) && (withUpdated)) {
				Notifier notifier = new Notifier(mContext, appInfor);
				notifier.notifyByDialog(mContext, appInfor);
			}
			
			if (!(isAvailable) && noUpdated) {
				Notifier notifier = new Notifier(mContext, appInfor);
				notifier.notifyAsNoUpdate(mContext, appInfor);
			}
		}
	}

	public boolean setAlertDialog(String packageName, AlertDialog dialog) {
		
		boolean ret = false;
		AppInfor appInfor = getAppInfor(packageName);

		if (null != appInfor) {
			appInfor.mNotificationDialog = dialog;
			ret = true;
		} else {
			Log.e(TAG, "Failed to set AlbertDialog");
		}
		
		return ret;
	}
	
	public boolean setAlertListener(String packageName, DialogInterface.OnClickListener notificationPostiveButton, 
			DialogInterface.OnClickListener notificationNegativeButton) {
		
		boolean ret = false;
		AppInfor appInfor = getAppInfor(packageName);

		if (null != appInfor) {
			appInfor.mNotificationPostiveButton = notificationPostiveButton;
			appInfor.mNotificationNegativeButton = notificationNegativeButton;
			ret = true;
		} else {
			Log.e(TAG, "Failed to set AlertListener");
		}
		
		return ret;
	}

	/**
	 * Does not stop a worker thread that start has already launched.
	 */
	public boolean stop() {
		return true;
	}

	private void execute() {
		installAllpackages();
	}
	
	// Check whether the apk of the package is available on SD card.
	public boolean isAvailableOnSdCard(AppInfor appInfor) {

		// The order is the local database check, then the device install check, then the SD card
		// scan; the final result depends only on the SD card fields.
		LocalInstallationChecker localInstallationChecker = new LocalInstallationChecker(
				mContext, appInfor);

		ApkAvailableChecker apkAvailableChecker = new ApkAvailableChecker(
				mContext);

		if (null != localInstallationChecker) {

			// Is the available apk installed on local device?
			apkAvailableChecker.apkAvailableOnLocalDbCheck(appInfor);

			// Check whether existed installation available in Android
			// device.
			localInstallationChecker.check();

			// Check whether available installation on Sdcard.
			apkAvailableChecker.apkAvailableOnScardCheck(appInfor,
					mApkFileLocation);
		}

		// True only when the scan marked the file available and left a non-empty path.
		return ((appInfor.mIsAvailableOnSdcard)
				&& (appInfor.mApkFilePathWithNameOnSdcard != null) && !appInfor.mApkFilePathWithNameOnSdcard
				.equals(""));

	}

	/**
	 * Returns true only when the server reports the package as available; it returns false early
	 * if the config request yields no check URL.
	 */
	private boolean installOnePackage(AppInfor appInfor) {

		boolean result = false;

		LocalInstallationChecker localInstallationChecker = new LocalInstallationChecker(
				mContext, appInfor);
		ApkDownloader apkDownloader = new ApkDownloader(mContext);
		ApkAvailableChecker apkAvailableChecker = null;

		if ((null == localInstallationChecker) || (null == apkDownloader))
			return result;

		// Check whether existed installation available in Android device.
		localInstallationChecker.check();

		apkAvailableChecker = new ApkAvailableChecker(mContext);

		// Delete old apk files.
		if (null != apkAvailableChecker) {
			// Old APK files are deleted before the server is asked, so a stale download cannot be
			// picked up later in this pass.
			apkAvailableChecker.deleteOldApkFiles(appInfor, mApkFileLocation);
		}
		else
		   return false;

		boolean isNeedToCheckApkServer = false;

		if (((!mSupportUpgrade) && (!result)) || (mSupportUpgrade))
			isNeedToCheckApkServer = true;

		if (!isNeedToCheckApkServer)
			return result;

		// Check whether available apk file on server.
		InstallerConfiguration.obtainApkCheckUrl(appInfor);
		// A null URL means the config request did not get HTTP 200.
		if (null != appInfor.mApkAvailableCheckUrl) {
			apkAvailableChecker.apkAvailableOnServerCheck(appInfor);
		} else {
			return result;
		}

		if (appInfor.mIsAvailableOnServer == true) {

			// Is available on SD card?
			apkAvailableChecker.apkAvailableOnScardCheck(appInfor,
					mApkFileLocation);

			// Download apk if not available on Scard.
			if (!appInfor.mIsAvailableOnSdcard) {
				if (true == apkDownloader.download(appInfor, mApkFileLocation)) {
					// The SD card is rescanned after a successful download so the file path and
					// availability flags describe the new file.
					apkAvailableChecker.apkAvailableOnScardCheck(appInfor,
							mApkFileLocation);
				}
			}

			// Is apk available and complete?
			if (appInfor.mApkFilePathWithNameOnSdcard.equals("")) {
				return triggerInstall(appInfor);
			}

			if (mSupportNotifyInstall) {
				Notifier notifier = new Notifier(mContext, appInfor);

				// The default version name means LocalInstallationChecker found no installed copy.
				// That case gets a status notification; an update to an installed app gets a
				// delayed dialog.
				if (appInfor.mVersionNameOnAndroid.compareTo(AppInfor.DEFAULT_VERSION_NAME) == 0) {
					notifier.notifyByNotification(mContext, appInfor);
				} else {
					// Support notification installation.
					notifier.delay();
					notifier.notifyByDialog(mContext, appInfor);
				}
			}
			result = true;
		}

		return result;
	}

	/**
	 * Example: if the last run was 30 minutes ago, this returns false at once. The stamp is
	 * written before any package is processed, so a run whose packages all fail still blocks the
	 * next hour.
	 */
	private boolean installAllpackages() {

		boolean ret = false;

		long currentTime = System.currentTimeMillis();

		long lastTime = UserPreferences.getLong("VcsApkInstallerStart",
				(currentTime));

		Log.e(TAG, "currentTime " + currentTime + "lastTime " + lastTime);
		if ((currentTime == lastTime)
				|| ((currentTime > lastTime) && ((currentTime - lastTime) > mTrigerIntervalMs))) {
			UserPreferences.setLong("VcsApkInstallerStart", currentTime);
		} else {
			Log.e(TAG, "Not trigger installer as so frequently.");
			return ret;
		}

		if (null != mAppInforList) {

			// Every package is tried even after a failure; the result is true if at least one
			// succeeded.
			for (int i = 0; i < mAppInforList.size(); i++) {
				if (installOnePackage(mAppInforList.get(i)))
					ret = true;
				else
					Log.e(TAG, "Not install package "
							+ mAppInforList.get(i).mAppPackage.getPackageName());
			}
		}

		return ret;
	}
}
