package com.talvolia.datamodel;

import com.google.android.gms.maps.model.LatLng;

/**
 * One stop of a journey being planned: an empty row, an address search result (a place
 * prediction, whose coordinates and address are set once the place is looked up), or the
 * device's current location.
 */
public class JourneyAddress {

    public enum Type {
        __empty__,
        __prediction__,
        __currentLocation__
    }

    private Type type;
    private CharSequence fullText;
    private CharSequence primaryText;
    private CharSequence secondaryText;
    private Integer distanceMeters;
    private String placeId;
    private String address;
    private LatLng coordinates;

    public JourneyAddress() {
        this(Type.__empty__);
    }

    public JourneyAddress(Type type) {
        this.type = type;
    }

    /**
     * A place prediction for the typed text; the texts keep the match's styling.
     */
    public JourneyAddress(CharSequence fullText, CharSequence primaryText, CharSequence secondaryText,
                          Integer distanceMeters, String placeId) {
        this(Type.__prediction__);
        this.fullText = fullText;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.distanceMeters = distanceMeters;
        this.placeId = placeId;
    }

    public Type getType() {
        return type;
    }

    public String getFullText() {
        return fullText != null ? fullText.toString() : null;
    }

    public CharSequence getPrimaryText() {
        return primaryText;
    }

    public CharSequence getSecondaryText() {
        return secondaryText;
    }

    public Integer getDistanceMeters() {
        return distanceMeters;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public LatLng getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(LatLng coordinates) {
        this.coordinates = coordinates;
    }
}
