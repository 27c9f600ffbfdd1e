/*
 * Static entry point that turns requests into intents for ApkInstallService, each keyed by a
 * ServiceCommand string. initialize must run first: it stores the context and picks the mode,
 * either starting the Android service with the intent or passing it to one in-process
 * ApkInstallService through userCommandProcess. All state is static, so there is one configuration
 * per process.
 */
package com.lenovo.vcs.apk.installer;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

public class ApkInstallManager {

    static Context mContext = null;
    static BroadcastReceiver mBroadcastReceiver = null;
    /**
     * Defaults to service mode until initialize says otherwise.
     */
    static boolean mUseAndroidService= true;
    static boolean mNotifyByLocalBroadcast = false;
    static View mNotifyView = null;
    static ApkInstallService mApkInstallService = null;

    public static void initialize(Context context, boolean useAndroidService) {
        mContext = context;
        mUseAndroidService = useAndroidService;
        if (!mUseAndroidService)
        {
           // The shared in-process instance is created only in this mode.
           mApkInstallService = new ApkInstallService();
        }
    }
    
    /**
     * Does nothing if initialize has not stored a context.
     */
    public static void checkUpdate() {
        if (mContext != null) {
            Intent installServiceIntent = new Intent(mContext, ApkInstallService.class);
            installServiceIntent.putExtra(ApkInstallService.ServiceCommand.CheckUpdate.getCommand(), "now");
            if (mUseAndroidService)
            {
                mContext.startService(installServiceIntent);
            }
            else {
                if (mApkInstallService != null) {
                    mApkInstallService.userCommandProcess(mContext, installServiceIntent, 0, 0);
                }
            }
        }
    }
    
    public static void startInstall(Context context, String packageName) {
        if (packageName != null) {
            Intent installServiceIntent = new Intent(context, ApkInstallService.class);
            installServiceIntent.putExtra(ApkInstallService.ServiceCommand.InstallApp.getCommand(), packageName);
            if (mUseAndroidService)
            {
                // Starts the service from the context given to initialize, not the one passed in.
                mContext.startService(installServiceIntent);
            }
            else {
                if (context != null) {
                    mApkInstallService.userCommandProcess(context, installServiceIntent, 0, 0);
                }
            }
        }
    }
    /**
     * Either or both notify commands may be set on one intent, and the period in milliseconds is
     * always added. The dialog and listeners are handed over only in in-process mode; a started
     * service receives just the intent extras.
     */
    public static void triggerNotify(Context context, String packageName, boolean withUpdated, boolean noUpdated, AlertDialog dialog, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener, long notifyPeriodMs) {
        if (packageName != null) {
            Intent installServiceIntent = new Intent(context, ApkInstallService.class);
            if (withUpdated) {
                installServiceIntent.putExtra(ApkInstallService.ServiceCommand.WithUpdateNotify.getCommand(), packageName);
            }
            if (noUpdated) {
                installServiceIntent.putExtra(ApkInstallService.ServiceCommand.NoUpdateNotify.getCommand(), packageName);
            }
            installServiceIntent.putExtra(ApkInstallService.ServiceCommand.NotifyPeriod.getCommand(), notifyPeriodMs);
            if (mUseAndroidService)
            {
                mContext.startService(installServiceIntent);
            }
            else {
                if (context != null) {
                    mApkInstallService.setAlertDialog(packageName, dialog);
                    mApkInstallService.setAlertListener(packageName, positiveListener, negativeListener);
                    mApkInstallService.userCommandProcess(context, installServiceIntent, 0, 0);
                }
            }
        }
    }    
    
    
    /**
     * Asks whether an update is ready for the package: a return of 0 from userCommandProcess means
     * yes, any other value no, and a null package name gives false.
     */
    public static boolean isAvailable(Context context, String packageName) {
        boolean isAvailable = false;
    if (packageName != null) {
            Intent installServiceIntent = new Intent(context, ApkInstallService.class);
        installServiceIntent.putExtra(ApkInstallService.ServiceCommand.CheckUpdateResult.getCommand(), packageName);
        if (mUseAndroidService)
        {
            // A started service can't return its answer, so this asks the installer it shares
            isAvailable = new ApkInstallService().userCommandProcess(context, installServiceIntent, 0, 0)==0;
        }
        else {
            if ((mContext != null)&&(mApkInstallService.userCommandProcess(context, installServiceIntent, 0, 0)==0)) {
                isAvailable = true;
            }
        }
    }
        return isAvailable;
    }
}
