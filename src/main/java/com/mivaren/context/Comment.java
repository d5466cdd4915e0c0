/*
 * Read-only view of a comment JSON object: body text, resolved flag, time, and the creator and
 * subject identities, each either as a numeric id or as a nested object. A missing nested identity
 * yields an identity built from an empty JSON object rather than null.
 */
package com.mivaren.context;

import org.json.JSONException;

public class Comment extends CkBase {
  private static final String TAG = "Comment";

  public IdentityHuman CreatorIdentity() {
    try {
      return new IdentityHuman(jsonObj.getJSONObject("creatorIdentity"));
    } catch (JSONException je) {
    }
    return new IdentityHuman("{}");
  }

  public int CreatorIdentityId() {
    // optInt without a default gives 0 when the key is absent or not numeric.
    return jsonObj.optInt("creatorIdentityId");
  }

  public boolean IsResolved() {
      return jsonObj.optBoolean("isResolved", false);
  }

  public IdentityVehicle SubjectIdentity() {
    try {
      return new IdentityVehicle(jsonObj.getJSONObject("subjectIdentity"));
    } catch (JSONException je) {
    }
    return new IdentityVehicle("{}");
  }

  public int SubjectIdentityId() {
    return jsonObj.optInt("subjectIdentityId");
  }

  public long Time() {
      // Uses epoch milliseconds when "time" is a positive number; otherwise it parses "time" as a
      // date string in the zone under "timeZone", giving 0 when neither works.
      return getTimeStamp("time", "timeZone");
  }

  public String Body() {
    return optString(jsonObj, "body", "");
  }

  private Comment(String json) {
    super(json);
  }
}
