/*
 * STAND-IN for the Google Maps SDK's CameraUpdate: a camera move made by CameraUpdateFactory and
 * applied by GoogleMap.moveCamera / animateCamera. Moves that depend on the map's size (bounds,
 * scrolling) are worked out when the map applies them, on the Web Mercator projection with
 * 256 dp tiles that the library uses.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    static final float MIN_ZOOM = 2.0f;
    static final float MAX_ZOOM = 21.0f;
    static final double TILE_DP = 256.0;

    /** The camera after the move, from the camera before it and the map's size in pixels. */
    interface Move {
        CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }

    static float clampZoom(double zoom) {
        return (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /** Longitude as a fraction of the world's width, 0 at -180 and 1 at 180. */
    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude as a fraction of the world's height, 0 at the top (about 85 N) and 1 at the bottom. */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitude(double worldY) {
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - worldY) * 2 * Math.PI)) - Math.PI / 2);
    }

    /** The world's width in pixels at a zoom. */
    static double worldPx(float zoom, float density) {
        return TILE_DP * Math.pow(2, zoom) * density;
    }

    static LatLng fromWorld(double x, double y) {
        return new LatLng(latitude(Math.max(0, Math.min(1, y))), x * 360.0 - 180.0);
    }
}
