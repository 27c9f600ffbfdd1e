/*
 * Update prompt that shows a description from the intent and, on confirm, hands the APK URL to the
 * system DownloadManager. The file goes under CommonUtils.getApkDownloadDir() with a timestamp
 * name. The chosen path and the download id are left in CommonUtils' static fields. Back is
 * swallowed, so the screen closes only through its buttons, and in mode "3" the cancel button is
 * hidden as well.
 */
package com.lenovo.vcs.magicshow.activity;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.common.utils.CommonUtils;
import com.lenovo.vcs.magicshow.common.utils.FileUtil;

import java.io.File;

public class UpdateApkActivity extends BaseActivity {
    public static final String KEY_DES = "description";
    public static final String KEY_DOWNLOAD_URL = "url";
    public static final String KEY_FILE_NAME = "file_name";
    public static final String KEY_MODE = "mode";
    public static final String APK_DESTINATION = "/magicshow/apkdownload/";

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Empty override: back never closes the prompt.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_update_apk);
        TextView tt = (TextView) findViewById(R.id.select_dialog_title);
        final Intent intent = getIntent();
        // A missing description leaves the title empty.
        tt.setText(intent.getStringExtra(KEY_DES));
        Button btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setText(getString(R.string.dialog_update_ok));
        Button btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setText(getString(R.string.dialog_update_cancel));
        findViewById(R.id.btn_ok).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (intent != null) {
                            String url = getIntent().getStringExtra(
                                    KEY_DOWNLOAD_URL);
                            // An empty or missing URL downloads nothing but still closes the
                            // prompt below.
                            if (!TextUtils.isEmpty(url)) {
                                // If the SD card is missing or short of space, the toast shows and
                                // the method returns before finish, leaving the prompt open for
                                // another try.
                                if (FileUtil.getSDCardStatus() == FileUtil.SD_CARD_NOT_AVAILABLE
                                        || FileUtil.getSDCardStatus() == FileUtil.SD_CARD_SPACE_NOT_ENOUGH) {
                                    Toast.makeText(UpdateApkActivity.this, R.string.sdcard_disabled, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                DownloadManager.Request down = new DownloadManager.Request(Uri.parse(url));

                                // The download is allowed over mobile and Wi-Fi and shows a
                                // notification while it runs.
                                down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                                        | DownloadManager.Request.NETWORK_WIFI);
                                down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                                down.setVisibleInDownloadsUi(true);
                                // Naming the file by the current milliseconds gives each download
                                // a new file; for example, 123456789 becomes 123456789.apk inside
                                // the download directory.
                                CommonUtils.downloadPath = CommonUtils
                                        .getApkDownloadDir()
                                        + System.currentTimeMillis()
                                        + ".apk";
                                File saveFile = new File(
                                        CommonUtils.downloadPath);
                                down.setDestinationUri(Uri.fromFile(saveFile));

                                DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                                // enqueue returns the id at once, and the system service carries
                                // on the download after this activity finishes.
                                CommonUtils.downloadId = manager
                                        .enqueue(down);
                            }
                            finish();
                        }
                    }
                });
        // mode "3" is a forced update that cannot be cancelled
        if (intent != null && "3".equals(intent.getStringExtra(KEY_MODE))) {
            findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        } else {
            // Cancel only closes the prompt, without downloading.
            findViewById(R.id.btn_cancel).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
        }
    }
}
