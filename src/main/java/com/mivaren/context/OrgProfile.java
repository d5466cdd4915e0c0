package com.mivaren.context;

import org.json.JSONException;
import org.json.JSONObject;

public class OrgProfile extends CkBase
{
    private static final String TAG = "OrgProfile";

    public OrgProfile(String json) { super(json); }
    public OrgProfile(JSONObject json) { super(json); }

    /** OrgName returns the name of of the associated Organization */
    public String OrgName()
    {
        String name = "";
        try {
            name = optString(jsonObj.getJSONObject("org"), "name", "");
        }
        catch (JSONException e) {
        }
        return name;
    }

    /** OrgId returns the id of the associated Organization */
    public int OrgId()
    {
        int id = 0;
        try {
            id = jsonObj.getJSONObject("org").optInt("id", 0);
        }
        catch (JSONException e) {
        }
        return id;
    }

    /** ExternalId returns the external id associated with the Organization */
    public String ExternalId() { return optString(jsonObj, "externalId", ""); }

    /** JobTitle returns the job title of the current Organization */
    public String JobTitle() { return optString(jsonObj, "jobTitle", ""); }
}
