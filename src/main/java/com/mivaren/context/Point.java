package com.mivaren.context;

/**
 * A geographic point in degrees. The constructor takes latitude first, as Activity, Drive and
 * TelematicsEvent build it from their JSON.
 */
public class Point {
    private final double lat;
    private final double lng;

    public Point(double latitude, double longitude) {
        this.lat = latitude;
        this.lng = longitude;
    }

    public double Latitude() {
        return lat;
    }

    public double Longitude() {
        return lng;
    }

    public double Lat() {
        return lat;
    }

    public double Lng() {
        return lng;
    }

    /**
     * Two points are equal when both coordinates are, so lists of points (Activity.equals) compare
     * by value.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Point)) return false;
        Point that = (Point) o;
        return Double.compare(lat, that.lat) == 0 && Double.compare(lng, that.lng) == 0;
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(lat) * 31 + Double.doubleToLongBits(lng);
        return (int) (bits ^ (bits >>> 32));
    }

    @Override
    public String toString() {
        return "Point{" + lat + ", " + lng + "}";
    }
}
