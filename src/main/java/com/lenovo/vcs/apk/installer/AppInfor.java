/*
 * Mutable per-package record that the installer, checkers and notifiers share and fill in place.
 * It holds values from three sources: the installed copy on the device, the update server and the
 * APK file on the SD card. Its getters choose among these sources in a fixed priority. It also
 * carries the dialog and button listeners that the service attaches for notifications.
 */
package com.lenovo.vcs.apk.installer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class AppInfor implements Serializable {
	
	private static final long serialVersionUID = 6920908794959419462L;
	
	ApkInstaller.AppPackage mAppPackage = null;
	String mPackageName = "";
	
	/**
	 * An empty string means no usable APK file has been found on the SD card.
	 */
	String mApkFilePathWithNameOnSdcard = "";
	String mApkFileNameOnServer = "";
	
	
	String mApkAvailableCheckUrl = "";
	String mApkDownloadUrl = "";
	
	String mAppDescription = "";
	
	int mVersionCodeOnAndroid = 0;
	int mVersionCodeOnServer = 0;
	int mVersionCodeOnSdcard = 0;
	
	/**
	 * Stays at the default until LocalInstallationChecker finds the package installed;
	 * installOnePackage compares against it to choose a notification or a dialog.
	 */
	String mVersionNameOnAndroid = DEFAULT_VERSION_NAME;
	String mVersionNameOnServer = "";
	String mVersionNameOnSdcard = "";
	
	Drawable mAppIconOnAndroid = null;
	Drawable mAppIconOnServer = null;
	Drawable mAppIconOnSdcard = null;
	
	String mClientPlatform = "";
	
	boolean mIsAvailableOnServer = false;
	boolean mIsAvailableOnSdcard = false;
	boolean mIsLocalInstalled = false;
	
	
	// For APK notification
	
	AlertDialog mNotificationDialog = null;
	DialogInterface.OnClickListener mNotificationPostiveButton = null;
	DialogInterface.OnClickListener mNotificationNegativeButton = null;
	
	static final String DEFAULT_VERSION_NAME = "0.0.0";
	
	public AppInfor(ApkInstaller.AppPackage appPackage) {
		super();
		mAppPackage = appPackage;
	}
	
	/**
	 * Reads from the AppPackage, not from mPackageName, which is never assigned here.
	 */
	public String getAppPackageName(){
		return mAppPackage.getPackageName();
	}
	
	/**
	 * Prefers the server version, then the SD card, then the installed one. Example: server "" and
	 * SD card "2.1" gives "2.1".
	 */
	public String getVersionName(){
		
		String versionName = null;
		
		if (( mVersionNameOnServer == null) || mVersionNameOnServer.equals("")) {
			
			if((mVersionNameOnSdcard == null) || mVersionNameOnSdcard.equals(""))
				versionName = mVersionNameOnAndroid;
			else
				versionName = mVersionNameOnSdcard;
		} else {
		    versionName = mVersionNameOnServer;
		}
		
		return versionName;
	}
	
	/**
	 * Only the server code is reported; it stays 0 until a server check sets it.
	 */
	public int getVersionCode(){
		return mVersionCodeOnServer;
	}
	
	public String getAppDescription(){
		return mAppDescription;
	}
	
	/**
	 * Prefers the server icon, then the installed icon, then the SD card icon; the result is null
	 * if none was loaded.
	 */
	public Drawable getAppIcon() {
		
		Drawable appIcon = null;
		
		if(null != mAppIconOnServer)
			appIcon = mAppIconOnServer;
		else if ( null != mAppIconOnAndroid)
			appIcon = mAppIconOnAndroid;
		else
			appIcon = mAppIconOnSdcard;
			
			
        return appIcon; 		
	}
}
