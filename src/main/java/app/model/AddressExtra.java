package app.model;

import android.os.Parcel;

import com.talvolia.datamodel.BWAddress;

import parcel.OrgParcelWrapper;

/** An address added, updated or deleted on the profile, as an Intent extra; it is in value. */
public final class AddressExtra extends OrgParcelWrapper {
    public AddressExtra(BWAddress address) {
        super(address);
    }

    private AddressExtra(Parcel in) {
        super(in);
    }

    public static final Creator<AddressExtra> CREATOR = new Creator<AddressExtra>() {
        @Override
        public AddressExtra createFromParcel(Parcel in) {
            return new AddressExtra(in);
        }

        @Override
        public AddressExtra[] newArray(int size) {
            return new AddressExtra[size];
        }
    };
}
