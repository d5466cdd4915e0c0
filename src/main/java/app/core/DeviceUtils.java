package app.core;

import android.content.Context;
import android.content.pm.PackageManager;

/** What the device offers for drive detection. */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    /** Drives are detected from the accelerometer and GPS, so both must be present. */
    public static boolean isSupported(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)
                && pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
    }
}
