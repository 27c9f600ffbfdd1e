/*
 * Callback that reports a clicked item by its position index alone.
 */
package com.lenovo.vcs.magicshow.common.utils;

public interface MyOnItemClickListener{
	void onItemClick(int position);
}
