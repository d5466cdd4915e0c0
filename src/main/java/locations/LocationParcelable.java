/*
 * Writes a Location's fields into a parcel in a fixed order and reads them back in that same order
 * into a new Location. The static write and read are shared with LocationListParcelable, so each
 * list entry has the same layout.
 */
package locations;

import android.os.Parcel;
import android.os.Parcelable;

import com.mivaren.context.Location;

import java.util.SimpleTimeZone;

/**
 * One location as a fragment argument. Every field of the location goes into the parcel, the
 * time zone as its id and raw offset.
 */
public final class LocationParcelable implements Parcelable {
    public final Location location;

    public LocationParcelable(Location location) {
        this.location = location;
    }

    /**
     * The order here is the parcel format: read must take the same fields in the same order and
     * types, or every later field is misread.
     */
    public static void write(Parcel dest, Location l) {
        dest.writeDouble(l.lat);
        dest.writeDouble(l.lng);
        dest.writeDouble(l.alt);
        dest.writeDouble(l.bea);
        dest.writeDouble(l.spd);
        dest.writeDouble(l.acc);
        dest.writeInt(l.state);
        dest.writeLong(l.ts);
        // A null zone is written as a null id and offset 0; read uses the null id to give back a
        // null zone and ignores the offset.
        dest.writeString(l.tz == null ? null : l.tz.getID());
        dest.writeInt(l.tz == null ? 0 : l.tz.getRawOffset());
        dest.writeString(l.address);
    }

    public static Location read(Parcel in) {
        double lat = in.readDouble();
        double lng = in.readDouble();
        double alt = in.readDouble();
        double bea = in.readDouble();
        double spd = in.readDouble();
        double acc = in.readDouble();
        int state = in.readInt();
        long ts = in.readLong();
        String tzId = in.readString();
        int tzOffset = in.readInt();
        String address = in.readString();
        // The rebuilt zone is a SimpleTimeZone built from the raw offset and id only, so it has no
        // daylight-saving rules; e.g. an offset of 3600000 becomes a fixed zone one hour ahead of
        // UTC.
        return new Location(lat, lng, alt, bea, spd, acc, state, ts,
                tzId == null ? null : new SimpleTimeZone(tzOffset, tzId), address);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        write(dest, location);
    }

    public static final Creator<LocationParcelable> CREATOR = new Creator<LocationParcelable>() {
        @Override
        public LocationParcelable createFromParcel(Parcel in) {
            return new LocationParcelable(read(in));
        }

        @Override
        public LocationParcelable[] newArray(int size) {
            return new LocationParcelable[size];
        }
    };
}
