package com.mivaren.context;

import com.mivaren.util.TZ;

import java.util.Locale;
import java.util.SimpleTimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Immutable class containing information about a location measurement.
 */
@SuppressWarnings("WeakerAccess")
public final class Location implements Comparable<Location> {

    /** Latitude */
    public final double lat;

    /** Longitude */
    public final double lng;

    /** Altitude */
    public final double alt;

    /** Direction of travel at the time of measurement */
    public final double bea;

    /** Speed at the time of measurement */
    public final double spd;

    /** Location accuracy */
    public final double acc;

    /** Activity state, see StateStr() */
    public final int state;

    /** Time the measurement was taken, in milliseconds. Used for temporal ordering of points. */
    public final long ts;

    /** The time zone where the measurement was taken */
    public final SimpleTimeZone tz;

    /** The address where the measurement was taken */
    public final String address;

    /**
     * Constructor
     * @param lat           Latitude
     * @param lng           Longitude
     * @param alt           Altitude
     * @param bearing       Direction of travel at the time of measurement
     * @param speed         Speed at the time of measurement
     * @param accuracy      Location accuracy
     * @param state         Activity state (0=other, 1=transportation, 2=walking, 3=still, 4=hi speed, 5=telematics)
     * @param timestamp     Time the measurement was taken, in milliseconds
     * @param timeZone      Time zone where measurement was taken
     * @param address       String address where measurement was taken
     */
    public Location(double lat, double lng, double alt, double bearing, double speed, double accuracy, int state, long timestamp, SimpleTimeZone timeZone, String address) {
        this.lat = lat;
        this.lng = lng;
        this.alt = alt;
        this.bea = bearing;
        this.spd = speed;
        this.acc = accuracy;
        this.state = state;
        this.ts = timestamp;
        this.tz = timeZone;
        this.address = address;
    }

    /**
     * @param json_location JSON string describing a location
     * @throws JSONException thrown if the parameter does not describe a valid Location
     */
    public Location (String json_location) throws JSONException {
        // Every field except timeZone is required; a missing or mistyped one throws JSONException.
        final JSONObject location   = new JSONObject(json_location);

        this.lat = location.getDouble("lat");
        this.lng = location.getDouble("lng");
        this.alt = location.getDouble("alt");
        this.bea = location.getDouble("bea");
        this.spd = location.getDouble("spd");
        this.acc = location.getDouble("acc");
        // Matching is case-insensitive; unrecognised names map to 0 (other).
        this.state = StrActivityType(location.getString("activityType"));
        this.ts = location.getLong("timeMS");
        // ts must be assigned first because ParseTz receives it; a missing timeZone is passed as
        // an empty string.
        this.tz = TZ.ParseTz(location.optString("timeZone"), this.ts);
        this.address = location.getString("address");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Location that = (Location) o;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
        if (Double.compare(that.lat, lat) != 0) return false;
        if (Double.compare(that.lng, lng) != 0) return false;
        if (Double.compare(that.alt, alt) != 0) return false;
        if (Double.compare(that.bea, bea) != 0) return false;
        if (Double.compare(that.spd, spd) != 0) return false;
        if (Double.compare(that.acc, acc) != 0) return false;
        if (that.state != state) return false;
        if (ts != that.ts) return false;
        if (address == null ? that.address != null : !address.equals(that.address)) return false;
        return tz.equals(that.tz);
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        temp = Double.doubleToLongBits(lat);
        // Each 64-bit value is folded to 32 bits by xoring its halves, then mixed with the usual
        // multiplier 31.
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(lng);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(alt);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(bea);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(spd);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(acc);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (int) (ts ^ (ts >>> 32));
        result = 31 * result + tz.hashCode();
        result = 31 * result + this.address.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Location{" +
                "lat=" + lat +
                ", lng=" + lng +
                ", alt=" + alt +
                ", bea=" + bea +
                ", spd=" + spd +
                ", acc=" + acc +
                ", state=" + state +
                ", ts=" + ts +
                ", tz='" + tz + '\'' +
                ", address='" + address + '\'' +
                '}';
    }

    /**
     * Orders locations by their timestamp
     */
    @Override
    public int compareTo(Location o) {
        // Ordering uses ts alone, so locations differing only in other fields compare as 0.
        if(o == null) {
            return 0;
        }
        else if(this.ts < o.ts) {
            return -1;
        }
        else if(this.ts > o.ts) {
            return 1;
        }
        else {
            return 0;
        }
    }

    /**
     * Inverse of StateStr; the argument must be non-null, and Locale.US keeps the upper-casing
     * independent of the device locale, for example the Turkish dotted i.
     */
    public int StrActivityType(String strActivityType) {
        switch(strActivityType.toUpperCase(Locale.US)) {
            case "TRANSPORTATION": return 1;
            case "WALKING":        return 2;
            case "STILL":          return 3;
            case "HI_SPEED":       return 4;
            case "TELEMATICS":     return 5;
            default:               return 0;
        }
    }

    public String StateStr() {
        // States outside 0 to 5 give an empty string rather than "OTHER".
        switch(state) {
            case 0: return "OTHER";
            case 1: return "TRANSPORTATION";
            case 2: return "WALKING";
            case 3: return "STILL";
            case 4: return "HI_SPEED";
            case 5: return "TELEMATICS";
        }

        return "";
    }

}
