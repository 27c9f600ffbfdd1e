/*
 * Keeps the signed-in account in one shared instance. The account is held in an AccountInfo in
 * memory and mirrored into the default SharedPreferences. The constructor reloads it from those
 * preferences, and every setter writes both copies. Most getters first ask ThirdLoginHelper
 * whether the stored user source is still valid, and log out if it is not. Logging out ends the
 * third-party session and then clears both copies. authorizeDlg and authorizeDlgDestroy pass
 * straight through to the helper.
 */
package com.lenovo.vcs.magicshow.logic.login;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lenovo.vcs.magicshow.MagicShowApplication;
import com.lenovo.vcs.magicshow.activity.helper.Interface.ThirdLoginCallback;
import com.lenovo.vcs.magicshow.model.AccountInfo;
import com.lenovo.vcs.magicshow.thirdLib.ThirdLoginHelper;

public class LoginLogic {
    /**
     * In-memory copy of the stored account; getters read from here, not from the preferences.
     */
    private AccountInfo mAccInfo = null;
    /**
     * Lazily created by getInstance; there is no other way to build the class.
     */
    private static LoginLogic mLoginLogic = null;
    private ThirdLoginHelper mThirdLoginHelper;

    public static final String PREFS_THIRD_TOKEN = "ThirdToken";
    public static final String PREFS_THIRD_UID = "ThirdUid";
    public static final String PREFS_USER_SOURCE = "UserSource";
    public static final String PREFS_YOUYUE_TOKEN = "YouyueToken";
    public static final String PREFS_YOUYUE_ID = "YouyueId";
    public static final String PREFS_YOUYUE_NAME = "YouyueName";
    public static final String PREFS_YOUYUE_NICKNAME = "YouyueNickname";
    public static final String PREFS_YOUYUE_HEADPIC = "YouyueHeadPic";

    private SharedPreferences mPrefs;
    /**
     * One editor is created in the constructor and shared by every writer; each writer ends with
     * apply, so the preferences see its keys in one batch.
     */
    private SharedPreferences.Editor editer;

    private LoginLogic() {
        // mAccInfo must exist before LoadAccInfoFromPrefs runs, because loading fills its fields
        // in place.
        mAccInfo = new AccountInfo();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(
                MagicShowApplication.getAppContext());
        editer = mPrefs.edit();
        mThirdLoginHelper = new ThirdLoginHelper(
                MagicShowApplication.getAppContext());
        // load the account info from prefs xml
        LoadAccInfoFromPrefs();
    }

    /**
     * Synchronized so that two first callers cannot build two instances; the first call also reads
     * every account key from the preferences.
     */
    public static synchronized LoginLogic getInstance() {
        if (mLoginLogic == null) {
            mLoginLogic = new LoginLogic();
        }
        return mLoginLogic;
    }

    /**
     * If the helper rejects the user source, logout empties mAccInfo in place, so the caller still
     * gets this same object but with cleared fields.
     */
    public AccountInfo getAccount() {
        if (!mThirdLoginHelper.isValid(mAccInfo.getUserSource())) {
            logout(); // logout.
        }
        return mAccInfo;
    }

    public void cleanAccountInfo() {
        mAccInfo.cleanInfo();

        // On Android, putString with null removes the key. Writing -1 for the source matches the
        // default used when loading, so a cleared store and a never-written store read back the
        // same.
        editer.putString(PREFS_THIRD_TOKEN, null);
        editer.putString(PREFS_THIRD_UID, null);
        editer.putInt(PREFS_USER_SOURCE, -1);
        editer.putString(PREFS_YOUYUE_TOKEN, null);
        editer.putString(PREFS_YOUYUE_ID, null);
        editer.putString(PREFS_YOUYUE_NAME, null);
        editer.putString(PREFS_YOUYUE_NICKNAME, null);
        editer.putString(PREFS_YOUYUE_HEADPIC, null);

        editer.apply();
    }

