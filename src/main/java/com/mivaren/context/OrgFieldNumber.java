package com.mivaren.context;

import org.json.JSONObject;

public class OrgFieldNumber extends OrgField
{
    // all subclassed types must have a constructor with one String param
    public OrgFieldNumber(String json) { super(json); }
    public OrgFieldNumber(JSONObject json) { super(json); }

    /** DefaultValue returns the default value of an OrgFieldNumber. */
    public Double DefaultValue()
    {
        return Configuration().jsonObj.optDouble("defaultValue", 0);
    }

    /** CurrentValue returns the current value of an OrgFieldNumber. */
    public Double CurrentValue()
    {
        Double theValue;
        try {
            theValue = Value().jsonObj.getDouble("data");
        }
        catch (Exception e) {
            theValue = DefaultValue();
        }
        return theValue;
    }
}
