/*
 * STAND-IN for the Google Maps SDK's BitmapDescriptor: the image of a marker, made by
 * BitmapDescriptorFactory. It keeps what it was made from (a bitmap, a drawable resource, or the
 * default pin's hue), so a map snapshot can draw it.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;
    final int resourceId;
    final float hue;

    BitmapDescriptor(Bitmap bitmap, int resourceId, float hue) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.hue = hue;
    }

    /** The image it was made from, or null (stand-in only: the map snapshot draws it). */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The drawable it was made from, or 0 (stand-in only: the map snapshot draws it). */
    public int getResourceId() {
        return resourceId;
    }
}
