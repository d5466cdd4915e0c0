/*
 * Holds a region id, display name and distance in meters in a JSON object. The object is either
 * parsed from text by the private constructor or assembled by the public one.
 */
package com.mivaren.context;

import org.json.JSONException;

public class TripStateAggregate extends CkBase {
    private static final String TAG = "TripStateAggregate";

    private TripStateAggregate(String str) { super(str); }

    /** @hide */
    public TripStateAggregate(String regionId, String displayName, double distanceMeters) {
        super();

        // A JSONException is logged at debug level and leaves only the keys already written.
        // org.json's put rejects a NaN or infinite double, so such a distance is not stored.
        try {
            jsonObj.put("regionId",      regionId);
            jsonObj.put("displayName",   displayName);
            jsonObj.put("distanceMeters", distanceMeters);
        }
        catch (JSONException e) {
            Diag.d(TAG, "Exception in ctor", e);
        }
    }

    public String DisplayName() {
        return jsonObj.optString("displayName");
    }

    public Double DistanceMeters() {
        // Returns NaN, boxed, when distanceMeters is missing or not numeric.
        return jsonObj.optDouble("distanceMeters");
    }

    public String RegionId() {
        return jsonObj.optString("regionId");
    }
}
