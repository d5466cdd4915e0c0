package app.parcel;

import android.os.Parcel;

import com.talvolia.datamodel.BWPhone;

import parcel.OrgParcelWrapper;

/** A phone number added, updated or deleted on the profile, as an Intent extra; it is in value. */
public final class PhoneExtra extends OrgParcelWrapper {
    public PhoneExtra(BWPhone phone) {
        super(phone);
    }

    private PhoneExtra(Parcel in) {
        super(in);
    }

    public static final Creator<PhoneExtra> CREATOR = new Creator<PhoneExtra>() {
        @Override
        public PhoneExtra createFromParcel(Parcel in) {
            return new PhoneExtra(in);
        }

        @Override
        public PhoneExtra[] newArray(int size) {
            return new PhoneExtra[size];
        }
    };
}
