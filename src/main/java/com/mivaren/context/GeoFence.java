package com.mivaren.context;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A geofence of a collection. Journeys are kept as a "trip" fence holding the route as a polyline,
 * with the distance and duration, and one circle child per address (start, stops, end), each with
 * its order and the trip fence as parent.
 */
public class GeoFence extends CkBase {
    private static final String TAG = "GeoFence";

    public enum Type {
        trip,
        start,
        stop,
        end,
        area,
        unknown
    }

    public GeoFence(JSONObject json) {
        super(json);
    }

    public GeoFence(UUID id, String name, Type type, int order, String collectionId, UUID parentId,
                    String address, double distanceMeters, long durMs, GeoFenceGeometry geometry) {
        super();
        try {
            jsonObj.put("id", id.toString());
            jsonObj.put("name", name);
            jsonObj.put("geoFenceTypeId", type.toString());
            jsonObj.put("order", order);
            jsonObj.put("geoFenceCollectionId", collectionId);
            if (parentId != null) {
                jsonObj.put("parentId", parentId.toString());
            }
            jsonObj.put("address", address);
            jsonObj.put("distanceMeters", distanceMeters);
            jsonObj.put("durMS", durMs);
            jsonObj.put("geometry", geometry.jsonObj);
        } catch (JSONException e) {
            Diag.w(TAG, "Exception in ctor", e);
        }
    }

    public String Id() {
        return optString(jsonObj, "id", "");
    }

    public String Name() {
        return optString(jsonObj, "name", "");
    }

    /** An unknown or missing type id gives Type.unknown. */
    public Type Type() {
        try {
            return Type.valueOf(optString(jsonObj, "geoFenceTypeId", "unknown"));
        } catch (IllegalArgumentException e) {
            return Type.unknown;
        }
    }

    public int Order() {
        return jsonObj.optInt("order");
    }

    public String CollectionId() {
        return optString(jsonObj, "geoFenceCollectionId", "");
    }

    /** Empty when the fence has no parent. */
    public String ParentId() {
        return optString(jsonObj, "parentId", "");
    }

    public String Address() {
        return optString(jsonObj, "address", "");
    }

    public double DistanceMeters() {
        return jsonObj.optDouble("distanceMeters", 0);
    }

    public long DurMS() {
        return jsonObj.optLong("durMS", 0);
    }

    /** Epoch milliseconds at which the engine stored the fence, 0 before. */
    public long CreatedAt() {
        return getTimeStamp("createdAt", "createdAtTimeZone");
    }

    public GeoFenceGeometry Geometry() {
        JSONObject g = jsonObj.optJSONObject("geometry");
        return new GeoFenceGeometry(g != null ? g : new JSONObject());
    }

    /** The fences whose parent is this one, as the engine returns them. */
    public ArrayList<GeoFence> Children() {
        ArrayList<GeoFence> children = new ArrayList<>();
        JSONArray arr = jsonObj.optJSONArray("children");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o != null) {
                children.add(new GeoFence(o));
            }
        }
        return children;
    }
}
