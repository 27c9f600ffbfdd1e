/*
 * Shows the about screen with the current version and a check-update row. A tap on the row records
 * an event and, if the network is up, shows the progress bar and starts an update check. The
 * listener computes the result and the new-version flag, then posts CheckUpdateFinishRunnable to
 * the UI thread. That runnable hides the progress bar, sets the new-version dot and toasts by
 * result code.
 */
package com.lenovo.vcs.magicshow.activity;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.activity.helper.CheckVersionHelper;
import com.lenovo.vcs.magicshow.bi.WeaverRecorder;
import com.lenovo.vcs.magicshow.common.utils.CommonUtils;
import com.lenovo.vcs.weaver.enginesdk.a.interfaces.WeaverRequestListener;
import com.lenovo.vcs.weaver.enginesdk.a.model.WeaverRequest;

public class MoreAboutActivity extends MoreBaseActivity {
    private static final String TAG = "MoreAboutActivity";
    private RelativeLayout checkVersionView;
    private ImageView newVersionPoint;
    private ProgressBar progressbar;

    @Override
    protected void initTitleBar() {
        super.setUpTitleBar(0, R.string.more_titlebar_name_about, 0);
    }

    @Override
    protected void initView() {
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        setContentView(R.layout.activity_more_about);
        initAboutView();
        checkVersionView = (RelativeLayout) findViewById(R.id.more_about_checkupdate_layout);
        checkVersionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WeaverRecorder.getInstance(MoreAboutActivity.this).recordAct("",
                        "PHONE", "P0009", "E0016", "P0009", "", "", true);
                if (!CommonUtils.checkNetwork(MoreAboutActivity.this)) {
                    showHint(getResources().getString(R.string.network_disconnected));
                } else {
                    checkUpdate();
                }
            }
        });

        progressbar = (ProgressBar) findViewById(R.id.more_about_checkupdate_progressbar);
        newVersionPoint = (ImageView) findViewById(R.id.more_about_new_version_point);
        // The dot is shown at open time from the stored update state, before any check runs on
        // this screen.
        if (CheckVersionHelper.isThereUpdate(this)) {
            newVersionPoint.setVisibility(View.VISIBLE);
        }
    }

    public void initAboutView() {
        try {
            // Any failure while building the "name Vversion" label is caught and logged, and the
            // text view is left as it was.
            TextView mTextView = (TextView) findViewById(R.id.more_about_version);
            mTextView.setText(getResources().getString(R.string.app_name)
                    + " V" + CommonUtils.getCurrVersion());
        } catch (Exception e) {
            Log.d(TAG, "set version fail", e);
        }
    }

    private void checkUpdate() {
        progressbar.setVisibility(View.VISIBLE);
        CommonUtils.checkUpdate(new WeaverRequestListener() {
            @Override
            public void onRequestFinished(WeaverRequest req) {
                WeaverRecorder.getInstance(MoreAboutActivity.this).recordAct("",
                        "PHONE", "P0009", "E0015", "P0009", "", "", true);
                // The true flag distinguishes this user-triggered check from the launch-time one.
                // The returned code decides which toast the runnable shows.
                int ret = CommonUtils.doUpdate(MoreAboutActivity.this, req, true);
                boolean newversion = false;
                if (CheckVersionHelper.isThereUpdate(MoreAboutActivity.this)) {
                    newversion = true;
                }

                // The view changes are posted to the UI thread because this listener is not
                // guaranteed to run there.
                runOnUiThread(new CheckUpdateFinishRunnable(newversion, ret));
            }
        });
    }

    public void closeLoadingDialog() {
        progressbar.setVisibility(View.INVISIBLE);
    }

    /**
     * Only a false argument changes anything: the check row stops being focusable.
     */
    public void notifyVersionResult(boolean is_updated) {
        if (!is_updated) {
            checkVersionView.setFocusable(false);
        }
    }

    /**
     * Carries the check outcome captured in the listener to the UI thread. Both fields are fixed
     * at construction.
     */
    private class CheckUpdateFinishRunnable implements Runnable {
        private boolean mIsNew = false;
        private int mCheckResult = 0;

        public CheckUpdateFinishRunnable(boolean isnew, int checkret) {
            mIsNew = isnew;
            mCheckResult = checkret;
        }

        @Override
        public void run() {
            closeLoadingDialog();
            if (mIsNew) {
                newVersionPoint.setVisibility(View.VISIBLE);
            } else {
                newVersionPoint.setVisibility(View.GONE);
            }
            // "Already latest" also stores "-1" as the old version. A failed check only toasts,
            // and any other code shows nothing here.
            if (mCheckResult == CommonUtils.UPDATE_LATEST) {
                Toast.makeText(MoreAboutActivity.this,
                        getString(R.string.more_checkupdate_no), Toast.LENGTH_SHORT)
                        .show();
                CheckVersionHelper.saveOldVersion(MoreAboutActivity.this, "-1");
            } else if (mCheckResult == CommonUtils.UPDATE_CHECK_FAILED) {
                Toast.makeText(MoreAboutActivity.this,
                        getResources()
                                .getString(R.string.more_checkupdate_fail),
                        Toast.LENGTH_SHORT).show();

            }
        }

    };

    public void showHint(String hint) {
        // Uses the application context, so the toast does not depend on this activity's window.
        Toast.makeText(getApplicationContext(), hint, Toast.LENGTH_SHORT).show();
    }

}
