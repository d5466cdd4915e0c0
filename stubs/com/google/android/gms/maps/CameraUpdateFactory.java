/*
 * STAND-IN for the Google Maps SDK's CameraUpdateFactory: the camera moves the app asks for.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        if (position == null) {
            throw new NullPointerException("cameraPosition must not be null");
        }
        return new CameraUpdate((current, w, h, density) -> position);
    }

    /** Centres on the point, keeping zoom, tilt and bearing. */
    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate((current, w, h, density) ->
                new CameraPosition(latLng, current.zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate((current, w, h, density) ->
                new CameraPosition(latLng, CameraUpdate.clampZoom(zoom), current.tilt, current.bearing));
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate((current, w, h, density) ->
                new CameraPosition(current.target, CameraUpdate.clampZoom(zoom), current.tilt, current.bearing));
    }

    /** Moves the camera by pixels: positive x to the east, positive y to the south. */
    public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
        return new CameraUpdate((current, w, h, density) -> {
            double world = CameraUpdate.worldPx(current.zoom, density);
            double x = CameraUpdate.worldX(current.target.longitude) + xPixel / world;
            double y = CameraUpdate.worldY(current.target.latitude) + yPixel / world;
            return new CameraPosition(CameraUpdate.fromWorld(x, y), current.zoom, current.tilt, current.bearing);
        });
    }

    /**
     * Fits the bounds in the map with `padding` pixels on each side. Like the library, it needs
     * the map to have been laid out.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((current, w, h, density) -> {
            if (w <= 0 || h <= 0) {
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. "
                        + "Most likely, layout has not yet occured for the map view.");
            }
            return fit(bounds, w, h, padding, density);
        });
    }

    /** Fits the bounds in an area of the given size, for a map that is not laid out yet. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height,
                                               final int padding) {
        return new CameraUpdate((current, w, h, density) -> fit(bounds, width, height, padding, density));
    }

    /**
     * The largest zoom at which the bounds' width and height both fit inside the area less the
     * padding, centred on the bounds (north up, no tilt). A single point gets the largest zoom.
     */
    static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding, float density) {
        double west = CameraUpdate.worldX(bounds.southwest.longitude);
        double east = CameraUpdate.worldX(bounds.northeast.longitude);
        double spanX = east - west;
        if (spanX < 0) {
            // Across the antimeridian.
            spanX += 1.0;
        }
        double top = CameraUpdate.worldY(bounds.northeast.latitude);
        double bottom = CameraUpdate.worldY(bounds.southwest.latitude);
        double spanY = bottom - top;

        double availableX = Math.max(1, width - 2 * padding) / density;
        double availableY = Math.max(1, height - 2 * padding) / density;
        double zoom = CameraUpdate.MAX_ZOOM;
        if (spanX > 0) {
            zoom = Math.min(zoom, log2(availableX / (CameraUpdate.TILE_DP * spanX)));
        }
        if (spanY > 0) {
            zoom = Math.min(zoom, log2(availableY / (CameraUpdate.TILE_DP * spanY)));
        }
        LatLng center = CameraUpdate.fromWorld(west + spanX / 2, (top + bottom) / 2);
        return new CameraPosition(center, CameraUpdate.clampZoom(zoom), 0.0f, 0.0f);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
