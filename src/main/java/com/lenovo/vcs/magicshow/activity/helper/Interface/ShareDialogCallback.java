/*
 * Callback that receives the chosen share target, or SHARE_ONCANCEL when cancelled.
 */
package com.lenovo.vcs.magicshow.activity.helper.Interface;

public interface ShareDialogCallback {
	int SHARE_ONCANCEL = 0;
	int SHARE_WXMOMENT = 1;
	int SHARE_WEIBO = 2;
	int SHARE_QZONE = 3;
	
	void onShareDialogResponse(int type);
}
