/*
 * Represents a vehicle as a JSON object holding a UUID id, a label, a class id and active/default
 * flags. The public constructor writes those keys and logs a JSONException as a warning instead of
 * throwing. The getters read the keys back, falling back to false or an empty string. equals
 * compares all five values, and toString embeds the JSON text.
 */
package com.mivaren.context;

import java.util.UUID;

import org.json.JSONException;

public class Vehicle extends CkBase {
    private static final String TAG = "Vehicle";

    /** @hide */
    private Vehicle(String str) {
        super(str);
    }

    /** @hide */
    public Vehicle(UUID vehicleId, String label, String vehicleClassId, boolean isActive, boolean isDefault) {
        super();

        // The keys are written in order inside one try, so a failing put keeps the earlier keys
        // and skips the later ones.
        try {
            SetUuid("id", vehicleId);
            jsonObj.put("vehicleClassId", vehicleClassId);
            jsonObj.put("label", label);
            jsonObj.put("isActive", isActive);
            jsonObj.put("isDefault", isDefault);
        } catch (JSONException e) {
            Diag.w(TAG, "Exception in ctor", e);
        }
    }

    // The Id takes part in equality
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
            Vehicle that = (Vehicle)o;
            // Strings are compared with equals, and the two flags by value, so every field must
            // match for the vehicles to be equal.
            bool = Id().equals(that.Id()) &&
                   Label().equals(that.Label()) &&
                   VehicleClassId().equals(that.VehicleClassId()) &&
                   Active() == that.Active() &&
                   Default() == that.Default();
        }
        return bool;
    }

    @Override
    public String toString() {
        return "Vehicle{ " + ToJsonStr() + " }";
    }

    public boolean Active() {
        return jsonObj.optBoolean("isActive", false);
    }

    public boolean Default() {
        return jsonObj.optBoolean("isDefault", false);
    }

    public UUID Id() {
        return GetUuid("id");
    }

    public String Label() {
        return jsonObj.optString("label", "");
    }

    /** @hide - internal sdk method */
    public String VehicleClassId() {
        return jsonObj.optString("vehicleClassId", "");
    }
}