    /**
     * All three third-party keys are written under a single apply, so they are stored together.
     */
    public void setThirdToken(String thirdToken, String thirdUid, int type) {
        mAccInfo.setThirdToken(thirdToken);
        mAccInfo.setThirdUid(thirdUid);
        mAccInfo.setUserSource(type);

        editer.putString(PREFS_THIRD_TOKEN, thirdToken);
        editer.putString(PREFS_THIRD_UID, thirdUid);
        editer.putInt(PREFS_USER_SOURCE, type);

        editer.apply();
    }

    public void setYouyueToken(String token) {
        mAccInfo.setYouyueToken(token);

        editer.putString(PREFS_YOUYUE_TOKEN, token);
        editer.apply();
    }

    public void setYouyueName(String name) {
        mAccInfo.setName(name);

        editer.putString(PREFS_YOUYUE_NAME, name);
        editer.apply();
    }

    public void setYouyueNickname(String nickname) {
        mAccInfo.setNickName(nickname);

        editer.putString(PREFS_YOUYUE_NICKNAME, nickname);
        editer.apply();
    }

    public void setYouyueHeadPic(String headPic) {
        mAccInfo.setHeadPic(headPic);

        editer.putString(PREFS_YOUYUE_HEADPIC, headPic);
        editer.apply();
    }

    /**
     * Same check as getAccount: an invalid source clears everything first, so the value returned
     * is the cleared one.
     */
    public String getYouyueToken() {
        if (!mThirdLoginHelper.isValid(mAccInfo.getUserSource())) {
            logout(); // logout.
        }
        return mAccInfo.getYouyueToken();
    }

    public void setYouyueId(String uid) {
        mAccInfo.setYouyueId(uid);

        editer.putString(PREFS_YOUYUE_ID, uid);
        editer.apply();
    }

    public String getYouyueId() {
        if (!mThirdLoginHelper.isValid(mAccInfo.getUserSource())) {
            logout(); // logout.
        }
        return mAccInfo.getYouyueId();
    }

    public String getThirdToken() {
        if (!mThirdLoginHelper.isValid(mAccInfo.getUserSource())) {
            logout(); // logout.
        }
        return mAccInfo.getThirdToken();
    }

    public String getThirdUid() {
        if (!mThirdLoginHelper.isValid(mAccInfo.getUserSource())) {
            logout(); // logout.
        }
        return mAccInfo.getThirdUid();
    }

    /**
     * Unlike the other getters, this one does no validity check, so reading the source never
     * triggers a logout.
     */
    public int getUserSource() {
        return mAccInfo.getUserSource();
    }

    /**
     * Called only from the constructor. A missing key yields null for strings and -1 for the user
     * source.
     */
    private void LoadAccInfoFromPrefs() {

        mAccInfo.setThirdToken(mPrefs.getString(PREFS_THIRD_TOKEN, null));

        mAccInfo.setThirdUid(mPrefs.getString(PREFS_THIRD_UID, null));

        mAccInfo.setUserSource(mPrefs.getInt(PREFS_USER_SOURCE, -1));

        mAccInfo.setYouyueToken(mPrefs.getString(PREFS_YOUYUE_TOKEN, null));

        mAccInfo.setYouyueId(mPrefs.getString(PREFS_YOUYUE_ID, null));

        mAccInfo.setName(mPrefs.getString(PREFS_YOUYUE_NAME, null));

        mAccInfo.setNickName(mPrefs.getString(PREFS_YOUYUE_NICKNAME, null));

        mAccInfo.setHeadPic(mPrefs.getString(PREFS_YOUYUE_HEADPIC, null));
    }

    public void authorizeDlg(Activity context, ThirdLoginCallback callback) {
        mThirdLoginHelper.authorizeDlg(context, callback);
    }

    public void authorizeDlgDestroy() {
        mThirdLoginHelper.authorizeDlgDestroy(false);
    }

    /**
     * The helper's logout runs before the local data is cleared.
     */
    public void logout() {
        mThirdLoginHelper.thirdLogout();

        cleanAccountInfo();

    }
}
