package com.mivaren.context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An identity of a fleet: a person (IdentityHuman) or a vehicle (IdentityVehicle). Its personal
 * info is read with GetPersonalInfo, which asks for one of the identity's private keys.
 */
public class Identity extends CkBase {

    public Identity(String json) {
        super(json);
    }

    public Identity(JSONObject json) {
        super(json);
    }

    /** 0 when "id" is absent. */
    public int Id() {
        return jsonObj.optInt("id");
    }

    /** The keys that let the holder read this identity's personal info; empty when absent. */
    public ArrayList<String> PrivateKeys() {
        ArrayList<String> keys = new ArrayList<>();
        JSONArray arr = jsonObj.optJSONArray("privateKeys");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            keys.add(arr.optString(i));
        }
        return keys;
    }

    /**
     * The objects of array `key`, each unwrapped from `wrapKey` when that is not null, as the job's
     * lists are ("files" elements wrap the attachment under "file").
     */
    protected ArrayList<JSONObject> Objects(String key, String wrapKey) {
        ArrayList<JSONObject> list = new ArrayList<>();
        JSONArray arr = jsonObj.optJSONArray(key);
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o != null && wrapKey != null) {
                o = o.optJSONObject(wrapKey);
            }
            if (o != null) {
                list.add(o);
            }
        }
        return list;
    }
}
