/*
 * Handles DownloadManager broadcasts for a single download whose id is stored in MoreAppActivity's
 * preferences. Every broadcast first runs queryDownloadStatus: a successful download is installed,
 * a failed one is removed with a toast, and the stored preferences are cleared unless the download
 * is still running, pending or paused. A notification click additionally removes the stored
 * download and clears the preferences. installNewApk checks that the file opens as a zip archive
 * before launching the package installer.
 */
package com.lenovo.vcs.magicshow.activity.helper;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.activity.MoreAppActivity;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

public class MoreAppDownloadReceiver extends BroadcastReceiver {

    private static final String TAG = "DownloadReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
		// Logs 0 when the intent carries no download id.
		Log.i(TAG, "" + intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0));

        queryDownloadStatus(context);

        // The preferences are cleared in the finally block even if remove() throws, so the stored
        // id is forgotten either way.
        if (intent != null && DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {

            SharedPreferences prefs = null;
            try {
                DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                prefs = MoreAppActivity.getSharedPreferences(context);
                long id = prefs.getLong(MoreAppActivity.DOWNLOAD_ID, 0);
				Log.i(TAG, "remove download id:" + id);
                dm.remove(id);
            } finally {
                if (prefs != null) {
                    prefs.edit().clear().commit();
                }
            }
        }
    }

    /**
     * Queries only the download whose id is stored, with 0 when none is stored. Any exception,
     * including one from a null cursor, is caught and logged.
     */
    public static void queryDownloadStatus(Context context) {
        SharedPreferences pre = MoreAppActivity.getSharedPreferences(context);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();

        query.setFilterById(pre.getLong(MoreAppActivity.DOWNLOAD_ID, 0));
        int status = -1;
        Cursor c = null;
        try {
            c = manager.query(query);
            Log.v(TAG, "c is " + c.getCount());
            if (c.moveToFirst()) {
                status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                Log.v(TAG, "starus is " + status);

                String filePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                Log.v(TAG, "filePath is " + filePath);

                long fileLength = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                Log.v(TAG, "fileLength is " + fileLength);

                long fileId = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
                Log.v(TAG, "fileId is " + fileId);

                switch (status) {
                    case DownloadManager.STATUS_PAUSED:
                        Log.v(TAG, "STATUS_PAUSED");
                        break;
                    case DownloadManager.STATUS_PENDING:
                        Log.v(TAG, "STATUS_PENDING");
                        break;
                    case DownloadManager.STATUS_RUNNING:
                        Log.v(TAG, "STATUS_RUNNING");
                        break;

                    case DownloadManager.STATUS_SUCCESSFUL:
                        Log.v(TAG, "download success!!!" + filePath);
                        // Installs with FLAG_ACTIVITY_NEW_TASK, because the context here may not
                        // be an Activity.
                        installNewApk(new File(filePath), context, true);
                        break;
                    case DownloadManager.STATUS_FAILED:
                        Log.v(TAG, "download fail!!!");
                        Toast.makeText(context, R.string.more_app_download_fail, Toast.LENGTH_LONG).show();
                        // Removes the failed download from DownloadManager by the same stored id.
                        manager.remove(pre.getLong(MoreAppActivity.DOWNLOAD_ID, 0));
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {

            Log.w(TAG, "e is " + e.getMessage());
        } finally {
            if (c != null) {
                // The id stays while the download is still to come, so its completion finds it.
                if (status != DownloadManager.STATUS_RUNNING && status != DownloadManager.STATUS_PENDING
                        && status != DownloadManager.STATUS_PAUSED) {
                    pre.edit().clear().commit();
                }
                c.close();
            }
        }
    }

    /**
     * The ZipFile is opened only to check that the file is a readable archive and is closed
     * straight away. When opening fails, a toast is shown and nothing is installed.
     */
    public static void installNewApk(File file, Context context, boolean withNewTask) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(file);
        } catch (Exception e) {
            // Not a valid archive: report and skip installation
            Toast.makeText(context, R.string.more_app_download_fail_file_error,
                    Toast.LENGTH_LONG).show();
            return;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    Log.d(TAG, "close zip file error", e);
                }
            }
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // Callers starting from a non-Activity context, such as this receiver, need the new-task
        // flag for startActivity to succeed.
        if (withNewTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
