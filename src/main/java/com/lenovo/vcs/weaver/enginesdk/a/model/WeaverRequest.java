/*
 * Carries one request from the caller to a logic module and back: a URI, an optional listener,
 * named parameters and a response. Parameters are added on the caller's thread and read on a
 * service worker thread, so every access to the map locks on the map. The module writes the
 * response once and the listener reads it on the same worker thread, or on other threads through
 * the volatile fields.
 */
package com.lenovo.vcs.weaver.enginesdk.a.model;

import com.lenovo.vcs.weaver.enginesdk.a.interfaces.WeaverRequestListener;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request to a logic module: weaver://host/path plus named parameters of any type (null
 * allowed). The module sets the response on a worker thread and the listener reads it, so the
 * response fields are volatile. The code stays non-200 (-1) until a module sets one.
 */
public class WeaverRequest {
    private static final int NO_RESPONSE = -1;

    private final URI mUri;
    private final WeaverRequestListener mListener;
    /**
     * Insertion-ordered, so toString lists names in the order they were added; adding a key again
     * replaces its value in place.
     */
    private final Map<String, Object> mParameters = new LinkedHashMap<String, Object>();
    private volatile int mResponseCode = NO_RESPONSE;
    private volatile Object mResponse = null;

    public WeaverRequest(URI uri, WeaverRequestListener listener) {
        mUri = uri;
        mListener = listener;
    }

    public URI getURI() {
        return mUri;
    }

    public WeaverRequestListener getListener() {
        return mListener;
    }

    public void addParameter(String key, Object value) {
        synchronized (mParameters) {
            mParameters.put(key, value);
        }
    }

    /**
     * The value as it was added, or null if the key was never added.
     */
    public Object getParameter(String key) {
        synchronized (mParameters) {
            // A missing key and a key added with a null value both return null.
            return mParameters.get(key);
        }
    }

    public void setResponse(int code, Object response) {
        // The body is written before the code: a reader that sees the new volatile code also sees
        // the body written before it, so readers should check the code first.
        mResponse = response;
        mResponseCode = code;
    }

    public Object getResponse() {
        return mResponse;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    /**
     * Lists the parameter names only: values may be secrets, dialogs or contexts.
     */
    @Override
    public String toString() {
        synchronized (mParameters) {
            // The response body is left out as well.
            return "WeaverRequest{uri=" + mUri + ", params=" + mParameters.keySet()
                    + ", code=" + mResponseCode + "}";
        }
    }
}
