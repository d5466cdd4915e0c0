package app.dialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A position shared in a chat message (location_lat, location_lng).
 */
public final class LocationPayload {
    public final double latitude;
    public final double longitude;

    public LocationPayload(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * The location of a message's attributes as AttachmentHandler writes them:
     * {"type": "location", "data": {"lat": .., "lng": ..}}. Throws JSONException for any other
     * message, so it gets no location.
     */
    public static LocationPayload fromJson(JSONObject attributes) throws JSONException {
        if (!"location".equals(attributes.optString("type"))) {
            throw new JSONException("Not a location message");
        }
        JSONObject data = attributes.getJSONObject("data");
        return new LocationPayload(data.getDouble("lat"), data.getDouble("lng"));
    }
}
