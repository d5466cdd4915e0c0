package app.mapinternal;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * How the maps library's Binder calls write their arguments (copied from it): a parcelable behind
 * a present flag, an interface as its binder.
 */
public final class ParcelHelper {

    private ParcelHelper() {
    }

    public static void writeParcelable(final Parcel parcel, final Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }

    public static void writeStrongInterface(final Parcel parcel, final IInterface value) {
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }
}
