/*
 * Gson fills the private fields by reflection, with default settings from JSON keys named like the
 * fields; the status fields come from the base class.
 */
package com.lenovo.vcs.weaver.enginesdk.b.logic.user.json;

import com.lenovo.vcs.weaver.enginesdk.net.http.AbstractJsonObject;

/**
 * Answer of a login with a third-party token: the token and user id of the account the server
 * keeps for that third-party token and origin.
 */
public class UserLoginBy3rdPartyJsonObject extends AbstractJsonObject {
    private String token;
    private String userId;

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
