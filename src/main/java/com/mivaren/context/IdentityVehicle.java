/*
 * Wraps one fleet vehicle record held as JSON: its registration, make and model, colors, license
 * plate and attached files. Each accessor reads the backing object on every call, so nothing is
 * cached and the list accessor builds a new list each time.
 */
package com.mivaren.context;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A vehicle's identity in a fleet, registered by its VIN (FleetManager.RegisterVehicleIdentity),
 * with what the fleet knows of it. Missing fields read as "" and 0.
 */
public class IdentityVehicle extends Identity {

    /**
     * The text form goes to Identity's string constructor, and both forms expose the same
     * accessors.
     */
    public IdentityVehicle(String json) {
        super(json);
    }

    public IdentityVehicle(JSONObject json) {
        super(json);
    }

    /**
     * Each string accessor falls back to "" through CkBase.optString, so callers cannot tell an
     * absent field from an empty one.
     */
    public String ExternalId() {
        return optString(jsonObj, "externalId", "");
    }

    public String Label() {
        return optString(jsonObj, "label", "");
    }

    public String Vin() {
        return optString(jsonObj, "vin", "");
    }

    public String VehicleType() {
        return optString(jsonObj, "vehicleType", "");
    }

    public String Market() {
        return optString(jsonObj, "market", "");
    }

    /** The model year; 0 when unknown. */
    public int Year() {
        // org.json's optInt also turns a numeric string such as "2019" into 2019, and any other
        // non-number gives 0.
        return jsonObj.optInt("year");
    }

    public String Make() {
        return optString(jsonObj, "make", "");
    }

    public String Model() {
        return optString(jsonObj, "model", "");
    }

    public String BodyType() {
        return optString(jsonObj, "bodyType", "");
    }

    public String Transmission() {
        return optString(jsonObj, "transmission", "");
    }

    public String Trim() {
        return optString(jsonObj, "trim", "");
    }

    public String FuelTypeId() {
        return optString(jsonObj, "fuelTypeId", "");
    }

    public String ExteriorColor() {
        return optString(jsonObj, "exteriorColor", "");
    }

    public String ExteriorColorOEM() {
        return optString(jsonObj, "exteriorColorOEM", "");
    }

    public String InteriorColor() {
        return optString(jsonObj, "interiorColor", "");
    }

    public String LicensePlate() {
        return optString(jsonObj, "licensePlate", "");
    }

    /** Epoch milliseconds; 0 when unknown. */
    public long LicensePlateExpiration() {
        // Read together with its companion time-zone key through CkBase.getTimeStamp, as
        // GeoFence.CreatedAt is.
        return getTimeStamp("licensePlateExpiration", "licensePlateExpirationTimeZone");
    }

    public String LicensePlateIssuedBy() {
        return optString(jsonObj, "licensePlateIssuedBy", "");
    }

    /** Elements wrap the attachment under "file", as in Job.Attachments(). */
    public ArrayList<Attachment> Attachments() {
        ArrayList<Attachment> files = new ArrayList<>();
        // Identity.Objects drops elements that are not objects or that have no "file" object, so
        // this list can be shorter than "files".
        for (JSONObject o : Objects("files", "file")) {
            files.add(new Attachment(o));
        }
        return files;
    }
}
