/*
 * Keeps an in-memory copy of the logged-in account and passes login, login cancellation and logout
 * on to LoginLogic.
 */
package com.lenovo.vcs.magicshow.activity.helper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lenovo.vcs.magicshow.activity.helper.Interface.ThirdLoginCallback;
import com.lenovo.vcs.magicshow.logic.login.LoginLogic;
import com.lenovo.vcs.magicshow.model.AccountInfo;

public class MoreActivityDataHelper {

    private static final String TAG = "MoreActivityHelper";
	
	private AccountInfo mAccountInfo;
	
	/**
	 * The context argument is not used.
	 */
	public MoreActivityDataHelper(Context ctx){
	}
	
	/**
	 * Reads the account from LoginLogic and overwrites the cached copy, even with null, so
	 * getAccountFromMem then returns the same value.
	 */
	public AccountInfo getAccountFromDb() {
	    Log.d(TAG, "before get account");
		AccountInfo accountInfo = LoginLogic.getInstance().getAccount();
		setAccountForMem(accountInfo);

		Log.d(TAG,
		        "after get account:"
		                + (accountInfo == null ? null : accountInfo
		                        .toString()));
		return accountInfo;
	}
	
	public AccountInfo getAccountFromMem(){
		return mAccountInfo;
	}
	public void setAccountForMem(AccountInfo info){
		this.mAccountInfo = info;
	}
	public void doLogin(Activity activity, ThirdLoginCallback callback){
		LoginLogic.getInstance().authorizeDlg(activity, callback);
	}
	
	public void cancelLogin(){
		LoginLogic.getInstance().authorizeDlgDestroy();
	}
	
	/**
	 * Also drops the cached account, so getAccountFromMem returns null afterwards.
	 */
	public void doLogout(){
		LoginLogic.getInstance().logout();
		mAccountInfo = null;
	}
}
