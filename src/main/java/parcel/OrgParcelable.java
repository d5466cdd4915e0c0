/*
 * Carries a BWOrganization in OrgParcelWrapper's class-name-plus-JSON format; it adds no field, so
 * readers take the organization from value and cast it.
 */
package parcel;

import android.os.Parcel;

import com.talvolia.datamodel.BWOrganization;

/** An organization as a fragment argument ("keyOrg"); the organization is in value. */
public final class OrgParcelable extends OrgParcelWrapper {
    public OrgParcelable(BWOrganization organization) {
        super(organization);
    }

    private OrgParcelable(Parcel in) {
        super(in);
    }

    /**
     * Lets an unparcelled argument come back as an OrgParcelable rather than the base wrapper.
     */
    public static final Creator<OrgParcelable> CREATOR = new Creator<OrgParcelable>() {
        @Override
        public OrgParcelable createFromParcel(Parcel in) {
            return new OrgParcelable(in);
        }

        @Override
        public OrgParcelable[] newArray(int size) {
            return new OrgParcelable[size];
        }
    };
}
