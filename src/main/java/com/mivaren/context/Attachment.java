package com.mivaren.context;

import org.json.JSONObject;

/**
 * File attachment info object
 *
 */
public class Attachment extends CkBase {

    private static final String TAG = "Attachment";

    /**
     * Constructs a new Attachment from the given JSON string that contains the body of an attachment
     * object.
     * */
    public Attachment(String content)
    {
        super(content);
    }

    /**
     * Constructs a new Attachment from the given JSONObject object.
     * @param obj The JSONObject object that contains the body of an attachment
     */
    public Attachment(JSONObject obj)
    {
        super(obj);
    }

    /**
     * The mime type of the attachment
     */
    public String ContentType()
    {
        return CkBase.optString(jsonObj, "contentType", "");
    }

    /**
     * Attachment Id
     */
    public int Id()
    {
        // With no explicit default, org.json's optInt returns 0 for a missing key. This matches
        // Address.Id().
        return jsonObj.optInt("id");
    }

    /**
     * Title of the attachment
     */
    public String Title()
    {
        return CkBase.optString(jsonObj, "title", "");
    }

    /**
     * The URL of the attachment
     */
    public String Url()
    {
        return CkBase.optString(jsonObj, "url", "");
    }
}
