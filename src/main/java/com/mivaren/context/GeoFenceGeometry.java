package com.mivaren.context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shape of a geofence, kept as GeoJSON-like JSON: "type" is Point, Circle (with "radius" in
 * meters), LineString or Polygon, and "coordinates" hold [longitude, latitude] pairs as GeoJSON
 * orders them. The accessors give points latitude first.
 */
public class GeoFenceGeometry extends CkBase {
    private static final String TAG = "GeoFenceGeometry";

    public enum Type {
        point,
        circle,
        polyline,
        polygon,
        unknown
    }

    /** A vertex or center, latitude first. */
    public static class Point {
        private final double lat;
        private final double lng;

        public Point(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }

        public double Lat() {
            return lat;
        }

        public double Lng() {
            return lng;
        }

        JSONArray ToJson() throws JSONException {
            return new JSONArray().put(lng).put(lat);
        }

        static Point FromJson(JSONArray a) {
            return new Point(a.optDouble(1, 0), a.optDouble(0, 0));
        }
    }

    /** A circle of `radius` meters around `center`. */
    public static class Circle {
        public final Point center;
        public final double radius;

        public Circle(Point center, double radius) {
            this.center = center;
            this.radius = radius;
        }
    }

    /** A path through `coordinates`; `bufferMeters` is the width around it that counts as on it. */
    public static class Polyline {
        private final List<Point> coordinates;
        public final int bufferMeters;

        public Polyline(List<Point> coordinates, int bufferMeters) {
            this.coordinates = coordinates;
            this.bufferMeters = bufferMeters;
        }

        public List<Point> Coordinates() {
            return coordinates;
        }
    }

    public GeoFenceGeometry(JSONObject json) {
        super(json);
    }

    public GeoFenceGeometry(Circle circle) {
        super();
        try {
            jsonObj.put("type", "Circle");
            jsonObj.put("coordinates", circle.center.ToJson());
            jsonObj.put("radius", circle.radius);
        } catch (JSONException e) {
            Diag.w(TAG, "Exception in ctor", e);
        }
    }

    public GeoFenceGeometry(Polyline polyline) {
        super();
        try {
            jsonObj.put("type", "LineString");
            jsonObj.put("coordinates", ToJson(polyline.Coordinates()));
            jsonObj.put("buffer", polyline.bufferMeters);
        } catch (JSONException e) {
            Diag.w(TAG, "Exception in ctor", e);
        }
    }

    public Type Type() {
        switch (optString(jsonObj, "type", "")) {
            case "Point":
                return Type.point;
            case "Circle":
                return Type.circle;
            case "LineString":
                return Type.polyline;
            case "Polygon":
                return Type.polygon;
            default:
                return Type.unknown;
        }
    }

    /** The center of a circle (or the point of a Point); 0,0 when there are no coordinates. */
    public Point Circle() {
        JSONArray a = jsonObj.optJSONArray("coordinates");
        return a == null ? new Point(0, 0) : Point.FromJson(a);
    }

    public double Radius() {
        return jsonObj.optDouble("radius", 0);
    }

    public Polyline Polyline() {
        return new Polyline(Points(jsonObj.optJSONArray("coordinates")), jsonObj.optInt("buffer"));
    }

    /** The outer ring of a polygon. */
    public List<Point> Polygon() {
        JSONArray rings = jsonObj.optJSONArray("coordinates");
        return Points(rings == null ? null : rings.optJSONArray(0));
    }

    private static List<Point> Points(JSONArray arr) {
        ArrayList<Point> points = new ArrayList<>();
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONArray a = arr.optJSONArray(i);
            if (a != null) {
                points.add(Point.FromJson(a));
            }
        }
        return points;
    }

    private static JSONArray ToJson(List<Point> points) throws JSONException {
        JSONArray arr = new JSONArray();
        for (Point p : points) {
            arr.put(p.ToJson());
        }
        return arr;
    }
}
