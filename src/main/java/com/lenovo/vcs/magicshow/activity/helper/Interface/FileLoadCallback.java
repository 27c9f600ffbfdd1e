/*
 * Callback that receives the list of loaded file strings.
 */
package com.lenovo.vcs.magicshow.activity.helper.Interface;

import java.util.ArrayList;

public interface FileLoadCallback {
	public void onFileLoaded(ArrayList<String> files);
}
