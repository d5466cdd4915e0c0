/*
 * STAND-IN for the Google Maps SDK's Marker: a marker on a GoogleMap, holding what it is given.
 * Showing its info window asks the map's InfoWindowAdapter for the window's view, as the library
 * does, and keeps that view.
 */
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.function.Consumer;
import java.util.function.Function;

public final class Marker {
    private final String id;
    private final Function<Marker, View> infoWindowMaker;
    private final Consumer<Object> remover;
    private LatLng position;
    private BitmapDescriptor icon;
    private float zIndex;
    private String title;
    private boolean visible;
    private Object tag;
    private View infoWindow;
    private boolean infoWindowShown;

    /** Made by GoogleMap.addMarker: the map builds info windows and takes removed markers. */
    public Marker(String id, MarkerOptions options, Function<Marker, View> infoWindowMaker, Consumer<Object> remover) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.id = id;
        this.infoWindowMaker = infoWindowMaker;
        this.remover = remover;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.zIndex = options.getZIndex();
        this.title = options.getTitle();
        this.visible = options.isVisible();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latlng) {
        if (latlng == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = latlng;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public float getZIndex() {
        return zIndex;
    }

    public String getTitle() {
        return title;
    }

    public boolean isVisible() {
        return visible;
    }

    /** A hidden marker also closes its info window. */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            hideInfoWindow();
        }
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** Opens the info window with the view the map's adapter gives; a hidden marker shows none. */
    public void showInfoWindow() {
        if (!visible) {
            return;
        }
        infoWindow = infoWindowMaker.apply(this);
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindow = null;
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** The info window's view while it is shown (null for the library's default window). */
    public View getInfoWindowView() {
        return infoWindow;
    }

    public void remove() {
        hideInfoWindow();
        remover.accept(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Marker && ((Marker) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
