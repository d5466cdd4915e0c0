/*
 * Read-only view of one telematics event's JSON: timing, position, speeds, severity, type and the
 * trip it belongs to. Getters read their key on every call. Numeric getters without an explicit
 * fallback use org.json's defaults, so a missing double comes back as NaN and a missing long as 0.
 * getSpeedLimit combines getSpdLimitMin, getType and getSeverityUnscaled, and getDrive parses a
 * nested trip string into a Drive.
 */
package com.mivaren.context;

import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class TelematicsEvent extends CkBase {
    private static final String TAG = "TelematicsEvent";

    private TelematicsEvent(String str) { super(str); }

    public TelematicsEvent(JSONObject jsonObj) { super(jsonObj); }

    public long getDuration() {
        return jsonObj.optLong("dur");
    }

    public long getId() {
        return jsonObj.optLong("id", 0);
    }

    public String getLabel() {
        return jsonObj.optString("label");
    }

    /**
     * Builds a new list on every call. Array entries that are not JSON objects are skipped, and a
     * point missing lat or lng gets 0 for that coordinate. A missing mapPoints array gives an
     * empty list, not null.
     */
    public ArrayList<Point> getMapPoints() {
        ArrayList<Point> list = new ArrayList<Point>();

        JSONArray array = jsonObj.optJSONArray("mapPoints");
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    double lat = obj.optDouble("lat", 0);
                    double lon = obj.optDouble("lng", 0);
                    list.add(new Point(lat,lon));
                }
            }
        }
        return list;
    }

    public double getLatitude() {
        return jsonObj.optDouble("lat");
    }

    public double getLongitude() {
        return jsonObj.optDouble("lng");
    }

    public double getSeverity() {
        return jsonObj.optDouble("severity");
    }

    public double getSeverityUnscaled() {
        return jsonObj.optDouble("severityUnscaled");
    }

    public double getSpdAvg() {
        return jsonObj.optDouble("spdAvg");
    }

    public double getSpdExcessAvg() {
        return jsonObj.optDouble("spdExcessAvg");
    }

    public double getSpdLimitMax() {
        return jsonObj.optDouble("spdLimitMax");
    }

    public double getSpdLimitMin() {
        return jsonObj.optDouble("spdLimitMin");
    }

    /**
     * Example: a SPEED event with spdLimitMin 0 and severityUnscaled 50 returns 50, while a BRAKE
     * event with spdLimitMin 0 returns 0. A missing spdLimitMin reads as NaN, which is not == 0,
     * so NaN is returned without the fallback.
     */
    public double getSpeedLimit() {
        double pll = getSpdLimitMin();
        if (pll == 0 && getType() == TelematicsEventType.SPEED) {
            // speed events without a minimum limit carry it in the unscaled severity
            pll = getSeverityUnscaled();
        }
        return pll;
    }

    public double getSpdMax() {
        return jsonObj.optDouble("spdMax");
    }

    public double getSpeed() {
        return jsonObj.optDouble("spd");
    }

    public long getTime() {
        return getTimeStamp("time", "timeZone");
    }

    public TimeZone getTimeZone() {
        return GetTimeZoneIfExist("timeZone");
    }

    public String getTripId() {
        return jsonObj.optString("tripId");
    }

    public Drive getDrive() {
        // Returns null when constructing the Drive throws; the exception is only logged at debug
        // level.
        Drive trip = null;
        try {
            trip = new Drive(jsonObj.optString("trip"));
        }
        catch (Exception e) {
            Diag.d(TAG, "Exception in ctor", e);
        }
        return trip;
    }

    public TelematicsEventType getType() {
        return TelematicsEventType.eventType(jsonObj.optString("type"));
    }
}
