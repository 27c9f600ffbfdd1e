/*
 * Serves the "user" host. The constructor registers with WeaverService, so constructing the module
 * is all it takes to receive requests. doHandleRequest branches on the URI path; the login branch
 * reads four parameters, posts them through WeaverBaseAPI and lets handleResponse set 500, 600 or
 * 200 from the parsed answer.
 */
package com.lenovo.vcs.weaver.enginesdk.b.logic.user;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.lenovo.vcs.weaver.enginesdk.a.api.WeaverService;
import com.lenovo.vcs.weaver.enginesdk.a.model.WeaverRequest;
import com.lenovo.vcs.weaver.enginesdk.b.logic.WeaverAbstractLogic;
import com.lenovo.vcs.weaver.enginesdk.c.http.WeaverBaseAPI;
import com.lenovo.vcs.weaver.enginesdk.common.Log;
import com.lenovo.vcs.weaver.enginesdk.common.StringUtility;

import java.net.URI;

/**
 * Serves the "user" host. Only the third-party login is handled; a NetworkErrorException becomes
 * response 700 with a null body, and any other path gets no response.
 */
public class UserLogic extends WeaverAbstractLogic {

    private static final String PATH_3RD_PARTY_LOGIN = "/3rd_party_login";

    /**
     * A bare host URI; registration uses only its host, "user".
     */
    private URI mUserLogicUri = StringUtility.generateUri("weaver", "user", null);

    public UserLogic(Context context) {
        super(context);

        Log.e(getClass(), "UserLogic init~");

        // Registering here publishes this module to the worker threads as soon as it is
        // constructed.
        WeaverService.getInstance().registerLogicHandler(mUserLogicUri, this);
    }

    @Override
    public void doHandleRequest(WeaverRequest request) {
        Log.e(getClass(), "UserLogic handle request:" + request.toString());
        // The path is compared as a literal, so a request built with generateUri("weaver", "user",
        // "/3rd_party_login") matches.
        String path = request.getURI().getPath();
        if (PATH_3RD_PARTY_LOGIN.equals(path)) {
            loginBy3rdParty(request);
        } else {
            // Such a request gets no response, so its listener sees code -1.
            Log.e(getClass(), "UserLogic request abandoned:" + request.toString());
        }
    }

    private void loginBy3rdParty(WeaverRequest request) {
        // Keys and types as WeaverAPI.userLoginBy3rdParty adds them.
        String token = (String) request.getParameter("token");
        // Unboxing throws a NullPointerException if token_origin is missing, or a
        // ClassCastException if it is not an Integer; WeaverService logs either, and the listener
        // sees code -1.
        int tokenOrigin = (Integer) request.getParameter("token_origin");
        String appKey = (String) request.getParameter("app_key");
        String appSecret = (String) request.getParameter("app_secret");
        try {
            handleResponse(request, WeaverBaseAPI.userLoginBy3rdParty(token, tokenOrigin, appKey, appSecret));
        } catch (NetworkErrorException e) {
            request.setResponse(700, null);
        }
    }
}
