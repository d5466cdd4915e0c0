/*
 * Read-only view over a JSON object of per-group, distance-weighted weekly sums and distance
 * totals. Only the JSONObject constructor is public; the String one is private. Each getter falls
 * back to 0, except GroupId.
 */
package com.mivaren.context;

import org.json.JSONObject;

public class Stat extends CkBase {

    /** @hide */
    public Stat(JSONObject statObj) {
        super(statObj);
    }

    private Stat(String str) {
        super(str);
    }

    public double AlertSumWeightedByTripDistanceMetersWeeklySum() {
        return jsonObj.optDouble("alertSumWeightedByTripDistanceMetersWeeklySum", 0);
    }

    public double CoolSumWeightedByTripDistanceMetersWeeklySum() {
        return jsonObj.optDouble("coolSumWeightedByTripDistanceMetersWeeklySum", 0);
    }

    public int GroupId() {
        // A missing or non-numeric groupId reads as -1, so a caller can tell it apart from group
        // 0.
        return jsonObj.optInt("groupId", -1);
    }

    public double TotalSumWeightedByTripDistanceMetersWeeklySum() {
        return jsonObj.optDouble("totalSumWeightedByTripDistanceMetersWeeklySum", 0);
    }

    public double TripDistanceMetersSumSum() {
        return jsonObj.optDouble("tripDistanceMetersSumSum", 0);
    }

    public double TripDistanceMetersWeeklySumSum() {
        return jsonObj.optDouble("tripDistanceMetersWeeklySumSum", 0);
    }
}
