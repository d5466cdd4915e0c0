/*
 * Carries a BWVehicleIdentity in OrgParcelWrapper's class-name-plus-JSON format and exposes it
 * typed as data.
 */
package parcel;

import android.os.Parcel;

import com.talvolia.datamodel.BWVehicleIdentity;

/** A vehicle's identity for IdentityVehicleActivity; it is in data. */
public final class VehicleIdentityParcel extends OrgParcelWrapper {
    public final BWVehicleIdentity data;

    public VehicleIdentityParcel(BWVehicleIdentity identity) {
        super(identity);
        this.data = identity;
    }

    private VehicleIdentityParcel(Parcel in) {
        super(in);
        // Casts the value the superclass decoded; the cast holds because the writer stored value's
        // runtime class name, and a null value leaves data null.
        this.data = (BWVehicleIdentity) value;
    }

    /**
     * Its own CREATOR makes the unparcelled object this subclass, so data is filled.
     */
    public static final Creator<VehicleIdentityParcel> CREATOR = new Creator<VehicleIdentityParcel>() {
        @Override
        public VehicleIdentityParcel createFromParcel(Parcel in) {
            return new VehicleIdentityParcel(in);
        }

        @Override
        public VehicleIdentityParcel[] newArray(int size) {
            return new VehicleIdentityParcel[size];
        }
    };
}
