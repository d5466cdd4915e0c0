/*
 * Holds a region as a JSON object with a string label and a string id, built from the two values
 * and read back by key.
 */
package com.mivaren.context;

import org.json.JSONException;

public class Region extends CkBase
{
    private static final String TAG = "Region";

    public Region(String label, String id)
    {
        super();
        try {
            jsonObj.put("label", label);
            jsonObj.put("id", id);
        }
        catch (JSONException e) {
            Diag.d(TAG, "Exception in ctor", e);
        }
    }

    private Region(String json) { super(json); }

    /** Returns the label of a Region */
    public String Label()
    {
        // optString without a fallback returns an empty string when the key is absent.
        return jsonObj.optString("label");
    }

    /** Returns the id of a Region */
    public String Id()
    {
        return jsonObj.optString("id");
    }
}
