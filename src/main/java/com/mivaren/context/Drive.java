/*
 * Represents one recorded drive as an Activity subclass. It adds the route's bounding box,
 * distance in meters, start and end addresses, a trip category, a context tag, per-organization
 * categories, a personal vehicle and a score. Two constructors take explicit values and pass the
 * constant 1 to Activity. The third parses a JSON string and lets Activity read its own keys from
 * the same text. ToJson writes the keys back under the names the JSON constructor reads, and
 * equals and hashCode compare the same subset of fields.
 */
package com.mivaren.context;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The UseSparseArrays lint check would suggest SparseArray for the Integer-keyed orgCats map;
 * suppressing it allows a plain HashMap.
 */
@SuppressLint("UseSparseArrays")
public final class Drive extends Activity
{
    public double Distance(){
        return distance;
    }

    public Point NorthEastBound(){
        return ne;
    }

    public Point SouthWestBound(){
        return sw;
    }

    public String StartAddress(){
        return startAddress;
    }

    public String EndAddress(){
        return endAddress;
    }

    public String TripCategoryId(){return tripCategoryId;}

    public String ContextTag(){
        return contextTag;
    }

    /**
     * Only the JSON constructor creates this map, so it is null for a Drive built from explicit
     * values. A JSON without "orgs" gives an empty map.
     */
    public Map<Integer, String> OrgCats(){
        return orgCats;
    }

    /**
     * Null unless the drive was parsed from JSON that had a "score" object.
     */
    public DriveScore Score() {
        return score;
    }

    /**
     * "" when the parsed JSON has no vehiclePersonal or no vehicleClassId, and null when the drive
     * was built from explicit values.
     */
    public String VehicleClass() {
        return vehicleClass;
    }

    public UUID VehicleId() {
        return vehicleId;
    }

    /**
     * Leaves tripCategoryId empty and sets the context tag to "DRIVER"; score, orgCats and both
     * vehicle fields stay null.
     */
    public Drive(UUID id,
                 int utcOffset,
                 int tzOffset,
                 long startTime,
                 long endTime,
                 SimpleTimeZone utcTimeZone,
                 SimpleTimeZone localTimeZone,
                 ArrayList<Point> points,
                 double distance,
                 Point ne,
                 Point sw,
                 String startAddress,
                 String endAddress) {
        super(id, 1, utcOffset, tzOffset, startTime, endTime, utcTimeZone, localTimeZone, points);
        this.ne = ne;
        this.sw = sw;
        this.distance = distance;
        this.startAddress = startAddress;
        this.endAddress = endAddress;
        this.tripCategoryId = "";
        this.contextTag = "DRIVER";
    }

    public Drive(UUID id,
                 int utcOffset,
                 int tzOffset,
                 long startTime,
                 long endTime,
                 SimpleTimeZone utcTimeZone,
                 SimpleTimeZone localTimeZone,
                 ArrayList<Point> points,
                 double distance,
                 Point ne,
                 Point sw,
                 String startAddress,
                 String endAddress,
                 String tripCategoryId,
                 String contextTag)
    {
        super(id, 1, utcOffset, tzOffset, startTime, endTime, utcTimeZone, localTimeZone, points);
        this.ne = ne;
        this.sw = sw;
        this.distance = distance;
        this.startAddress = startAddress;
        this.endAddress = endAddress;
        this.tripCategoryId = tripCategoryId;
        this.contextTag = contextTag;
    }

    /**
     * Missing numbers default to 0 and missing strings to "", so an absent bounding box becomes
     * two (0, 0) points. The context tag is read from the "contextId" key.
     */
    public Drive(String jsonString) throws JSONException
    {
        super(jsonString);
        JSONObject json = new JSONObject(jsonString);
        this.ne = new Point(json.optDouble("northEastLat", 0),
                json.optDouble("northEastLng", 0));
        this.sw = new Point(json.optDouble("southWestLat", 0),
                json.optDouble("southWestLng", 0));
        this.distance = json.optDouble("distanceMeters", 0);
        this.startAddress = json.optString("startAddress", "");
        this.endAddress = json.optString("endAddress", "");
        this.contextTag = json.optString("contextId", "");
        this.tripCategoryId = json.optString("tripCategoryId", "");

        this.orgCats = new HashMap<>();

        // Each orgs entry must carry orgId and tripCategoryId, or getInt or getString throws
        // JSONException out of the constructor. A repeated orgId keeps the last category.
        if (json.has("orgs")) {
            JSONArray orgsArray = json.getJSONArray("orgs");
            for (int i = 0; i < orgsArray.length(); ++i) {
                JSONObject org = orgsArray.getJSONObject(i);
                this.orgCats.put(org.getInt("orgId"), org.getString("tripCategoryId"));
            }
        }

        if (json.has("vehiclePersonal")) {
            JSONObject vehicleJson = json.getJSONObject("vehiclePersonal");
            this.vehicleClass = vehicleJson.optString("vehicleClassId", "");
            // An "id" that is not a valid UUID string makes UUID.fromString throw
            // IllegalArgumentException. A missing id leaves vehicleId null while vehicleClass may
            // still be set.
            this.vehicleId = vehicleJson.has("id") ? UUID.fromString(vehicleJson.getString("id")) : null;
        } else {
            this.vehicleId = null;
            this.vehicleClass = "";
        }

        // getJSONObject throws JSONException when "score" is present but is not an object, so an
        // unusable score fails the whole parse instead of leaving score null.
        if (json.has("score")) {
            JSONObject scoreJson = json.getJSONObject("score");
            if (scoreJson != null) {
                this.score = new DriveScore(scoreJson);
            }
        }
    }

