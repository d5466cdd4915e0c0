package app.maputils;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Static helpers of the maps that the shrunk build kept in one class: marker images and camera
 * moves, over the Maps SDK's factories.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    public static BitmapDescriptor fromResource(final int resourceId) {
        return BitmapDescriptorFactory.fromResource(resourceId);
    }

    /** Fits the bounds in an area of width by height pixels, padding pixels from each side. */
    public static CameraUpdate cameraForBounds(final LatLngBounds bounds, final int width, final int height,
                                               final int padding) {
        return CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
    }

    /** Fits the bounds in the laid-out map, padding pixels from each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return CameraUpdateFactory.newLatLngBounds(bounds, padding);
    }
}
