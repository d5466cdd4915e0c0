package com.mivaren.context;

import org.json.JSONObject;

/**
 * The personal info of one identity, as GetPersonalInfo returns it to a holder of one of its
 * private keys. Missing fields read as "".
 */
public class IdentityPersonal extends CkBase {

    public IdentityPersonal(JSONObject json) {
        super(json);
    }

    public int Id() {
        return jsonObj.optInt("id");
    }

    public String FirstName() {
        return optString(jsonObj, "firstName", "");
    }

    public String LastName() {
        return optString(jsonObj, "lastName", "");
    }

    public String Title() {
        return optString(jsonObj, "title", "");
    }

    public String Username() {
        return optString(jsonObj, "username", "");
    }
}
