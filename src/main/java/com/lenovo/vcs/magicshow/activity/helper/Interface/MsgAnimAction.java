/*
 * Listener with hooks for the start and end of showing and hiding.
 */
package com.lenovo.vcs.magicshow.activity.helper.Interface;

public interface MsgAnimAction {
	void onShowStart();
	void onShowFinish();
	void onHideStart();
	void onHideFinish();
}
