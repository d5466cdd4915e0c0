/*
 * REPLACEMENT for the Twilio Conversations SDK's Attributes (not served here): the JSON that a
 * message, participant or user carries, kept as text.
 */
package com.twilio.conversations;

import org.json.JSONException;
import org.json.JSONObject;

public class Attributes {
    final String json;

    public Attributes(JSONObject object) {
        this.json = object == null ? "null" : object.toString();
    }

    Attributes(String json) {
        this.json = json;
    }

    /** A fresh copy of the object; null when the attributes are not a JSON object. */
    public JSONObject getJSONObject() {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return json;
    }
}
