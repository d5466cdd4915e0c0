/*
 * Describes a vehicle class as a JSON object with an id, region id, label, region label and a
 * weight range from minWeight to maxWeight. Instances come either from JSON text through the
 * private constructor or from the public constructor, which logs put failures as warnings.
 */
package com.mivaren.context;

import org.json.JSONException;

public class VehicleClass extends CkBase {
    private static final String TAG = "VehicleClass";

    /** @hide */
    private VehicleClass(String jsonStr) { super(jsonStr); }

    /** @hide */
    public VehicleClass(String id, String regionId, double minWeight, double maxWeight, String regionLabel, String label) {
        super();

        // put(String, double) throws JSONException for a NaN or infinite weight, which stops the
        // remaining puts. A NaN minWeight, for example, leaves maxWeight, regionLabel and label
        // unset.
        try {
            jsonObj.put("id",            id);
            jsonObj.put("regionId",      regionId);
            jsonObj.put("minWeight",     minWeight);
            jsonObj.put("maxWeight",     maxWeight);
            jsonObj.put("regionLabel",   regionLabel);
            jsonObj.put("label",         label);
        } catch (JSONException e) {
            Diag.w(TAG, "Failed to create vehicle", e);
        }
    }

    // The Id and region id are compared with the other object's, so they take part in equality
    @Override
    public boolean equals(Object o) {
        boolean bool;
        if (this == o) {
            bool = true;
        }
        else if (o == null || getClass() != o.getClass()) {
            bool = false;
        }
        else {
            VehicleClass that = (VehicleClass)o;
            // RegionLabel is left out, so two classes that differ only in region label are equal.
            // Weights are compared exactly with ==.
            bool = Id().equals    (that.Id())            &&
                   Label().equals     (that.Label())         &&
                   regionId().equals (that.regionId())   &&
                   MinWeight()== that.MinWeight()        &&
                   MaxWeight()== that.MaxWeight()        ;
        }
        return bool;
    }

    @Override
    public String toString() {
        return "VehicleClass{ " + ToJsonStr() + " }";
    }

    public String Id() {
        return jsonObj.optString("id", "");
    }

    public String Label() {
        return jsonObj.optString("label", "");
    }

    /** @hide - internal sdk method */
    public String regionId() {
        // Unlike the other string getters, this one passes no fallback and relies on org.json's
        // optString(key) default.
        return jsonObj.optString("regionId");
    }

    public double MinWeight() {
        return jsonObj.optDouble("minWeight", 0);
    }

    public double MaxWeight() {
        return jsonObj.optDouble("maxWeight", 0);
    }

    public String RegionLabel() {
        return jsonObj.optString("regionLabel", "");
    }
}
