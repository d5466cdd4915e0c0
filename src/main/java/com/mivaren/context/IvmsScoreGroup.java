/*
 * Holds one team's weekly IVMS scores as JSON, and each accessor reads the backing object on every
 * call.
 */
package com.mivaren.context;

import org.json.JSONObject;

/**
 * One team's IVMS scores for a week, with the driver's rank among its members.
 */
public class IvmsScoreGroup extends CkBase {

    public IvmsScoreGroup(JSONObject json) {
        super(json);
    }

    public int OrgId() {
        return jsonObj.optInt("orgId");
    }

    public String TeamName() {
        return optString(jsonObj, "teamName", "");
    }

    public int GroupSize() {
        return jsonObj.optInt("groupSize");
    }

    public int Rank() {
        return jsonObj.optInt("rank");
    }

    /**
     * Each score defaults to 0 when absent, so a missing score reads the same as a real zero.
     */
    public double Total() {
        return jsonObj.optDouble("total", 0);
    }

    public double Braking() {
        return jsonObj.optDouble("braking", 0);
    }

    public double Acceleration() {
        return jsonObj.optDouble("acceleration", 0);
    }

}
