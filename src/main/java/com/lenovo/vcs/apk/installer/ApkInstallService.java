/*
 * Runs as an Android started service that turns string extras on incoming intents into actions on
 * one shared ApkInstaller. The first CheckUpdate request creates that installer, seeds it with two
 * packages and starts its background run. Later requests reuse the same instance. The InstallApp,
 * notify and CheckUpdateResult extras are ignored until that instance exists. onStartCommand hands
 * every intent to userCommandProcess, which can act on several extras from one intent in a fixed
 * order. The dialog and listener setters pass straight through to the shared installer.
 */
package com.lenovo.vcs.apk.installer;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;

import com.lenovo.vcs.apk.installer.common.Log;

public class ApkInstallService extends Service {

	private Class<?> TAG = ApkInstallService.class;
	private Context mContext = this;
    /**
     * Static, so it is shared by every instance of this service in the process. Nothing here
     * resets it, so the package list is seeded only once per process.
     */
    private static ApkInstaller mInstaller = null;

	public ApkInstallService() {
		super();
		// Replaces the field default with the runtime class, so a subclass logs under its own
		// name.
		TAG = getClass();
		Log.setLogTag("VCS-INSTALLER");
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind");
		// Returning null means clients cannot bind; the service is only used through startService
		// intents.
		return null;
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// The superclass result is what the system gets back, so the restart behaviour stays the
		// default; the result of userCommandProcess is discarded.
		int ret = super.onStartCommand(intent, flags, startId);
		Log.i(TAG, "onStartCommand");
		userCommandProcess(mContext, intent, flags, startId);

		return ret;
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
	}

	// Service command from User
	enum ServiceCommand {
		/**
		 * Each constant's string is used as an intent extra key, so senders must use exactly these
		 * names.
		 */
		CheckUpdate("CheckUpdate"),
		InstallApp("InstallApp"),
		CheckUpdateResult("CheckUpdateResult"),
		WithUpdateNotify("WithUpdateNotify"),
		NoUpdateNotify("NoUpdateNotify"),
		NotifyPeriod("NotifyPeriod");

		String mCommand = null;

		ServiceCommand(String command) {
			mCommand = command;
		}

		public String getCommand() {
			return mCommand;
		}
	}

	/**
	 * Returns 0 if any handled extra succeeded and -1 otherwise; ret is only ever set to 0, so a
	 * later failing branch never undoes an earlier success.
	 */
	int userCommandProcess(Context context, Intent intent, int flags,
			int startId) {

		int ret = -1; // 0 is successful, -1 is failed
		
		if (null != intent) {
			
			// Trigger an installation process.
			if (null != intent.getStringExtra(ServiceCommand.CheckUpdate
					.getCommand())) {
				if (mInstaller == null) {
					mInstaller = new ApkInstaller(context);

					// Seeding happens only while the list is empty, so the same packages are not
					// added twice.
					if ((mInstaller != null)
							&& (mInstaller.getAppSize() == 0)) {

						// Prepare the list of packages to install.
						mInstaller.addApp(new AppInfor(
								ApkInstaller.AppPackage.PAPAVIDEO));

						mInstaller.addApp(new AppInfor(
								ApkInstaller.AppPackage.WEAVERONLINE));
						
					}
				}

				// start launches a background thread and always returns true, so ret becomes 0
				// whenever an installer exists.
				if ((null != mInstaller) && (true == mInstaller.start()))
					ret = 0;
			}

			// Trigger an installation job from user.
			String packageNameInstallThrdUser = intent
					.getStringExtra(ServiceCommand.InstallApp
							.getCommand());

			// Without an earlier CheckUpdate, mInstaller is null and this request is silently
			// dropped.
			if ((null != packageNameInstallThrdUser)
					&& ( null != mInstaller)) {
				mInstaller
						.triggerInstallfromUser(packageNameInstallThrdUser);
				ret = 0;
			}
			
			//Trigger a notifcation job.
			String packageNameNeedNotify = null;
			boolean withUpdated = false;
			boolean noUpdated = false;
			packageNameNeedNotify = intent
					.getStringExtra(ServiceCommand.WithUpdateNotify
							.getCommand());
			
			if (packageNameNeedNotify != null){
				withUpdated = true;
			}

			String packageNameNoUpdate = intent
					.getStringExtra(ServiceCommand.NoUpdateNotify
							.getCommand());
			// If both notify extras are present, the NoUpdateNotify package name replaces the
			// other one, while both flags stay true.
			if (packageNameNoUpdate != null) {
				noUpdated = true;
				packageNameNeedNotify = packageNameNoUpdate;
			}

			if ((null != packageNameNeedNotify)
					&& (null != mInstaller)) {
				
				// A missing NotifyPeriod gives 0, which isTriggerNotification treats as "always
				// notify".
				long notifiyPeriodMs = intent.getLongExtra(ServiceCommand.NotifyPeriod.getCommand(), 0);
				mInstaller.triggerNotificationByDefault(packageNameNeedNotify, withUpdated, noUpdated, notifiyPeriodMs);
				ret = 0;
			}
			
			//Check whether a package is available on SD card.
			String packageNameCheckSdcard = intent
					.getStringExtra(ServiceCommand.CheckUpdateResult
							.getCommand());
			// Only the return code reflects the result; nothing else is done with the SD card
			// check here.
			if (null != packageNameCheckSdcard) {
				if ((mInstaller != null)
						&& (mInstaller.isAvailableOnSdCard(packageNameCheckSdcard)))
					ret = 0;
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns false when no installer exists yet or the package is not in its list.
	 */
	boolean setAlertDialog(String packageName, AlertDialog dialog) {
		boolean ret = false;
		if ((mInstaller != null) && (mInstaller.setAlertDialog(packageName, dialog)))
			ret = true;
		return ret;
	}
	
	boolean setAlertListener(String packageName, DialogInterface.OnClickListener notificationPostiveButton, 
			DialogInterface.OnClickListener notificationNegativeButton) {
		boolean ret = false;
		if ((mInstaller != null) && (mInstaller.setAlertListener(packageName, 
				notificationPostiveButton, notificationNegativeButton)))
			ret = true;
		return ret;
	}
}
