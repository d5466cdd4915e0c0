/*
 * Copies the engine's IdentityVehicle field by field into a plain object, tagged with the
 * organization id the caller passes in, and turns each engine attachment into a BWAttachment. The
 * display helpers fall back in steps: label, then make, model and year, then VIN, with the NA
 * string standing for anything missing. COMPARATOR sorts by label and then external id without
 * regard to case. The attachment list is changed in place by addAttachment and removeAttachment.
 * The nested List subclass gives Gson a concrete element type when a stored list is read back.
 */
package com.talvolia.datamodel;

import android.content.Context;

import com.aware360.iDriveAware.R;
import com.mivaren.context.Attachment;
import com.mivaren.context.IdentityVehicle;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

/**
 * A fleet vehicle of one organization (a job's vehicle, a registered VIN), copied from the
 * engine's IdentityVehicle. The user's registered vehicles are stored as a List under the pref
 * keyVehicleIdentities_v3.
 */
public class BWVehicleIdentity {

    /**
     * A stored list of identities; its own class so Gson reads it back with its element type.
     */
    public static class List extends ArrayList<BWVehicleIdentity> {
    }

    /**
     * By label, then external id, ignoring case; missing values sort first.
     */
    public static final Comparator<BWVehicleIdentity> COMPARATOR = new Comparator<BWVehicleIdentity>() {
        @Override
        public int compare(BWVehicleIdentity v1, BWVehicleIdentity v2) {
            // Labels decide first; only a case-insensitive tie falls through to the external id.
            // For example, "Truck 2" and "truck 2" tie, so external ids "a3" and "A7" decide, and
            // "a3" sorts first.
            int c = nonNull(v1.label).compareToIgnoreCase(nonNull(v2.label));
            return c != 0 ? c : nonNull(v1.externalId).compareToIgnoreCase(nonNull(v2.externalId));
        }
    };

    /**
     * Plain fields copied once in the constructor; apart from attachments, none of them has a
     * setter.
     */
    private int id;
    private int orgId;
    private String externalId;
    private String label;
    private String vin;
    private String vehicleType;
    private String market;
    private int year;
    private String make;
    private String model;
    private String bodyType;
    private String transmission;
    private String trim;
    private String fuelTypeId;
    private String exteriorColor;
    private String exteriorColorOEM;
    private String interiorColor;
    private String licensePlate;
    private long licensePlateExpiration;
    private String licensePlateIssuedBy;
    /**
     * Built fresh in the constructor and handed out as is by getAttachments, so a caller's changes
     * to the returned list show up here.
     */
    private ArrayList<BWAttachment> attachments;

    public BWVehicleIdentity(IdentityVehicle identity, int orgId) {
        // orgId comes from the caller, not from the identity.
        this.orgId = orgId;
        id = identity.Id();
        externalId = identity.ExternalId();
        label = identity.Label();
        vin = identity.Vin();
        vehicleType = identity.VehicleType();
        market = identity.Market();
        year = identity.Year();
        make = identity.Make();
        model = identity.Model();
        bodyType = identity.BodyType();
        transmission = identity.Transmission();
        trim = identity.Trim();
        fuelTypeId = identity.FuelTypeId();
        exteriorColor = identity.ExteriorColor();
        exteriorColorOEM = identity.ExteriorColorOEM();
        interiorColor = identity.InteriorColor();
        licensePlate = identity.LicensePlate();
        licensePlateExpiration = identity.LicensePlateExpiration();
        licensePlateIssuedBy = identity.LicensePlateIssuedBy();
        attachments = new ArrayList<>();
        // Each engine attachment is wrapped in a BWAttachment, keeping the engine's order.
        for (Attachment a : identity.Attachments()) {
            attachments.add(new BWAttachment(a));
        }
    }

    /**
     * Null becomes "", so compareToIgnoreCase never gets null and a missing value sorts before any
     * non-empty one.
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * Null and "" both count as missing for every display helper.
     */
    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * The vehicle's label, else its make, model and year, else its VIN.
     */
    public String getDescriptionString(Context context) {
        if (!isEmpty(label)) {
            return label;
        }
        String makeModelYear = getMakeModelYearString(context);
        // getMakeModelYearString returns exactly the NA text when it has nothing, so matching that
        // text is what selects the VIN; with no VIN either, getVinString also gives NA.
        return !makeModelYear.equals(context.getString(R.string.NA)) ? makeModelYear : getVinString(context);
    }

    /**
     * Make, model and year joined by spaces, leaving out the missing ones; NA when all are.
     */
    public String getMakeModelYearString(Context context) {
        StringBuilder sb = new StringBuilder();
        // A year of 0 or less becomes null and is skipped like a missing make or model. For
        // example, make "Ford", no model and year 2019 give "Ford 2019".
        for (String part : new String[]{make, model, year > 0 ? String.valueOf(year) : null}) {
            if (!isEmpty(part)) {
                // A space goes only before the second and later parts, so there is never a leading
                // or doubled space.
                sb.append(sb.length() > 0 ? " " : "").append(part);
            }
        }
        return sb.length() > 0 ? sb.toString() : context.getString(R.string.NA);
    }

    public String getVinString(Context context) {
        return isEmpty(vin) ? context.getString(R.string.NA) : vin;
    }

    /**
     * The plate's expiry date, or NA when there is none.
     */
    public String getLicensePlateExpirationString(Context context) {
        // 0 stands for no expiry date; any other value is formatted by
        // BWJobTaskDate.getValueString.
        return licensePlateExpiration == 0 ? context.getString(R.string.NA)
                : BWJobTaskDate.getValueString(context, licensePlateExpiration);
    }

    public ArrayList<BWAttachment> getAttachments() {
        return attachments;
    }

    public void addAttachment(BWAttachment attachment) {
        attachments.add(attachment);
    }

    public void removeAttachment(int attachmentId) {
        // Goes through the whole list and removes every attachment with that id, not just the
        // first. Removing through the iterator avoids a ConcurrentModificationException. An id
        // that matches nothing leaves the list unchanged.
        for (Iterator<BWAttachment> it = attachments.iterator(); it.hasNext(); ) {
            if (it.next().getId() == attachmentId) {
                it.remove();
            }
        }
    }

    public int getId() { return id; }
    public int getOrgId() { return orgId; }
    public String getExternalId() { return externalId; }
    public String getLabel() { return label; }
    public String getVin() { return vin; }
    public String getVehicleType() { return vehicleType; }
    public String getMarket() { return market; }
    public int getYear() { return year; }
    public String getMake() { return make; }
    public String getModel() { return model; }
    public String getBodyType() { return bodyType; }
    public String getTransmission() { return transmission; }
    public String getTrim() { return trim; }
    public String getFuelTypeId() { return fuelTypeId; }
    public String getExteriorColor() { return exteriorColor; }
    public String getExteriorColorOEM() { return exteriorColorOEM; }
    public String getInteriorColor() { return interiorColor; }
    public String getLicensePlate() { return licensePlate; }
    public String getLicensePlateIssuedBy() { return licensePlateIssuedBy; }
}
