/*
 * Holds the static HTTP calls of the backend. Each public call builds an ordered map of form
 * fields, and postForm encodes them, sends them and sorts the outcome into three cases: code -1
 * throws NetworkErrorException, any other code but 200 gives null, and a body that does not parse
 * gives null. The logic modules pass the result to handleResponse, which maps null to 500. All
 * URLs are fixed when the class is initialized, from getEnv.
 */
package com.lenovo.vcs.weaver.enginesdk.c.http;

import android.accounts.NetworkErrorException;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.lenovo.vcs.apk.installer.c.http.MiscUtility;
import com.lenovo.vcs.apk.installer.c.http.WeaverHttpConnection;
import com.lenovo.vcs.apk.installer.c.http.WeaverHttpRequest;
import com.lenovo.vcs.apk.installer.c.http.model.ApkVersionJsonObject;
import com.lenovo.vcs.weaver.enginesdk.b.logic.randomcall.RandomCallConstants;
import com.lenovo.vcs.weaver.enginesdk.b.logic.user.json.UserLoginBy3rdPartyJsonObject;
import com.lenovo.vcs.weaver.enginesdk.common.Log;
import com.lenovo.vcs.weaver.enginesdk.net.http.AbstractJsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Static calls of the backend: each one POSTs a form through WeaverHttpConnection and parses the
 * JSON answer with Gson. No answer at all (I/O failure) throws NetworkErrorException; an answer
 * that is not HTTP 200 JSON gives null.
 */
public class WeaverBaseAPI {
    private static final String TAG = "WeaverBaseAPI";

    /**
     * Computed once at class initialization; with an empty environment the host is just "api"
     * followed by the domain.
     */
    private static final String SERVER_URL = "http://api" + getEnv() + ".appserver.example/1.0/";
    private static final String RANDOMCALL_URL = SERVER_URL + "randomcall/";
    private static final String USER_LOGIN_BY_3RD_PARTY_URL = SERVER_URL + "user/loginBy3rdParty";

    /**
     * Environment part of the server host names: "" for the online servers (api.*), ".test" or
     * ".dev" for the others.
     */
    public static String getEnv() {
        return "";
    }

    /**
     * data must be non-null; null when it holds no JSON.
     */
    public static <T> T bytesToJsonObject(byte[] data, Class<T> classOfT) {
        // postForm catches the JsonParseException that parsing may throw.
        return MiscUtility.bytesToJsonObject(data, classOfT);
    }

    /**
     * POSTs params (null values are left out) URL-encoded to url and parses the answer as
     * classOfT.
     */
    public static <T> T postForm(String url, Map<String, Object> params, Class<T> classOfT)
            throws NetworkErrorException {
        // sendHttp returns nothing; postForm reads the outcome from req afterwards.
        WeaverHttpRequest req = new WeaverHttpRequest();
        req.setUrl(url);
        req.setMethod("POST");
        req.setBody(encodeForm(params));
        WeaverHttpConnection.sendHttp(req);
        int code = req.getResponseCode();
        // Only -1 counts as no answer; every other code means the server replied.
        if (code == -1) {
            throw new NetworkErrorException("No answer from " + url);
        }
        if (code != 200) {
            // A non-200 code is logged and returned as null, which handleResponse turns into 500.
            Log.e(TAG, "POST " + url + " answered " + code);
            return null;
        }
        try {
            return bytesToJsonObject(req.getResponseData(), classOfT);
        } catch (JsonParseException e) {
            Log.e(TAG, "POST " + url + " answered no " + classOfT.getSimpleName() + ": " + e);
            return null;
        }
    }

    /**
     * Encodes name=value pairs in map order: {a=1, b=null, c="x y"} gives "a=1&c=x+y", because
     * null values are skipped and URLEncoder writes a space as +.
     */
    private static byte[] encodeForm(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                // The separator goes before every kept entry but the first, so a skipped null
                // never leaves a leading or doubled &.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Values of any type are sent as their String.valueOf text, so an int becomes its
                // decimal digits.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            return sb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    public static AbstractJsonObject randomCallRegister(String token, int expireTime) throws NetworkErrorException {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put(RandomCallConstants.LogicParam.TOKEN, token);
        params.put(RandomCallConstants.LogicParam.EXPIRE_TIME_IN_S, expireTime);
        // AbstractJsonObject carries only the status fields, which is all handleResponse checks
        // for these calls.
        return postForm(RANDOMCALL_URL + "register", params, AbstractJsonObject.class);
    }

    public static AbstractJsonObject randomCallUnregister(String token) throws NetworkErrorException {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put(RandomCallConstants.LogicParam.TOKEN, token);
        return postForm(RANDOMCALL_URL + "unregister", params, AbstractJsonObject.class);
    }

    /** The list, picture wall and messages answers are handed on whole, as the server sent them. */
    public static JsonObject randomCallList(String token, int start, int count) throws NetworkErrorException {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put(RandomCallConstants.LogicParam.TOKEN, token);
        params.put(RandomCallConstants.LogicParam.LIST_START, start);
        params.put(RandomCallConstants.LogicParam.LIST_COUNT, count);
        // Parsed as a plain JsonObject; handleResponse reads error_code from it directly.
        return postForm(RANDOMCALL_URL + "list", params, JsonObject.class);
    }

    public static JsonObject randomCallPicwallList(String token) throws NetworkErrorException {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put(RandomCallConstants.LogicParam.TOKEN, token);
        return postForm(RANDOMCALL_URL + "picwallList", params, JsonObject.class);
    }

    public static JsonObject randomCallMsg(String token, int count) throws NetworkErrorException {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put(RandomCallConstants.LogicParam.TOKEN, token);
        params.put(RandomCallConstants.LogicParam.LIST_COUNT, count);
        return postForm(RANDOMCALL_URL + "msg", params, JsonObject.class);
    }

    /**
     * The answer has the update server's version shape: tag is null when version is the latest.
     */
    public static ApkVersionJsonObject randomCallUpgrade(String version, String branch) throws NetworkErrorException {
        // A null version or branch is left out of the form.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put(RandomCallConstants.LogicParam.VERSION, version);
        params.put(RandomCallConstants.LogicParam.BRANCH, branch);
        return postForm(RANDOMCALL_URL + "upgrade", params, ApkVersionJsonObject.class);
    }

    public static UserLoginBy3rdPartyJsonObject userLoginBy3rdParty(String token, int tokenOrigin, String appKey,
            String appSecret) throws NetworkErrorException {
        // These names are the backend's form field names.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("token", token);
        params.put("token_origin", tokenOrigin);
        params.put("app_key", appKey);
        params.put("app_secret", appSecret);
        return postForm(USER_LOGIN_BY_3RD_PARTY_URL, params, UserLoginBy3rdPartyJsonObject.class);
    }
}
