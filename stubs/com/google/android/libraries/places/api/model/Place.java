/*
 * STAND-IN (Places SDK replacement): a place of the address list, with its coordinates.
 */
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    public enum Field {
        ID,
        NAME,
        ADDRESS,
        LAT_LNG
    }

    private final String id;
    private final String name;
    private final String address;
    private final LatLng latLng;

    /** Made by the client from its address list. */
    public Place(String id, String name, String address, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
