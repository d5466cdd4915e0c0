package com.mivaren.context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Job history for a change of customer or assignee: the identity before and after, with the
 * private keys that read each one's personal info.
 */
public class JobLogIdentityHuman extends JobLog {

    public JobLogIdentityHuman(String jsonString) {
        super(jsonString);
    }

    public JobLogIdentityHuman(JSONObject jsonObj) {
        super(jsonObj);
    }

    public int AfterId() {
        return ValueAfter().jsonObj.optInt("id");
    }

    public int BeforeId() {
        return ValueBefore().jsonObj.optInt("id");
    }

    public ArrayList<String> AfterPrivateKeys() {
        return Keys(ValueAfter().jsonObj);
    }

    public ArrayList<String> BeforePrivateKeys() {
        return Keys(ValueBefore().jsonObj);
    }

    private static ArrayList<String> Keys(JSONObject value) {
        ArrayList<String> keys = new ArrayList<>();
        JSONArray arr = value.optJSONArray("privateKeys");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            keys.add(arr.optString(i));
        }
        return keys;
    }
}
