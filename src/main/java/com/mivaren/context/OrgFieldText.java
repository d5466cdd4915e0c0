package com.mivaren.context;

import org.json.JSONObject;

public class OrgFieldText extends OrgField
{
    // all subclassed types must have a constructor with one String param
    public OrgFieldText(String json) { super(json); }
    public OrgFieldText(JSONObject json) { super(json); }

    /** DefaultValue returns the default value of an OrgFieldText. */
    public String DefaultValue()
    {
        return optString(Configuration().jsonObj, "defaultValue", "");
    }

    /** CurrentValue returns the current value of an OrgFieldText. */
    public String CurrentValue()
    {
        String theValue;
        try {
            if (Value().jsonObj.isNull("data")) {
                // Thrown only to reach the shared fallback below.
                throw new Exception();
            }
            theValue = Value().jsonObj.getString("data");
        }
        catch (Exception e) {
            theValue = DefaultValue();
        }
        return theValue;
    }
}
