/*
 * Passes a BWHumanIdentity between screens in OrgParcelWrapper's class-name-plus-JSON format,
 * keeping a typed reference in data beside the untyped value.
 */
package parcel;

import android.os.Parcel;

import com.talvolia.datamodel.BWHumanIdentity;

/** A person's identity (customer, creator, dispatcher) for IdentityHumanActivity; it is in data. */
public final class HumanIdentityParcel extends OrgParcelWrapper {
    public final BWHumanIdentity data;

    public HumanIdentityParcel(BWHumanIdentity identity) {
        super(identity);
        this.data = identity;
    }

    private HumanIdentityParcel(Parcel in) {
        super(in);
        // The superclass has already rebuilt value from the parcel. The cast holds because
        // writeToParcel stored value's own class name, and a null value gives null data.
        this.data = (BWHumanIdentity) value;
    }

    public static final Creator<HumanIdentityParcel> CREATOR = new Creator<HumanIdentityParcel>() {
        @Override
        public HumanIdentityParcel createFromParcel(Parcel in) {
            return new HumanIdentityParcel(in);
        }

        @Override
        public HumanIdentityParcel[] newArray(int size) {
            return new HumanIdentityParcel[size];
        }
    };
}
