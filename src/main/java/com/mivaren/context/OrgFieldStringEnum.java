package com.mivaren.context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrgFieldStringEnum extends OrgField
{
    // all subclassed types must have a constructor with one String param
    public OrgFieldStringEnum(String json) { super(json); }
    public OrgFieldStringEnum(JSONObject json) { super(json); }

    /** DefaultValue returns the default value of an OrgFieldStringEnum. */
    public String DefaultValue()
    {
        return optString(Configuration().jsonObj, "defaultValue", "");
    }

    /** CurrentValue returns the current value of an OrgFieldStringEnum. */
    public String CurrentValue()
    {
        String theValue;
        try {
            theValue = Value().jsonObj.getString("data");
        }
        catch (Exception e) {
            theValue = DefaultValue();
        }
        return theValue;
    }

    /** Values returns a list of the valid values of an OrgFieldStringEnum. */
    public List<String> Values()
    {
        List<String> valueList = new ArrayList<>();
        try {
            JSONArray values = Configuration().jsonObj.getJSONArray("values");
            int len = values.length();
            for (int i = 0; i < len; i++) {
                String value = values.optString(i, "");
                valueList.add(value);
            }
        }
        catch (Exception e) {

        }
        return valueList;
    }
}
