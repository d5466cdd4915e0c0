/*
 * STAND-IN for the Google Maps SDK's GoogleMapOptions: the options a map view or fragment starts
 * with. The app only passes it on, so it carries the map type alone.
 */
package com.google.android.gms.maps;

import android.os.Parcel;
import android.os.Parcelable;

public final class GoogleMapOptions implements Parcelable {
    private int mapType = GoogleMap.MAP_TYPE_NORMAL;

    public GoogleMapOptions() {
    }

    public GoogleMapOptions mapType(int mapType) {
        this.mapType = mapType;
        return this;
    }

    public int getMapType() {
        return mapType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mapType);
    }

    public static final Creator<GoogleMapOptions> CREATOR = new Creator<GoogleMapOptions>() {
        @Override
        public GoogleMapOptions createFromParcel(Parcel source) {
            return new GoogleMapOptions().mapType(source.readInt());
        }

        @Override
        public GoogleMapOptions[] newArray(int size) {
            return new GoogleMapOptions[size];
        }
    };
}
