/*
 * Wraps a job template's JSON and reads its fields on demand. Every accessor gives a default
 * instead of throwing when its key is absent.
 */
package com.mivaren.context;

import org.json.JSONException;
import org.json.JSONObject;

public class JobTemplate extends CkBase {

    public IdentityHuman AssigneeIdentity() {
        try {
            // A missing or non-object assigneeIdentity gives an IdentityHuman built from "{}"
            // instead of an error.
            return new IdentityHuman(jsonObj.getJSONObject("assigneeIdentity"));
        }
        catch (JSONException e) {
            return new IdentityHuman("{}");
        }
    }

    public int Id() {
        // org.json's optInt returns 0 when id, and likewise timeEstimateMinutes, is missing or not
        // numeric.
        return jsonObj.optInt("id");
    }

    public boolean IsSchedulable() {
        return jsonObj.optBoolean("isSchedulable", false);
    }

    public int TimeEstimateMinutes() {
        return jsonObj.optInt("timeEstimateMinutes");
    }

    public String Title() {
        return optString(jsonObj, "title", "");
    }

    // ---------------- [ TO & FROM OPERATIONS ] -----------------------

    private static final String TAG = "JobTemplate";

    public JobTemplate(String jsonStr) {
        super(jsonStr);
    }

    public JobTemplate(JSONObject jsonObj) {
        super(jsonObj);
    }

} //class
