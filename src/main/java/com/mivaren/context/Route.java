package com.mivaren.context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Route extends CkBase {
    private static final String TAG = "Route";

    private Route(String json) {
        super(json);
    }

    /** EndAddress returns the end point location of this Route. */
    public String EndAddress() {
        return optString(jsonObj, "endAddress", "");
    }

    /** StartAddress returns the starting point location of this Route. */
    public String StartAddress() {
        return optString(jsonObj, "startAddress", "");
    }

    /** DistanceMeters returns the total length of the route, in meters. */
    public double DistanceMeters() {
        return jsonObj.optDouble("length", 0);
    }

    /** Duration returns the duration of the route. */
    public long Duration() {
        return jsonObj.optLong("duration", 0);
    }

    /** Segments returns the a list instructional data for the route. */
    public List<Segment> Segments() {
        List<Segment> segments = new ArrayList<>();
        try {
            JSONArray arr = jsonObj.getJSONArray("segments");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                segments.add(new Segment(obj));
            }
        } catch (Exception e) {
        }
        return segments;
    }

    /** MapPoints returns the a list of all map points. */
    public List<Point> MapPoints() {
        List<Point> points = new ArrayList<>();
        try {
            JSONArray arr = jsonObj.getJSONArray("mapLocations");
            for (int i = 0; i < arr.length(); i++) {
                JSONArray coords = arr.getJSONArray(i);
                if(coords.length() >=2) {
                    double coord1 = coords.optDouble(0, 0);
                    double coord2 = coords.optDouble(1, 0);
                    // Only an exact (0, 0) pair is dropped; a pair with one non-zero coordinate,
                    // e.g. (0, 51.5), is kept.
                    if (coord1 != 0 || coord2  != 0) {
                        points.add(new Point(coord1, coord2));
                    }
                }
            }
        } catch (Exception e) {
        }
        return points;
    }

    /** SouthWest returns the the southwestern most point. */
    public Point SouthWest() {
        double longitude = jsonObj.optDouble("west", 0);
        double latitude = jsonObj.optDouble("south", 0);
        // Longitude is passed first, the same order NorthEast uses.
        return new Point(longitude, latitude);
    }

    /** NorthEast returns the the northeastern most point. */
    public Point NorthEast() {
        double longitude = jsonObj.optDouble("east", 0);
        double latitude = jsonObj.optDouble("north", 0);
        return new Point(longitude, latitude);
    }

    public static class Segment extends CkBase {
        private Segment(String json) {
            super(json);
        }

        private Segment(JSONObject json) {
            super(json);
        }

        /** Instruction returns the route segment instruction. */
        public String Instruction() {
            return optString(jsonObj, "instruction", "");
        }

        /** RoadName returns the road name of this route segment. */
        public String RoadName() {
            return optString(jsonObj, "roadName", "");
        }

        /** StartPoint returns the starting point of a route segment. */
        public Point StartPoint() {
            try {
                JSONArray coords = jsonObj.getJSONArray("startLoc");
                if (coords.length() >= 2) {
                    double coord1 = coords.optDouble(0, 0);
                    double coord2 = coords.optDouble(1, 0);
                    if (coord1 != 0 || coord2 != 0) {
                        return new Point(coord1, coord2);
                    }
                }
            }
            catch (Exception e) {
            }
            return new Point(0.0, 0.0);
        }

        /** DistanceMeters returns the distance, in meters, of a route segment. */
        public double DistanceMeters() {
            return jsonObj.optDouble("length", 0);
        }

        /** Duration returns the duration of a route segment.**/
        public long Duration() {
            return jsonObj.optLong("duration", 0);
        }
    }
}
