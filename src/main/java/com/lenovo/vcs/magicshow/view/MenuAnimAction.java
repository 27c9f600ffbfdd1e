package com.lenovo.vcs.magicshow.view;

/**
 * 菜单播放动画回调接口
 * 
 */
public interface MenuAnimAction {

	/**
	 * 打开菜单动画开始播放
	 */
	public void onOpenStart();

	/**
	 * 打开菜单动画播放完毕
	 */
	public void onOpenFinish();

	/**
	 * 关闭菜单动画开始播放
	 */
	public void onCloseStart();

	/**
	 * 关闭菜单动画播放完毕
	 */
	public void onCloseFinish();
}
