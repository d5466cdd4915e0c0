/*
 * Models a recorded trip with final fields: an id, start and end times with their time zones, a
 * lifecycle state, an analysis state, a type code and a list of map points. One constructor takes
 * the fields directly. The other parses a JSON blob, logs a summary, reads the time zones through
 * GetTimezone and keeps only the map points that are not at 0.0, 0.0. It also converts the state
 * strings to int codes. ToJson writes the same keys back, with the state strings coming from
 * StateStr and AnalysisStateStr, which match what the strTo helpers accept. equals and hashCode
 * cover every field.
 */
package com.mivaren.context;

import com.mivaren.util.TZ;

import java.util.ArrayList;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity extends CkBase
{
    //=============== Local Constants ========================

    private static final String TAG = "Activity";

    /**
     * Type codes; the JSON constructor always sets TRANSPORTATION, and TypeStr has no name for
     * TELEMATICS, so that code prints as an empty string.
     */
    public static final int     OTHER          = 0;
    public static final int     TRANSPORTATION = 1;
    public static final int     WALKING        = 2;
    public static final int     STILL          = 3;
    public static final int     HI_SPEED       = 4;
    public static final int     TELEMATICS     = 5;

    /**
     * Lifecycle codes parsed by strToState and printed by StateStr; ANALYZED is also the fallback
     * for unrecognised input.
     */
    public static final int     IN_PROGRESS    = 0;
    public static final int     COMPLETE       = 1;
    public static final int     ANALYZED       = 2;
    public static final int     DELETED        = 3;

    /**
     * Analysis codes; ANALYSIS_SUCCEEDED is the fallback both when parsing and when printing
     * unknown values.
     */
    public static final int     ANALYSIS_PENDING   = 0;
    public static final int     ANALYSIS_SUCCEEDED = 1;
    public static final int     ANALYSIS_FAILED    = 2;

    //================ Local Variables =======================

    public final int            state;
    public final int            analysisState;
    public final int            type;

    /**
     * Each zone comes from GetTimezone, called with its own key and with the matching start or end
     * time.
     */
    public final      SimpleTimeZone            startTZ;
    public final      SimpleTimeZone            endTZ;

    public final long           startTime;
    public final long           endTime;

    /**
     * Points in the order they appear in mapPoints, minus null entries and entries whose latitude
     * and longitude are both 0.0.
     */
    public final ArrayList<Point> locations;
    public final UUID           id;

    //================ Local Methods =========================

    private void                Log(JSONObject data) throws JSONException
    {
        // Builds a one-line summary from the raw JSON, using defaults so that missing keys print
        // as empty or 0 instead of throwing.
        String msg = new StringBuilder()
                .append("Activity: id: ")
                .append(data.optString("id", ""))
                .append(", startTime: ")
                .append(data.optLong("startTime", 0))
                .append(", endTime: ")
                .append(data.optLong("endTime", 0))
                .append(", startTz: ")
                .append(data.optString("startTimeZone", ""))
                .append(", endTz: ")
                .append(data.optString("endTimeZone", ""))
                .append(", state: ")
                .append(data.optString("state", ""))
                .append(", analysisState: ")
                .append(data.optString("analysisState", ""))
                .toString();

        // When mapPoints is present, the count and the first point are appended, which is enough
        // to spot an empty or malformed list without dumping every point.
        if (!data.isNull("mapPoints")) {
            JSONArray mapPoints = data.getJSONArray("mapPoints");

            msg = new StringBuilder()
                    .append(msg)
                    .append(", mapPoints: ")
                    .append(mapPoints.length())
                    .toString();

                if (mapPoints.length() > 0) {
                    msg = new StringBuilder()
                        .append(msg)
                        .append(" -> [")
                        .append(String.valueOf(mapPoints.opt(0)))
                        .append("]")
                        .toString();
                }
            }

            Diag.d(TAG, msg);

        }

    private int                 strToState(String state) {
            // Upper-casing with Locale.US makes matching case-insensitive and independent of the
            // device locale. The recognised spellings are INPROGRESS, IN_PROGRESS, COMPLETE and
            // DELETED.
            switch (state.toUpperCase(Locale.US)) {
            case "INPROGRESS":
            case "IN_PROGRESS":
                return IN_PROGRESS;
            case "COMPLETE":
                return COMPLETE;
            case "DELETED":
                return DELETED;
            default:
                // Anything unrecognised, including ANALYZED itself, maps to ANALYZED.
                return ANALYZED;
            }
    }

    private int                 strToAnalysisState(String state) {
            switch (state.toUpperCase(Locale.US)) {
            case "PENDING":
                return ANALYSIS_PENDING;
            case "FAILED":
                return ANALYSIS_FAILED;
            default:
                // Any string other than PENDING or FAILED, including SUCCEEDED, counts as
                // succeeded.
                return ANALYSIS_SUCCEEDED;
            }
    }

    //================= Interface Implementation ==============
    //================= Constructor & Destructor ==============

    @Override
    public boolean              equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Activity)) return false;

        Activity that = (Activity) o;

        if (type != that.type) return false;
        if (state != that.state) return false;
        if (analysisState != that.analysisState) return false;
        if (startTime != that.startTime) return false;
        if (endTime != that.endTime) return false;
        // Primitive fields are compared first; id is dereferenced directly, while the zones and
        // the location list are compared null-safely.
        if (!id.equals(that.id)) return false;
        if (startTZ != null ? !startTZ.equals(that.startTZ) : that.startTZ != null) return false;
        if (endTZ != null ? !endTZ.equals(that.endTZ) : that.endTZ != null) return false;
        return locations != null ? locations.equals(that.locations) : that.locations == null;
    }

    @Override
    public int hashCode() {
            int result = id.hashCode();
            result = 31 * result + type;
            result = 31 * result + state;
            result = 31 * result + analysisState;
            // Folds the 64-bit time into an int by XORing its high and low halves, so the high 32
            // bits still contribute to the hash.
            result = 31 * result + (int) (startTime ^ (startTime >>> 32));
            result = 31 * result + (int) (endTime ^ (endTime >>> 32));
            result = 31 * result +  startTZ.hashCode();
            result = 31 * result +  endTZ.hashCode();
            result = 31 * result + (locations != null ? locations.hashCode() : 0);
            return result;
    }

    @Override
    public String toString() {
            return "Activity{" +
                "id=" + id +
                ", type=" + type +
                ", state=" + StateStr() +
                ", analysisState=" + AnalysisStateStr() +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", startTZ=" + startTZ +
                ", endTZ=" + endTZ +
                ", locations=" + locations +
                '}';
    }

    public Activity(UUID id,
                    int type,
                    int state,
                    int analysisState,
                    long startTime,
                    long endTime,
                    SimpleTimeZone startTZ,
                    SimpleTimeZone endTZ,
                    ArrayList<Point> locations) {
            this.id = id;
            this.type = type;
            this.state = state;
            this.analysisState = analysisState;
            this.startTime = startTime;
            this.endTime = endTime;
            this.startTZ = startTZ;
            this.endTZ = endTZ;
            this.locations = locations;
            }

    public Activity(String acData) throws JSONException
    {
        super();
        // Invalid JSON makes this throw JSONException, which the constructor passes on to its
        // caller.
        JSONObject tripBlob = new JSONObject(acData);
        // GetTimezone reads jsonObj, so the blob is kept there.
        jsonObj = tripBlob;

        // Logged before any field is parsed, so the summary still appears if a later step throws.
        Log(tripBlob);

        // An id string that is not a valid UUID makes UUID.fromString throw
        // IllegalArgumentException.
        id = UUID.fromString(tripBlob.optString("id", ""));
        startTime  = tripBlob.optLong("startTime", 0);
        endTime    = tripBlob.optLong("endTime", 0);
        startTZ    = GetTimezone("startTimeZone", startTime);
        endTZ      = GetTimezone("endTimeZone", endTime);
        locations  = new ArrayList<Point>();

        if (!tripBlob.isNull("mapPoints")) {
            JSONArray mapPoints = tripBlob.getJSONArray("mapPoints");
            for (int pointCount = 0; pointCount < mapPoints.length(); pointCount++) {
                // A null slot is logged and skipped instead of ending the parse.
                if (mapPoints.isNull(pointCount)) {
                    Diag.w(TAG, "mapPoints is null at " + pointCount +
                        " of " + mapPoints.length());
                } else {
                    // A slot that is not an array throws JSONException here; missing or
                    // non-numeric coordinates read as 0.0.
                    JSONArray point = mapPoints.getJSONArray(pointCount);
                    double lat = point.optDouble(0, 0.0);
                    double lng = point.optDouble(1, 0.0);
                    // A point at exactly 0.0, 0.0 is treated as a parse failure and dropped; for
                    // example, [51.5, 0.0] is kept because only one coordinate is zero.
                    if (lat != 0.0 || lng != 0.0) {
                        locations.add(new Point(lat, lng));
                    } else {
                        Diag.w(TAG, "Error parsing mapPoints " + pointCount +
                            " of " + mapPoints.length() + ": " + point.toString());
                    }
                }
            }
        }


        // Every activity built from JSON is TRANSPORTATION; no type key is read from the blob.
        type = TRANSPORTATION;
        // Missing keys default to ANALYZED and SUCCEEDED, the same values the converters fall back
        // to for unknown strings.
        state = strToState(tripBlob.optString("state", "ANALYZED"));
        analysisState = strToAnalysisState(tripBlob.optString("analysisState", "SUCCEEDED"));
    }

    //================== Derived Methods ======================

    public int                  AnalysisState() {
        return analysisState;
    }

    public String               AnalysisStateStr() {
            switch (analysisState) {
            case ANALYSIS_PENDING:
                return "PENDING";
            case ANALYSIS_FAILED:
                return "FAILED";
            case ANALYSIS_SUCCEEDED:
                default:
                return "SUCCEEDED";
            }
    }

    public long                 EndTime() {
        return endTime;
    }

    public TimeZone             EndTimeZone() {
        return endTZ;
    }

    public UUID                 Id() {
        return id;
    }

    public ArrayList<Point>     Locations() {
        // Returns the internal list itself, so a caller's changes show up in this object and in
        // its equals and hashCode.
        return locations;
    }

    public long                 StartTime() {
        return startTime;
    }

    public TimeZone             StartTimeZone() {
        return startTZ;
    }

    public int                  State() {
        return state;
    }

    public String               StateStr() {
        switch (state) {
        case IN_PROGRESS:
            return "IN_PROGRESS";
        case COMPLETE:
            return "COMPLETE";
        case DELETED:
            return "DELETED";
        case ANALYZED:
        default:
            return "ANALYZED";
        }
    }

    public int                  Type() {
        return type;
    }

    public String               TypeStr() {
        switch (type) {
        case OTHER:
            return "OTHER";
        case TRANSPORTATION:
            return "TRANSPORTATION";
        case WALKING:
            return "WALKING";
        case STILL:
            return "STILL";
        case HI_SPEED:
            return "HI_SPEED";
        default:
            return "";
            }
    }

    @Override
    public JSONObject           ToJson(){
            // The keys mirror those the JSON constructor reads; type is not written.
            JSONObject o = new JSONObject();
            try {
                    o.put("id",id.toString());
                    o.put("startTime",startTime);
                    o.put("endTime",endTime);
                    o.put("startTimeZone",TZ.TzToStr(startTZ));
                    o.put("endTimeZone",TZ.TzToStr(endTZ));
                    o.put("state",StateStr());
                    o.put("analysisState",AnalysisStateStr());
                    JSONArray jlocs = new JSONArray();
                    // Each point becomes a two-element array of latitude and then longitude, the
                    // same shape the constructor parses.
                    for (Point p:locations){
                            JSONArray loc = new JSONArray();
                            loc.put(p.Latitude());
                            loc.put(p.Longitude());
                            jlocs.put(loc);
                    }
                    o.put("mapPoints",jlocs);
            }catch (JSONException e){
                    Diag.w(TAG,"Failed to convert drive to json "+e);
            }
            return o;
    }
}