    /**
     * Starts from the Activity JSON and adds this drive's keys. ne and sw are dereferenced, so a
     * Drive built with a null corner throws NullPointerException here. orgCats is not written, so
     * a Drive parsed back from this output has an empty OrgCats map.
     */
    @Override
    public JSONObject ToJson(){
        JSONObject json = super.ToJson();

        try{
            json.put("northEastLat", ne.Latitude());
            json.put("northEastLng", ne.Longitude());
            json.put("southWestLat", sw.Latitude());
            json.put("southWestLng", sw.Longitude());
            json.put("distanceMeters", distance);
            json.put("startAddress", startAddress);
            json.put("endAddress", endAddress);
            json.put("tripCategoryId",tripCategoryId);
            json.put("contextId",contextTag);

            // vehiclePersonal is written only when both the class and the id are known. A parsed
            // drive whose vehicle had a class but no id therefore loses the vehicle on the next
            // round trip.
            if (this.vehicleClass != null && !this.vehicleClass.equals("") && this.vehicleId != null) {
                JSONObject vehicleJson = new JSONObject() ;
                vehicleJson.put("vehicleClassId", this.vehicleClass);
                vehicleJson.put("id", this.vehicleId.toString());

                json.put("vehiclePersonal",vehicleJson);
            }

            // The score is written back as the same JSONObject it was parsed from, including keys
            // that DriveScore does not read.
            if (this.score != null && this.score.jsonObj != null) {
                json.put("score", this.score.jsonObj);
            }
        } catch(JSONException e) {
            // A failure part way through still returns the object with the keys put so far.
            Diag.w(TAG, "Failed to convert drive to json " + e);
        }

        return json;
    }

    @Override
    public String ToJsonStr(){
        return ToJson().toString();
    }

    /**
     * Equal only for the same runtime class and equal Activity state, then equal distance, trip
     * category, both corners and both addresses. Distance uses Double.compare, so NaN equals NaN
     * and 0.0 differs from -0.0. Context tag, score, orgs and vehicle are ignored, and the
     * compared fields must be non-null or this throws NullPointerException.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null
            || getClass() != o.getClass()
            || !super.equals(o)
        )
        {
            return false;
        }

        Drive activity = (Drive) o;

        if (Double.compare(activity.distance, distance) != 0)
        {
            return false;
        }
        if (!tripCategoryId.equals(activity.tripCategoryId))
        {
            return false;
        }
        if (!ne.equals(activity.ne))
        {
            return false;
        }
        if (!sw.equals(activity.sw))
        {
            return false;
        }
        if (!startAddress.equals(activity.startAddress))
        {
            return false;
        }
        return endAddress.equals(activity.endAddress);
    }

    /**
     * Folds the same fields as equals in the usual 31-multiplier chain, so equal drives hash
     * equally. Distance is hashed by its bit pattern, with the high and low 32 bits XORed.
     */
    @Override
    public int hashCode()
    {
        int result = super.hashCode();

        result = 31 * result + tripCategoryId.hashCode();
        result = 31 * result + ne.hashCode();
        result = 31 * result + sw.hashCode();
        long temp = Double.doubleToLongBits(distance);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + startAddress.hashCode();
        result = 31 * result + endAddress.hashCode();

        return result;
    }

    @Override
    public String toString()
    {
        return "Drive{" +
                "activity= " + super.toString() +
                "tripCategoryId='" + tripCategoryId + '\'' +
                ", ne=" + ne +
                ", sw=" + sw +
                ", distance=" + distance +
                ", startAddress='" + startAddress + '\'' +
                ", endAddress='" + endAddress + '\'' +
                '}';
    }

    /**
     * Trip category is the only field with a setter, and it feeds equals and hashCode. Changing it
     * on a Drive held in a hash-based collection breaks lookups for that drive.
     */
    public void TripCategoryId(String tripCategoryId) {
        this.tripCategoryId = tripCategoryId;
    }

    private static final String TAG = "Drive";
    private Point ne;
    private Point sw;
    /**
     * Meters, serialized as "distanceMeters".
     */
    private double distance;
    private String startAddress;
    private String endAddress;
    private String tripCategoryId;
    private String contextTag;
    private DriveScore score;
    /**
     * Maps each orgId to that organization's trip category id, as read from the "orgs" array.
     */
    private Map<Integer, String> orgCats;
    private UUID vehicleId;
    private String vehicleClass;
}
