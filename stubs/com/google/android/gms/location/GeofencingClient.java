/*
 * STAND-IN for Play services' geofencing client (served as an interface whose implementation
 * binds to the Play services app, which Robolectric's device lacks). The fences are kept for the
 * application, as the system's location service keeps them, each with the PendingIntent that it
 * was added with; a fence added under a request id already kept replaces it. While any fence is
 * kept, the device's locations (GPS and network providers of Android's LocationManager, which
 * Robolectric runs) are checked against each fence's circle. A crossing of the edge that the fence
 * watches (enter, exit; dwell once the device has stayed inside for the loitering delay) sends its
 * PendingIntent with the extras that GeofencingEvent.fromIntent reads: the transition, the fences
 * that crossed (parcelled) and the triggering location. The first location after a fence is added
 * tells a device already inside (or outside) only when the request's initial trigger asks for it.
 * Adding needs the fine location permission; expiration and responsiveness are not applied.
 * Only the members the app calls.
 */
package com.google.android.gms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class GeofencingClient {

    /** The fences of each application. */
    private static final Map<Context, Monitor> monitors = new WeakHashMap<>();

    private final Monitor monitor;

    GeofencingClient(Context context) {
        Context app = context.getApplicationContext();
        synchronized (monitors) {
            Monitor m = monitors.get(app);
            if (m == null) {
                m = new Monitor(app);
                monitors.put(app, m);
            }
            monitor = m;
        }
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent intent) {
        if (monitor.app.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return Tasks.forException(new ApiException(new Status(GeofenceStatusCodes.GEOFENCE_INSUFFICIENT_LOCATION_PERMISSION)));
        }
        monitor.add(request, intent);
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(PendingIntent intent) {
        monitor.remove(intent);
        return Tasks.forResult(null);
    }

    /** A kept fence and what the device's locations have told of it so far. */
    private static final class Watched {
        final Geofence fence;
        final PendingIntent intent;
        final int initialTrigger;
        /** Null until the first location after the fence was added. */
        Boolean inside;
        long enteredAt;
        /** Whether a dwell may still be told for this stay inside. */
        boolean dwellDue;

        Watched(Geofence fence, PendingIntent intent, int initialTrigger) {
            this.fence = fence;
            this.intent = intent;
            this.initialTrigger = initialTrigger;
        }

        boolean watches(int transition) {
            return (fence.getTransitionTypes() & transition) != 0;
        }
    }

    /** The application's fences, and the device's locations checked against them. */
    private static final class Monitor implements android.location.LocationListener {
        final Context app;
        private final List<Watched> fences = new ArrayList<>();

        Monitor(Context app) {
            this.app = app;
        }

        synchronized void add(GeofencingRequest request, PendingIntent intent) {
            for (Geofence fence : request.getGeofences()) {
                removeWhere(null, fence.getRequestId());
                fences.add(new Watched(fence, intent, request.getInitialTrigger()));
            }
            if (!fences.isEmpty()) {
                LocationManager manager = FusedLocationProviderClient.manager(app);
                manager.removeUpdates(this);
                for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    if (manager.getAllProviders().contains(provider)) {
                        manager.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper());
                    }
                }
            }
        }

        synchronized void remove(PendingIntent intent) {
            removeWhere(intent, null);
        }

        /** Drops the fences sent through the intent, or kept under the request id. */
        private void removeWhere(PendingIntent intent, String requestId) {
            for (Iterator<Watched> it = fences.iterator(); it.hasNext(); ) {
                Watched w = it.next();
                if (w.intent.equals(intent) || w.fence.getRequestId().equals(requestId)) {
                    it.remove();
                }
            }
            if (fences.isEmpty()) {
                FusedLocationProviderClient.manager(app).removeUpdates(this);
            }
        }

        @Override
        public void onLocationChanged(Location fix) {
            // The fences that crossed, by intent and transition, in the order they were added.
            Map<PendingIntent, Map<Integer, ArrayList<byte[]>>> crossed = new LinkedHashMap<>();
            synchronized (this) {
                for (Watched w : fences) {
                    float[] meters = new float[1];
                    Location.distanceBetween(fix.getLatitude(), fix.getLongitude(),
                            w.fence.getLatitude(), w.fence.getLongitude(), meters);
                    boolean inside = meters[0] <= w.fence.getRadius();
                    int transition = 0;
                    if (w.inside == null) {
                        if (inside && (w.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0) {
                            transition = Geofence.GEOFENCE_TRANSITION_ENTER;
                        } else if (!inside && (w.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_EXIT) != 0) {
                            transition = Geofence.GEOFENCE_TRANSITION_EXIT;
                        }
                        w.dwellDue = inside && (w.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_DWELL) != 0;
                    } else if (inside != w.inside) {
                        transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                        w.dwellDue = inside;
                    }
                    if (inside && !Boolean.TRUE.equals(w.inside)) {
                        w.enteredAt = fix.getTime();
                    }
                    w.inside = inside;
                    if (transition != 0 && w.watches(transition)) {
                        add(crossed, w, transition);
                    }
                    if (inside && w.dwellDue && w.watches(Geofence.GEOFENCE_TRANSITION_DWELL)
                            && fix.getTime() - w.enteredAt >= w.fence.getLoiteringDelay()) {
                        w.dwellDue = false;
                        add(crossed, w, Geofence.GEOFENCE_TRANSITION_DWELL);
                    }
                }
            }
            for (Map.Entry<PendingIntent, Map<Integer, ArrayList<byte[]>>> byIntent : crossed.entrySet()) {
                for (Map.Entry<Integer, ArrayList<byte[]>> event : byIntent.getValue().entrySet()) {
                    Intent extras = new Intent()
                            .putExtra("com.google.android.location.intent.extra.transition", (int) event.getKey())
                            .putExtra("com.google.android.location.intent.extra.geofence_list", event.getValue())
                            .putExtra("com.google.android.location.intent.extra.triggering_location", fix);
                    try {
                        byIntent.getKey().send(app, 0, extras);
                    } catch (PendingIntent.CanceledException e) {
                        // As the service does, fences whose intent was cancelled are dropped.
                        remove(byIntent.getKey());
                    }
                }
            }
        }

        private static void add(Map<PendingIntent, Map<Integer, ArrayList<byte[]>>> crossed, Watched w, int transition) {
            crossed.computeIfAbsent(w.intent, k -> new LinkedHashMap<>())
                    .computeIfAbsent(transition, k -> new ArrayList<>())
                    .add(SafeParcelableSerializer.serializeToBytes((SafeParcelable) w.fence));
        }
    }
}
