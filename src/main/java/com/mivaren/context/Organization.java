package com.mivaren.context;

import org.json.JSONException;

public class Organization extends CkBase
{
    private static final String TAG = "Organization";

    public Organization(String json)
    {
        super(json);
    }

    /**
     * org.json drops a key whose value is null, so a null contact argument leaves that field
     * absent and its getter returns "". A JSONException is only logged; the object is still built.
     */
    public Organization(int id, String name, String contactName, String contactPhone, String contactEmail)
    {
        super();
        try {
            jsonObj.put("id", id);
            jsonObj.put("name", name);
            jsonObj.put("contactName", contactName);
            jsonObj.put("contactPhone", contactPhone);
            jsonObj.put("contactEmail", contactEmail);
        }
        catch (JSONException e) {
            Diag.d(TAG, "Exception in ctor", e);
        }
    }

    /** Id returns the unique identifier associated with an Organization */
    public int Id() { return jsonObj.optInt("id"); }

    /** Name returns the name of the organization */
    public String Name() { return jsonObj.optString("name"); }

    /** ContactName returns the name of the organization contact */
    public String ContactName() { return jsonObj.optString("contactName"); }

    /** ContactPhone returns the phone # of the organization contact */
    public String ContactPhone() { return jsonObj.optString("contactPhone"); }

    /** ContactEmail returns the email address of the organization contact */
    public String ContactEmail() { return jsonObj.optString("contactEmail"); }
}
