/*
 * Plain holder that goes into WeaverHttpConnection.sendHttp and is filled in by it. The caller
 * sets url, method and body first, then reads the response fields after the call returns.
 */
package com.lenovo.vcs.apk.installer.c.http;

/**
 * One HTTP exchange for WeaverHttpConnection.sendHttp: url, method and optional body in; status
 * code and body out. The code is -1 until an answer arrives (and stays -1 when none does).
 */
public class WeaverHttpRequest {
	private String mUrl = null;
	/**
	 * Defaults to GET; a method set to null also goes out as GET because sendHttp substitutes it.
	 */
	private String mMethod = "GET";
	private byte[] mBody = null;
	private int mResponseCode = -1;
	private byte[] mResponseData = null;

	public WeaverHttpRequest() {
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getMethod() {
		return mMethod;
	}

	public void setMethod(String method) {
		mMethod = method;
	}

	public byte[] getBody() {
		return mBody;
	}

	/**
	 * The body is sent as application/x-www-form-urlencoded; null sends none.
	 */
	public void setBody(byte[] body) {
		mBody = body;
	}

	public int getResponseCode() {
		return mResponseCode;
	}

	/**
	 * Never null once an answer has arrived (empty when the answer had no body).
	 */
	public byte[] getResponseData() {
		return mResponseData;
	}

	/**
	 * Package-private so only sendHttp in this package writes the result; it replaces code and
	 * data together.
	 */
	void setResponse(int code, byte[] data) {
		mResponseCode = code;
		mResponseData = data;
	}
}
