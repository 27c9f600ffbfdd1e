/*
 * Shows the "more" screen: the user's login state with name and avatar, a new-version badge, and
 * entries that open lessons, feedback, suggested apps and about pages. initView builds the layout,
 * creates the MoreActivityDataHelper, wires every click and then fills the user area from the
 * stored account. Login goes through the helper with this activity as the ThirdLoginCallback, so
 * the result comes back in onLoginResponse. Logout goes through a confirm dialog. Both paths end
 * in updateLoginSuccess or updateLogout, which flip the two buttons and keep the helper's
 * in-memory account in step with the screen.
 */
package com.lenovo.vcs.magicshow.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.activity.helper.CheckVersionHelper;
import com.lenovo.vcs.magicshow.activity.helper.Interface.ThirdLoginCallback;
import com.lenovo.vcs.magicshow.activity.helper.MoreActivityDataHelper;
import com.lenovo.vcs.magicshow.bi.WeaverRecorder;
import com.lenovo.vcs.magicshow.common.ImageLoadManager;
import com.lenovo.vcs.magicshow.common.utils.CommonUtils;
import com.lenovo.vcs.magicshow.dialog.SelectDialog;
import com.lenovo.vcs.magicshow.model.AccountInfo;

public class MoreActivity extends MoreBaseActivity implements
        ThirdLoginCallback {

    private static final String TAG = "MoreActivity";
    private ImageView mNewVersion;
    private TextView mUserName;
    private ImageView mUserPic;
    private Button mUserLoginBtn;
    private Button mUserLogoutBtn;
    private RelativeLayout mMagicLesson;
    private RelativeLayout mFeedback;
    private RelativeLayout mAppSuggest;
    private RelativeLayout mAbout;
    /**
     * Created at the start of initView, before any click handler or initUserInfo can use it.
     */
    private MoreActivityDataHelper mDataHelper;
    /**
     * Rebuilt on every logout click, so the dialog callbacks always dismiss the instance that is
     * currently showing.
     */
    private SelectDialog mLogoutConfirmDialog;

    @Override
    protected void initTitleBar() {
        super.setUpTitleBar(R.string.main_start_more, 0, 0);
    }

    @Override
    protected void initView() {
        this.setContentView(R.layout.activity_more);

        // Must exist before initUserInfo at the end of this method, which reads the account
        // through it.
        mDataHelper = new MoreActivityDataHelper(this);

        mNewVersion = (ImageView) findViewById(R.id.more_iv_new_version);

        mUserName = (TextView) findViewById(R.id.more_tv_user_name);
        mUserPic = (ImageView) findViewById(R.id.more_iv_user);

        WeaverRecorder.getInstance(this).recordAct("", "PHONE", "P0001",
                "E0009", "P0017", "", "", true);
        mUserLoginBtn = (Button) findViewById(R.id.more_btn_login);
        mUserLoginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WeaverRecorder.getInstance(MoreActivity.this).recordAct("",
                        "PHONE", "P0017", "E0010", "P0016", "", "", true);
                // With no connection the user only gets a toast and no login request is started.
                if (!CommonUtils.checkNetwork(MoreActivity.this)) {
                    Toast.makeText(
                            MoreActivity.this,
                            MoreActivity.this.getResources().getString(
                                    R.string.network_disconnected),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Passes this activity as the callback, so the helper reports back through
                    // onLoginResponse.
                    mDataHelper.doLogin(MoreActivity.this, MoreActivity.this);
                }
            }
        });

        mUserLogoutBtn = (Button) findViewById(R.id.more_btn_logout);
        mUserLogoutBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WeaverRecorder.getInstance(MoreActivity.this).recordAct("",
                        "PHONE", "P0017", "E0013", "P0017", "", "", true);
                // Logout is not done here; it waits for the OK button in the confirm dialog.
                onLogoutClicked(MoreActivity.this);
            }
        });

        mMagicLesson = (RelativeLayout) findViewById(R.id.more_magic_lesson);
        mMagicLesson.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WeaverRecorder.getInstance(MoreActivity.this).recordAct("",
                        "PHONE", "P0017", "E0038", "P0006", "", "", true);
                Intent intent = new Intent(MoreActivity.this,
                        MoreMagicLessonActivity.class);
                MoreActivity.this.startActivity(intent);
            }
        });

        mFeedback = (RelativeLayout) findViewById(R.id.more_feedback);
        mFeedback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WeaverRecorder.getInstance(MoreActivity.this).recordAct("",
                        "PHONE", "P0017", "E0035", "P0007", "", "", true);
                Intent intent = new Intent(MoreActivity.this,
                        FeedbackActivity.class);
                MoreActivity.this.startActivity(intent);
            }
        });

        mAppSuggest = (RelativeLayout) findViewById(R.id.more_app_suggest);
        mAppSuggest.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WeaverRecorder.getInstance(MoreActivity.this).recordAct("",
                        "PHONE", "P0017", "E0037", "P0008", "", "", true);

                try {
                    // Reads the channel from the app's manifest meta-data to decide whether the
                    // app list is offered at all.
                    ApplicationInfo info = getPackageManager()
                            .getApplicationInfo(getPackageName(),
                                    PackageManager.GET_META_DATA);
                    String msg = info.metaData.getString("lenovo:channel");    //get channel
                    if (!TextUtils.isEmpty(msg) && msg.equals("1-03-0009")) {    //this channel has no app list
                        Toast.makeText(MoreActivity.this, R.string.more_no_app, Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // If the package lookup fails, the exception is only logged and the app list
                    // still opens.
                    e.printStackTrace();
                }

                Intent intent = new Intent(MoreActivity.this,
                        MoreAppActivity.class);
                MoreActivity.this.startActivity(intent);
            }
        });

        mAbout = (RelativeLayout) findViewById(R.id.more_about);
        mAbout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WeaverRecorder.getInstance(MoreActivity.this).recordAct("",
                        "PHONE", "P0017", "E0036", "P0009", "", "", true);
                Intent intent = new Intent(MoreActivity.this,
                        MoreAboutActivity.class);
                MoreActivity.this.startActivity(intent);
            }
        });

        // 用户信息初始化（用户昵称及头像）
        initUserInfo();

        // 是否有新版本检测
        checkNewVersion();
    }

    /**
     * Treats the user as logged in only when a stored account exists and its token is non-empty;
     * an account row with an empty token shows the logged-out state.
     */
    private void initUserInfo() {
        AccountInfo accountInfo = mDataHelper.getAccountFromDb();
        if (accountInfo == null || TextUtils.isEmpty(accountInfo.getYouyueToken())) {
            updateLogout();
        } else {
            updateLoginSuccess(accountInfo);
        }
    }

    private void checkNewVersion() {
        if (CheckVersionHelper.isThereUpdate(this)) {
            mNewVersion.setVisibility(View.VISIBLE);
        } else {
            mNewVersion.setVisibility(View.GONE);
        }
    }

    /**
     * Null accounts are ignored, leaving the current view unchanged. Otherwise it shows the logout
     * button and the name, falling back to the default name string when the name is empty. It also
     * hands the account to the helper so its memory copy matches what is displayed.
     */
    private void updateLoginSuccess(AccountInfo accountInfo) {
        if (accountInfo != null) {
            mUserLoginBtn.setVisibility(View.GONE);
            mUserLogoutBtn.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(accountInfo.getName())) {
                mUserName.setText(getResources().getString(
                        R.string.more_user_default_name));
            } else {
                mUserName.setText(accountInfo.getName());
            }
            mDataHelper.setAccountForMem(accountInfo);

            updateUserPic(accountInfo.getHeadPic());
        }
    }

    /**
     * Only values starting with "http" are fetched, which covers https too. A relative path, an
     * empty value or a null value shows the bundled default logo instead.
     */
    private void updateUserPic(String picUrl) {
        if (TextUtils.isEmpty(picUrl) || !picUrl.startsWith("http")) {
            mUserPic.setImageDrawable(getResources().getDrawable(R.drawable.more_user_default_logo));
        } else {
            ImageLoadManager.getInstance().setDrawableByUrl(picUrl, mUserPic,
                    null, 1);
        }
    }

    /**
     * Shows a confirm dialog. OK dismisses it, asks the helper to log out and then resets the
     * screen. Cancel only dismisses it.
     */
    private void onLogoutClicked(Activity ctx) {
        mLogoutConfirmDialog = new SelectDialog(ctx);
        mLogoutConfirmDialog.build(ctx.getResources().getString(
                        R.string.more_logout_confirm_dialog_title),
                ctx.getResources().getString(
                        R.string.more_logout_confirm_dialog_ok),
                ctx.getResources().getString(
                        R.string.more_logout_confirm_dialog_cancel),
                new SelectDialog.OnDialogClick() {

                    @Override
                    public void OnOkClicked() {
                        mLogoutConfirmDialog.dismiss();
                        // 退出登录
                        mDataHelper.doLogout();
                        updateLogout();
                    }

                    @Override
                    public void OnCancelClicked() {
                        mLogoutConfirmDialog.dismiss();
                    }

                });
        mLogoutConfirmDialog.show();
    }

    /**
     * The null check skips the reset when initView has not yet looked up the views. In that case
     * nothing is cleared, including the helper's memory account.
     */
    private void updateLogout() {
        if (mUserLoginBtn != null) {
            mUserLoginBtn.setVisibility(View.VISIBLE);
            mUserLogoutBtn.setVisibility(View.GONE);
            mUserPic.setImageDrawable(getResources().getDrawable(R.drawable.more_user_default_logo));
            mUserName.setText(null);
            mDataHelper.setAccountForMem(null);
        }
    }

    /**
     * Left empty: the login platform choice needs no handling on this screen.
     */
    @Override
    public void onLoginClicked(final int plat) {
    }

    /**
     * May be called off the UI thread. The stored account is read here, and the view changes are
     * posted with runOnUiThread.
     */
    @Override
    public void onLoginResponse(final int status) {
        Log.i(TAG, "onLoginResponse, status:" + status);
        AccountInfo account = null;
        // On success the account is taken from the database rather than passed in, so it reflects
        // what the helper stored after login.
        if (status == LOGIN_ONSUCCESS) {
            account = mDataHelper.getAccountFromDb(); // 从数据库里获取
            Log.e(TAG, "name:" + account.getName() + ", nickname:"
                    + account.getNickName() + ", pic:"
                    + account.getHeadPic());
        }
        final AccountInfo finalAccount = account;
        MoreActivity.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Statuses other than success and error leave the screen as it is.
                if (status == LOGIN_ONSUCCESS) {
                    updateLoginSuccess(finalAccount);
                } else if (status == LOGIN_ONERROR) {
                    updateLogout();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.i(TAG, "onBackPressed");
        // Cancels a login still in progress after leaving the screen, so no late result has to be
        // handled.
        mDataHelper.cancelLogin();
    }
}
