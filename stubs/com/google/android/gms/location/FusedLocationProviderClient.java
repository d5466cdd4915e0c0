/*
 * STAND-IN for Play services' fused location client (served as an interface whose implementation
 * binds to the Play services app, which Robolectric's device lacks). It hands on to Android's
 * LocationManager, which Robolectric runs: updates come from the device's providers that the
 * request's priority uses (GPS and network for high accuracy, network for balanced or low power,
 * passive for no power), no faster than the request's minimum interval, each fix in a
 * LocationResult of its own (no batching) on the given looper; the last location is the newest fix
 * that an enabled provider holds. As the service does, it refuses an app without a location
 * permission (SecurityException). Only the members the app calls.
 */
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

public class FusedLocationProviderClient {

    /** The device's listener behind each callback, for the process: any client may remove it. */
    private static final Map<LocationCallback, android.location.LocationListener> listeners =
            Collections.synchronizedMap(new IdentityHashMap<>());

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /** A callback already registered is registered anew with this request. */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        checkLocationPermission(context);
        if (looper == null) {
            looper = Looper.myLooper();
            if (looper == null) {
                throw new IllegalStateException("invalid null looper");
            }
        }
        removeLocationUpdates(callback);
        LocationManager manager = manager(context);
        android.location.LocationListener listener =
                fix -> callback.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
        for (String provider : providers(request.getPriority())) {
            if (manager.getAllProviders().contains(provider)) {
                manager.requestLocationUpdates(provider, request.getMinUpdateIntervalMillis(),
                        request.getMinUpdateDistanceMeters(), listener, looper);
            }
        }
        listeners.put(callback, listener);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        android.location.LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            manager(context).removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }

    /** The newest fix that an enabled provider holds, or null when none has one. */
    public Task<Location> getLastLocation() {
        checkLocationPermission(context);
        LocationManager manager = manager(context);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return Tasks.forResult(newest);
    }

    private static String[] providers(int priority) {
        switch (priority) {
            case Priority.PRIORITY_HIGH_ACCURACY:
                return new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
            case Priority.PRIORITY_PASSIVE:
                return new String[]{LocationManager.PASSIVE_PROVIDER};
            default:
                return new String[]{LocationManager.NETWORK_PROVIDER};
        }
    }

    static LocationManager manager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Fine or coarse location, as the service asks of every caller. */
    static void checkLocationPermission(Context context) {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Client must have ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission");
        }
    }
}
