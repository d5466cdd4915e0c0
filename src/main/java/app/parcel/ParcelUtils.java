package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public final class ParcelUtils {
    /**
     * Convert given data bytes into a {@link ParcelableEntity} using given {@link Parcelable.Creator}
     * @param <T> type of parcelable entity
     * @param bytes byte array that should represent given parcelable entity
     * @param creator given parcelable entity creator
     * @return instance created by the given creator
     */
    public static <T extends ParcelableEntity> T fromBytes(final byte[] bytes, final Parcelable.Creator<T> creator) {
        // Bytes must be non-null too, since their length is read.
        Objects.requireNonNull(creator, "null reference");

        final Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // Unmarshalling leaves the position at the end of the data. Without this rewind, the
        // creator would read nothing.
        parcel.setDataPosition(0);
        final T object = creator.createFromParcel(parcel);
        // Returns the parcel to the pool, so the created object must not keep the parcel.
        parcel.recycle();

        return object;
    }
}
