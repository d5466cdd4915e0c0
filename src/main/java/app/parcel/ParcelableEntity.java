package app.parcel;

import android.os.Parcelable;

/**
 * An object that travels as parcel bytes, read back with ParcelUtils.fromBytes and its creator.
 */
public interface ParcelableEntity extends Parcelable {
}
