package com.mivaren.context;

import org.json.JSONObject;

/**
 * A group (team) of an organization. Users join a group with its join code
 * (FleetManager.JoinGroup), which also makes them members of its organization.
 */
public class Group extends CkBase {

    public Group(JSONObject json) {
        super(json);
    }

    public int Id() {
        return jsonObj.optInt("id");
    }

    public String Name() {
        return optString(jsonObj, "name", "");
    }

    /** 0 when "org" is absent. */
    public int OrgId() {
        JSONObject org = jsonObj.optJSONObject("org");
        return org == null ? 0 : org.optInt("id");
    }

    /** The organization's name, "" when absent. */
    public String Organization() {
        JSONObject org = jsonObj.optJSONObject("org");
        return org == null ? "" : optString(org, "name", "");
    }
}
