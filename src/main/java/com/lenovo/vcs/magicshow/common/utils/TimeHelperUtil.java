/*
 * Formats a millisecond timestamp as a 14-digit string from year down to second, in the default
 * time zone, and logs both the call and the result.
 */
package com.lenovo.vcs.magicshow.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeHelperUtil {
	private static final String TAG = "preview" + TimeHelperUtil.class.getSimpleName();
	
	public static String getCurrentTime(long mTime){
		
		
		
	    android.util.Log.d(TAG, "-----getCurrentTime----");
	    
	    Date dt = new Date(mTime);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String tempTime = sdf.format(dt);
		
		android.util.Log.d(TAG, "tempTime: " + tempTime);
		
 		return tempTime;
	}
}
