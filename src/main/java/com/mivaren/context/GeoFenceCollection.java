package com.mivaren.context;

import org.json.JSONObject;

/**
 * A named collection of geofences (the journeys of one account are one collection).
 */
public class GeoFenceCollection extends CkBase {

    public GeoFenceCollection(JSONObject json) {
        super(json);
    }

    public String Id() {
        return optString(jsonObj, "id", "");
    }

    public String Name() {
        return optString(jsonObj, "name", "");
    }
}
