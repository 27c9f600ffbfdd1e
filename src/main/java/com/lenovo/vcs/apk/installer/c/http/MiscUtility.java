/*
 * Converts a string map into a key=value&key=value body and turns UTF-8 JSON bytes into objects
 * with Gson.
 */
package com.lenovo.vcs.apk.installer.c.http;

import android.util.Log;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;

public class MiscUtility {
	private static String TAG = "utility";

	public static byte[] hashmapToParamStringByte(
			HashMap<String, String> params) {
		byte[] retByte = null;
		String sendStr = hashmapToParamString(params);
		// A null or empty map yields null here, and that null is returned unchanged.
		if (sendStr != null) {
			try {
				retByte = sendStr.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG,"",e);
			}
		}
		return retByte;
	}

	/**
	 * Keys and values are joined without URL encoding, in HashMap iteration order; for {a=1, b=2}
	 * the result is "a=1&b=2" or "b=2&a=1".
	 */
	public static String hashmapToParamString(HashMap<String, String> params) {
		String retStr = null;
		if (null != params && params.size() != 0) {
			StringBuilder sBuilder = new StringBuilder();
			Iterator<String> ite = params.keySet().iterator();
			String key;
			boolean first = true;
			while (ite.hasNext()) {
				if (!first) {
					sBuilder.append("&");
				} else {
					first = false;
				}
				key = ite.next();
				sBuilder.append(key);
				sBuilder.append("=");
				sBuilder.append(params.get(key));
			}
			retStr = sBuilder.toString();
		}
		return retStr;
	}

	public static <T> T bytesToJsonObject(byte[] data, Class<T> classOfT) {
		T ret = null;
		try {
			Gson gson = new Gson();
			// Only encoding errors are caught; malformed JSON throws out of Gson to the caller.
			ret = gson.fromJson(new String(data, "UTF-8"), classOfT);
		} catch (UnsupportedEncodingException e) {
		}
		return ret;
	}

}
