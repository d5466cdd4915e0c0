/*
 * Wraps one client configuration entry; getId gives its "id" text, or an empty string when the key
 * is absent.
 */
package com.mivaren.context;

public class ClientConfigEntry extends CkBase {
    @Override
    public String toString() {
        return "ClientConfigEntry{ " + ToJsonStr() + " }";
    }

    public ClientConfigEntry(String json) {
        super(json);
    }

    public String getId() {
        return jsonObj.optString("id", "");
    }
}
