/*
 * Wraps a JSON object holding an integer id, which is 0 when absent, and a string value with an
 * empty fallback.
 */
package com.mivaren.context;

import org.json.JSONObject;

public class Tag extends CkBase {
    private static final String TAG = "Tag";

    public Tag(String str) { super(str); }

    public Tag(JSONObject jsonObj) { super(jsonObj); }

    public int Id() {
        return jsonObj.optInt("id", 0);
    }

    public String Value() {
        return CkBase.optString(jsonObj, "value", "");
    }

}
