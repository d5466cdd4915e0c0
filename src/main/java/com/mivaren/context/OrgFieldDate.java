package com.mivaren.context;

import org.json.JSONObject;

public class OrgFieldDate extends OrgField
{
    // all subclassed types must have a constructor with one String param
    public OrgFieldDate(String json) { super(json); }
    public OrgFieldDate(JSONObject json) { super(json); }

    /** DefaultValue returns the default value of an OrgFieldDate. */
    public long DefaultValue()
    {
        return Configuration().getTimeStamp("defaultValue", "");
    }

    /** CurrentValue returns the current value of an OrgFieldDate. */
    public long CurrentValue()
    {
        long theValue = Value().getTimeStamp("data", "");
        if (theValue == 0) {
            theValue = DefaultValue();
        }
        return theValue;
    }
}
