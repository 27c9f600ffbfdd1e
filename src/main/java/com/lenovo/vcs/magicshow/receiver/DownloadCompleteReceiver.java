/*
 * Starts the package installer when a download finishes, but only for the download whose id is
 * recorded in CommonUtils.downloadId. It also requires that the file at CommonUtils.downloadPath
 * still exists, and it ignores every other completed download.
 */
package com.lenovo.vcs.magicshow.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lenovo.vcs.magicshow.MagicShowApplication;
import com.lenovo.vcs.magicshow.common.utils.CommonUtils;

import java.io.File;

public class DownloadCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // A value of -1 means the broadcast carried no download id, because -1 is the default
        // passed to getLongExtra.
        if (reference == -1 || reference != CommonUtils.downloadId) {
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        File downloadedFile = new File(CommonUtils.downloadPath);
        if ( downloadedFile.exists() ) {
            Uri uri = Uri.fromFile(downloadedFile);
            // The MIME type marks the file as an Android package, so ACTION_VIEW opens it in the
            // installer.
            install.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            return;
        }
        // The activity is started from the application context rather than an activity, which
        // requires FLAG_ACTIVITY_NEW_TASK.
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MagicShowApplication.getAppContext().startActivity(install);

    }
}
