/*
 * Third-party login callback: onLoginResponse gets a LOGIN_ constant, and onLoginClicked gets a
 * type.
 */
package com.lenovo.vcs.magicshow.activity.helper.Interface;

public interface ThirdLoginCallback {
	public static final int LOGIN_ONCANCEL = 0;
	public static final int LOGIN_ONERROR = 1;
	public static final int LOGIN_ONSUCCESS = 2;
	public static final int LOGIN_ONPRESS = 3;

	public void onLoginResponse(int response);
	public void onLoginClicked(int type);
}
