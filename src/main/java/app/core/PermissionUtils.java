/*
 * Picks the location permission to request for the running Android release, and checks a
 * permission-request result, logging each permission that was not granted.
 */
package app.core;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import com.mivaren.context.Diag;

public final class PermissionUtils {
    public static String locationPermission;

    public static boolean checkGrantResults(String[] permissions, int[] grantResults) {
        int x;
        boolean result = true;
        // The loop keeps going after a denial so every denied permission gets logged; an empty
        // grantResults array yields true.
        for (x = 0; x < grantResults.length; ++x) {
            if (grantResults[x] != PackageManager.PERMISSION_GRANTED) {
                Diag.e("Permission", "Failed to get grant results for " + permissions[x]);
                result = false;
            }
        }
        return result;
    }

    static {
        // Below Android 10 (Q) fine location is used; from Q on, background location is requested
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            locationPermission = Manifest.permission.ACCESS_FINE_LOCATION;
        else
            locationPermission = Manifest.permission.ACCESS_BACKGROUND_LOCATION;
    }
}
