/*
 * Holds a make, model, year and language in a JSON object. The public constructor writes the four
 * keys, and the getters read them back using org.json's defaults.
 */
package com.mivaren.context;

import org.json.JSONException;

public class VehicleType extends CkBase {
    private static final String TAG = "VehicleType";

    /** @hide */
    private VehicleType(String str) {
        super(str);
    }

    /** @hide */
    public VehicleType(String make, String model, int year, String language) {
        super();

        // put failures are logged at debug level rather than thrown to the caller.
        try {
            jsonObj.put("make",        make);
            jsonObj.put("model",       model);
            jsonObj.put("year",        year);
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

    public String Model() {
        return jsonObj.optString("model");
    }

    public int Year() {
        // optInt(key) returns 0 when year is missing or not numeric.
        return jsonObj.optInt("year");
    }
}
