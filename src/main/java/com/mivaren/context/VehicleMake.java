/*
 * Holds a make name and a language in a JSON object. The object is built either from JSON text by
 * the private constructor or from the two values by the public one.
 */
package com.mivaren.context;

import org.json.JSONException;

public class VehicleMake extends CkBase {
    private static final String TAG = "VehicleType";

    /** @hide */
    private VehicleMake(String str) {
        super(str);
    }

    /** @hide */
    public VehicleMake(String make, String language) {
        super();

        // A JSONException is only logged at debug level, which can leave the object without a key.
        try {
            jsonObj.put("make",        make);
            jsonObj.put("language",    language);
        } catch (JSONException e) {
            Diag.d(TAG, "Exception in ctor", e);
        }
    }

    public String Language() {
        return jsonObj.optString("language");
    }

    public String Make() {
        return jsonObj.optString("make");
    }
}
