/*
 * Listener told when a shake animation starts and when it finishes.
 */
package com.lenovo.vcs.magicshow.activity.helper.Interface;

public interface ShakeAnimAction {

	public void onStart();
	public void onFinish();
}
