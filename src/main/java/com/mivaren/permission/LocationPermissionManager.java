/*
 * Treats location as granted only when fine location is held and, from Android Q on, background
 * location as well. A manager whose context has been collected reports not granted.
 */
package com.mivaren.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class LocationPermissionManager extends PermissionManager {

    public LocationPermissionManager(Context context) {
        super(context);
    }

    @Override
    public boolean isGranted() {
        Context context = wContext.get();
        if (context == null) return false;
        boolean accessFineLocation =
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED;
        // Below Q there is no separate background permission, so this part counts as granted; e.g.
        // on API 28 with fine location held, the result is true.
        boolean accessBackgroundLocation = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED;
        return accessFineLocation && accessBackgroundLocation;
    }

    @Override
    public String type() { return "Location"; }
}
