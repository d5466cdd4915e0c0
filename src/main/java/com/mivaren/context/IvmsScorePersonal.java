package com.mivaren.context;

import org.json.JSONObject;

/**
 * One week of the driver's IVMS scores (in-vehicle monitoring: braking, acceleration, time over
 * the speed limit, fatigue, and their total).
 */
public class IvmsScorePersonal extends CkBase {

    public IvmsScorePersonal(JSONObject json) {
        super(json);
    }

    /** The week, e.g. "2024-W05"; GetIvmsScoresGroup takes it. */
    public String Week() {
        return optString(jsonObj, "week", "");
    }

    public String TripCategoryId() {
        return optString(jsonObj, "tripCategoryId", "0");
    }

    public double TotalDistanceMeters() {
        return jsonObj.optDouble("totalDistanceMeters", 0);
    }

    public double Total() {
        return jsonObj.optDouble("total", 0);
    }

    public double Braking() {
        return jsonObj.optDouble("braking", 0);
    }

    public double Acceleration() {
        return jsonObj.optDouble("acceleration", 0);
    }

    public double TimeOfSpeed() {
        return jsonObj.optDouble("timeOfSpeed", 0);
    }

    public double Fatigue() {
        return jsonObj.optDouble("fatigue", 0);
    }
}
