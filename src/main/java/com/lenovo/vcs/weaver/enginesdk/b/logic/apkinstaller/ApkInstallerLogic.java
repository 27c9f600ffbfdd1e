/*
 * Handles requests sent to the weaver "apkinstaller" logic URI by checking the request path and
 * passing the work to ApkInstallManager. The constructor registers the instance with
 * WeaverService, and doHandleRequest then compares the path with four fixed strings. The checks
 * are separate if statements, but a path can equal only one string, so at most one branch runs.
 * Within this code, /apkAvailableCheck is the only branch that sets a response on the request.
 */
package com.lenovo.vcs.weaver.enginesdk.b.logic.apkinstaller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lenovo.vcs.apk.installer.ApkInstallManager;
import com.lenovo.vcs.weaver.enginesdk.a.api.WeaverService;
import com.lenovo.vcs.weaver.enginesdk.a.model.WeaverRequest;
import com.lenovo.vcs.weaver.enginesdk.b.logic.WeaverAbstractLogic;
import com.lenovo.vcs.weaver.enginesdk.common.Log;
import com.lenovo.vcs.weaver.enginesdk.common.StringUtility;

import java.net.URI;

public class ApkInstallerLogic extends WeaverAbstractLogic {

	private Context mContext = null;
	/**
	 * Key that the constructor registers with WeaverService. It is built from the "weaver" scheme
	 * part and the "apkinstaller" host.
	 */
	private URI mApkInstallerLogicUri = StringUtility.generateUri(
			"weaver", "apkinstaller", null);

	public ApkInstallerLogic(Context context) {
		super(context);
		mContext = context;
		// Field initializers run after super(context) and before this body, so the URI is already
		// set when the instance registers itself.
		WeaverService.getInstance().registerLogicHandler(mApkInstallerLogicUri,
				this);
	}

	@Override
	public void doHandleRequest(WeaverRequest request) {
		Log.e(getClass(), "ApkInstallerLogic handle request:"
				+ request.toString());
		String path = request.getURI().getPath();
		if ("/startApkInstaller".equals(path)) {
		    // The installer is initialized again on every /startApkInstaller request, just before
		    // checkUpdate.
		    ApkInstallManager.initialize(mContext, false);
		    ApkInstallManager.checkUpdate();
			Log.e(getClass(), "ApkInstallerLogic processed request:"
					+ request.toString());
		}

		if ("/apkAvailableCheck".equals(path)) {
		    // A parameter that is not a String throws ClassCastException here. A null value skips
		    // the check below and leaves the request without a response.
		    String packageName = (String) (request.getParameter("packageName"));
		    Log.e(getClass(), "ApkInstallerLogic processed request:"
                    + request.toString()
                    + "packageName:" + packageName);
		    if (packageName != null) {
		        
		        if (ApkInstallManager.isAvailable(mContext, packageName)) {
		            Log.e(getClass(), "ApkInstallerLogic processed request:"
		                    + packageName);
		            // The package name is echoed back with code 200 when it is available and -999
		            // when it is not.
		            request.setResponse(200, packageName);
		        } else {
		            request.setResponse(-999, packageName);
		        }
		    }
		}
		
        if ("/apkInstallCmd".equals(path)) {
            String packageName = (String) (request.getParameter("packageName"));
            Log.e(getClass(), "ApkInstallerLogic processed request:"
                    + request.toString()
                    + "packageName:" + packageName);
            if (packageName != null) {
                ApkInstallManager.startInstall(mContext, packageName);
            }
        }
        if ("/apkUpdateNotifyCmd".equals(path)) {
            String packageName = (String) (request.getParameter("packageName"));
            String notifyAsUpdated = (String) (request.getParameter("notifyAsUpdated"));
            String notifyAsNoUpdated = (String) (request.getParameter("notifyAsNoUpdated"));
            // These casts run before the packageName null check, so a parameter of the wrong type
            // throws ClassCastException even when packageName is null.
            AlertDialog notifyDialog = (AlertDialog) (request.getParameter("notifyDialog"));
            DialogInterface.OnClickListener notificationPostiveButton = (DialogInterface.OnClickListener) (request.getParameter("notificationPostiveButton"));
            DialogInterface.OnClickListener notificationNegativeButton = (DialogInterface.OnClickListener) (request.getParameter("notificationNegativeButton"));
            String notifyPeriodMsString = (String) (request.getParameter("notifyPeriodMs"));
            // Stays 0 when the text is absent or cannot be parsed. Long.decode also accepts hex and
            // octal, so "0x3E8" gives 1000 and "010" gives 8.
            long notifyPeriodMs = 0;
            try {
                notifyPeriodMs = notifyPeriodMsString == null ? 0 : Long.decode(notifyPeriodMsString);
            } catch(NumberFormatException e) {
                // The error is only printed, and the request continues with a period of 0.
                e.printStackTrace();
            }
            Log.e(getClass(), "ApkInstallerLogic processed request:"
                    + request.toString()
                    + "packageName:" + packageName + " notifyPeriodMsString: " + notifyPeriodMsString + " notifyPeriodMs: " + notifyPeriodMs);
            // Each flag is true only when its parameter text equals the flag's own name. For
            // example, notifyAsUpdated="notifyAsUpdated" gives true, while "true" gives false.
            if (packageName != null) {
                // the dialog parameter is forwarded with the two buttons
                ApkInstallManager.triggerNotify(
                        mContext, packageName,
                        notifyAsUpdated != null && notifyAsUpdated.equals("notifyAsUpdated"), 
                        notifyAsNoUpdated != null && notifyAsNoUpdated.equals("notifyAsNoUpdated"),
                        notifyDialog,
                        notificationPostiveButton,
                        notificationNegativeButton,
                        notifyPeriodMs);
            }
        }
	}
	
	
}
