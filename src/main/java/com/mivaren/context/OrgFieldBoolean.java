package com.mivaren.context;

import org.json.JSONObject;

public class OrgFieldBoolean extends OrgField
{
    // all subclassed types must have a constructor with one String param
    public OrgFieldBoolean(String json) { super(json); }
    public OrgFieldBoolean(JSONObject json) { super(json); }

    /** DefaultValue returns the default value of an OrgFieldBoolean. */
    public Boolean DefaultValue()
    {
        return Configuration().jsonObj.optBoolean("defaultValue", false);
    }

    /** CurrentValue returns the current value of an OrgFieldBoolean. */
    public Boolean CurrentValue()
    {
        Boolean theValue;
        try {
            theValue = Value().jsonObj.getBoolean("data");
        }
        catch (Exception e) {
            theValue = DefaultValue();
        }
        return theValue;
    }
}
