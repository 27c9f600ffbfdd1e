/*
 * Base class of the logic modules. A subclass registers with WeaverService in its constructor and
 * implements doHandleRequest, which runs on the service's worker threads. handleResponse turns a
 * parsed server answer into a response code and body on the request.
 */
package com.lenovo.vcs.weaver.enginesdk.b.logic;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lenovo.vcs.weaver.enginesdk.a.model.WeaverRequest;
import com.lenovo.vcs.weaver.enginesdk.net.http.AbstractJsonObject;

/**
 * Base of the logic modules. A module registers itself with WeaverService for its host and
 * handles the requests of that host on a worker thread of the service.
 */
public abstract class WeaverAbstractLogic {
    /** No answer could be read from the server. */
    private static final int RESPONSE_NO_ANSWER = 500;
    /** The server answered with an error_code other than "0". */
    private static final int RESPONSE_SERVER_ERROR = 600;

    /**
     * Modules are built with the application context; each keeps what it needs of it.
     */
    public WeaverAbstractLogic(Context context) {
    }

    /**
     * Runs on a worker thread; a RuntimeException thrown here is logged by WeaverService, and a
     * request left without a response keeps code -1.
     */
    public abstract void doHandleRequest(WeaverRequest request);

    /**
     * Sets the response of a request from the parsed answer: null gives 500 with no body; a JSON
     * answer (an AbstractJsonObject or a whole JsonObject) whose error_code is not "0" gives 600
     * and keeps the answer (for error_info); anything else gives 200. So a 200 response always has
     * a body.
     */
    protected void handleResponse(WeaverRequest request, Object json) {
        if (json == null) {
            request.setResponse(RESPONSE_NO_ANSWER, null);
        } else if (json instanceof AbstractJsonObject
                && !"0".equals(((AbstractJsonObject) json).getError_code())
                || json instanceof JsonObject && !"0".equals(errorCode((JsonObject) json))) {
            request.setResponse(RESPONSE_SERVER_ERROR, json);
        } else {
            request.setResponse(200, json);
        }
    }

    private static String errorCode(JsonObject json) {
        JsonElement code = json.get("error_code");
        // A numeric 0 reads as "0" through getAsString; an object, an array or a JSON null gives
        // null, which never equals "0".
        return code != null && code.isJsonPrimitive() ? code.getAsString() : null;
    }
}
