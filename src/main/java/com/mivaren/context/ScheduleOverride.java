package com.mivaren.context;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleOverride extends CkBase
{
    private static final String TAG = "ScheduleOverride";

    private ScheduleOverride(String json) { super(json); }

    /** Returns the id of a Schedule Override */
    public UUID Id() { return GetUuid("id"); }

    /** Returns the organization id of a Schedule Override */
    public int OrgId()
    {
        int id = 0;
        try {
            JSONObject org = jsonObj.getJSONArray("orgs").getJSONObject(0);
            id = org.getInt("orgId");
        }
        catch (JSONException e) {
            Diag.w(TAG, "Excpetion reading override org id");
        }
        return id;
    }

    /** Returns the time of a Schedule Override */
    public long Time() { return jsonObj.optLong("time", 0); }

    /** Returns the override event type */
    public String Type() { return jsonObj.optString("eventTypeId", ""); }
}
