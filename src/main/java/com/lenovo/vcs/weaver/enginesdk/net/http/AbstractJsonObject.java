/*
 * Gson target for the status fields every answer carries; subclasses add their own fields.
 * handleResponse compares getError_code with "0". The underscore names match the JSON keys
 * directly under Gson's default naming.
 */
package com.lenovo.vcs.weaver.enginesdk.net.http;

/**
 * Base of the JSON answers of the backend. Every answer carries error_code ("0" on success) and,
 * on failure, error_info. Not abstract: Gson instantiates it for answers that carry nothing else.
 */
public class AbstractJsonObject {
    private String error_code;
    private String error_info;

    public String getError_code() {
        return error_code;
    }

    public String getError_info() {
        return error_info;
    }
}
