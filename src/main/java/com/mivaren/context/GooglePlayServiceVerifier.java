package com.mivaren.context;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Checks that Google Play services, which the SDK's location and activity recognition use, are
 * available on the device.
 */
public class GooglePlayServiceVerifier {
    private static final String LOG_AREA = "GooglePlayServiceVerifier";

    /**
     * 0 when Play services are available, else their ConnectionResult code (e.g. 1 when missing,
     * 2 when they need an update).
     */
    public static int Verify(Context context) {
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (code != ConnectionResult.SUCCESS) {
            Diag.w(LOG_AREA, "Google Play services unavailable: " + code);
        }
        return code;
    }
}
