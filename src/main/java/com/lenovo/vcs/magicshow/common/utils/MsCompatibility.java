package com.lenovo.vcs.magicshow.common.utils;

import android.annotation.SuppressLint;

/**
 * 此类主要用于特殊机型的适配
 */

@SuppressLint("DefaultLocale")
public class MsCompatibility {

	private final static String TAG = "Compatibility";

	/**
	 * 华为P7
	 * 
	 * @return is huawei p7-l09 or not
	 */
	public final static boolean isHuaweiP7(){
		final String model = android.os.Build.MODEL;
		// Case-insensitive substring match on the model name, so suffixed model names also match.
		if(model != null && model.toLowerCase().contains("huawei p7-l09")){
			Log.d(TAG, "HUAWEI P7-L09");
			return true;
		}
		return false;
	}
	

	/**
	 * 魅族MX3
	 * @return is meizu mx3 or not
	 */
	public final static boolean isMX3(){
		final String model = android.os.Build.MODEL;
		final String brand = android.os.Build.BRAND;
		// Needs both a brand containing meizu and a model containing m3; a null value for either
		// gives false.
		if(model != null && model.toLowerCase().contains("m3") 
				&& brand != null && brand.toLowerCase().contains("meizu") ){
			Log.d(TAG, "meizu mx3,model:" + model);
			return true;
		}
		return false;
	}
	
	/**
	 * 小米3
	 * @return is mi 3 or not
	 */
	public final static boolean isM3(){
		final String model = android.os.Build.MODEL;
		// Any model name containing "mi 3" matches, whatever the brand.
		if(model != null && model.toLowerCase().contains("mi 3")){
			Log.d(TAG, "mi 3c");
			return true;
		}
		return false;
	}

	/**
	 * 联想K920
	 * @return is lenovo k920 or not
	 */
	public final static boolean isLenovoK920(){
		final String model = android.os.Build.MODEL;
		if(model != null && model.toLowerCase().contains("k920")){
			Log.d(TAG, "lenovo k920");
			return true;
		}
		return false;
	}
}
