/*
 * Reads a file entry's content type, id, title and url from the JSON held by CkBase, passing empty
 * text as the string fallback.
 */
package com.mivaren.context;

import org.json.JSONObject;

public class File extends CkBase {
    public File() {
    }

    public File(String json) {
        super(json);
    }

    public File(JSONObject json) {
        super(json);
    }

    public String getContentType() {
        return optString(jsonObj, "contentType", "");
    }

    /**
     * A missing or non-numeric id gives 0, never null.
     */
    public Long getId() {
        long res = jsonObj.optLong("id");
        return res;
    }

    public String getTitle() {
        return optString(jsonObj, "title", "");
    }

    public String getUrl() {
        return optString(jsonObj, "url", "");
    }

}
