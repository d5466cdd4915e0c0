/*
 * Flattens a LocationList into a parcel as a count followed by each location in
 * LocationParcelable's field layout. It rebuilds the list by reading that many locations back into
 * a new list, so index order survives.
 */
package locations;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The whole LoMa location list as a fragment argument, in its order.
 */
public final class LocationListParcelable implements Parcelable {
    public final LocationList locations;

    public LocationListParcelable(LocationList locations) {
        this.locations = locations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count comes first so the reader knows how many records follow, since a record has no
        // end marker of its own.
        dest.writeInt(locations.size());
        for (int i = 0; i < locations.size(); i++) {
            LocationParcelable.write(dest, locations.get(i));
        }
    }

    public static final Creator<LocationListParcelable> CREATOR = new Creator<LocationListParcelable>() {
        @Override
        public LocationListParcelable createFromParcel(Parcel in) {
            LocationList list = new LocationList();
            // Counts down from the stored size; a size of 0 leaves the list empty.
            for (int i = in.readInt(); i > 0; i--) {
                list.add(LocationParcelable.read(in));
            }
            return new LocationListParcelable(list);
        }

        @Override
        public LocationListParcelable[] newArray(int size) {
            return new LocationListParcelable[size];
        }
    };
}
