/*
 * Manages subscriptions of native location listeners to the fused location provider. Every
 * operation is posted to one background handler thread, so they run one at a time in the order
 * they were posted. Listeners are kept in a TreeSet ordered by their native comparison, under a
 * lock. Registering builds a high-accuracy request and subscribes the listener, and any failure
 * sends an error to every registered listener. Unregistering finds the stored instance that
 * matches, removes its updates and frees the native side of both objects.
 */
package com.mivaren.location;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.mivaren.capability.NativeDeviceCapabilityManager;
import com.mivaren.context.Diag;

import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;

public class NativeLocationManager {

    private static final String LOG_AREA = "AndroidLocationManager";

    private static final int COARSE = 1;
    private static final int FINE = 2;

    private  boolean mute = false;

    /**
     * Ordered and deduplicated through NativeLocationListener.compareTo, so a listener whose
     * native comparison returns zero against one already stored is not added again.
     */
    private TreeSet<NativeLocationListener> listeners;

    private FusedLocationProviderClient locationClient;
    private NativeDeviceCapabilityManager capabilityManager;

    /**
     * Protects the listener set; all posted runnables also take it before touching the set or its
     * members.
     */
    private ReentrantLock lock;

    private Handler handler;

    public NativeLocationManager(Context context, NativeDeviceCapabilityManager capabilityManager) {

        // The thread's looper runs every posted runnable in posting order, so a register and a
        // later unregister of the same listener cannot swap places.
        HandlerThread ht = new HandlerThread("NativeLocationManager");
        ht.start();
        handler = new Handler(ht.getLooper());

        listeners = new TreeSet<>();
        lock = new ReentrantLock();

        this.capabilityManager = capabilityManager;

        Api<Api.ApiOptions.NoOptions> api = LocationServices.API;
        locationClient = LocationServices.getFusedLocationProviderClient(context);
    }

    private void Mute(final boolean mute){

        handler.post(new Runnable() {
            @Override
            public void run() {

                Diag.i(LOG_AREA, mute ? "Mute" : "Unmute");
                // The field is set before the lock is taken; RegisterNativeListener copies it into
                // each new listener so late arrivals inherit the current state.
                NativeLocationManager.this.mute = mute;

                lock.lock();

                for (NativeLocationListener listener : listeners) {
                    listener.Mute(mute);
                }

                lock.unlock();
            }
        });
    }

    private boolean Mute() {
        return mute;
    }

    private void NotifyListenersOfError() {

        // Posting runs the loop on the handler thread under the lock, whichever thread reports the
        // failure; every registered listener is told, not only the one whose request failed.
        handler.post(new Runnable() {

            @Override
            public void run() {

                lock.lock();

                for (NativeLocationListener listener : listeners) {
                    listener.OnLocationUnavailable();
                }

                lock.unlock();
            }
        });
    }

    private void RegisterNativeListener(final int accuracy, final double distFilterMeters, final NativeLocationListener l) {

        handler.post(new Runnable() {

            @Override
            public void run() {

                lock.lock();
                capabilityManager.checkLocationPermission();
                // If an equal listener is already stored, the set keeps that one, but the request
                // below is still made with l.
                listeners.add(l);
                l.Mute(mute);

                // 500 ms fastest interval, 1000 ms interval, high accuracy priority, no minimum
                // displacement, waiting for an accurate first fix.
                // Only COARSE departs from this request: it lets the fixes be batched for up to
                // 10 s. FINE and any other value keep it unchanged.
                LocationRequest locationRequest =
                        new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1000L)
                                .setMinUpdateIntervalMillis(500L)
                                .setMinUpdateDistanceMeters(0.0f)
                                .setMaxUpdateDelayMillis(accuracy == COARSE ? 10000L : 0L)
                                .setWaitForAccurateLocation(true)
                                .build();

                try {
                    // The request is subscribed with l itself as the callback, so removing updates
                    // later needs that same instance.
                    locationClient.requestLocationUpdates(locationRequest, l, null).addOnCompleteListener(
                            new OnCompleteListener<Void>() {

                                @Override
                                public void onComplete(Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        Diag.i(LOG_AREA, new StringBuilder("requestLocationUpdates success: ")
                                                .append(l.getNativeHandle()).toString());
                                    } else {
                                        Diag.w(LOG_AREA, new StringBuilder("Request for location updates unsuccessful, notify listeners of error: ")
                                                .append(l.getNativeHandle()).toString());
                                        // An asynchronous failure reaches every listener through a
                                        // fresh post, which runs after this runnable has released
                                        // the lock.
                                        NotifyListenersOfError();
                                    }
                                }
                            }
                    );
                } catch(Exception e) {
                    // A synchronous failure from the request takes the same error path as an
                    // asynchronous one.
                    Diag.w(LOG_AREA, "Got exception when registering for location: " + e);
                    NotifyListenersOfError();
                } finally {
                    // Releases the lock on both the success and the exception path.
                    lock.unlock();
                }

            }
        });


    }

    private void UnRegisterNativeListener(final NativeLocationListener l){

        handler.post(new Runnable() {

            @Override
            public void run() {

                lock.lock();
                if (l == null) {
                    Diag.e(LOG_AREA, "Tried to unregister location listener that is null");
                    lock.unlock();
                    return;
                }

                NativeLocationListener actual_listener = null;
                // Captured so the asynchronous completion log can name the handle.
                final long handle = l.getNativeHandle();

                // The object passed in may be a different wrapper of the same native listener, so
                // the stored instance is found by native comparison; a TreeSet holds at most one
                // element comparing equal.
                for (NativeLocationListener L : listeners) {
                    if (L.compareTo(l) == 0) {
                        actual_listener = L;
                    }
                }

                // The caller's object is freed even when no matching listener is registered.
                l.Cleanup();

                // Verify that the listener was registered
                if (actual_listener != null) {
                    // Updates are removed from the stored instance, because that is the callback
                    // object the fused client holds.
                    locationClient.removeLocationUpdates(actual_listener).addOnCompleteListener(
                            new OnCompleteListener<Void>() {

                                @Override
                                public void onComplete(Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        Diag.i(LOG_AREA, new StringBuilder("removeLocationUpdates success: ").append(handle).toString());
                                    } else {
                                        Diag.e(LOG_AREA, new StringBuilder("removeLocationUpdates error: ").append(handle).toString());
                                    }
                                }
                            }
                    );
                    // The entry leaves the set right away, without waiting for the removal task to
                    // complete.
                    listeners.remove(actual_listener);
                    // Free the native side of the registered listener
                    if (actual_listener != l) {
                        actual_listener.Cleanup();
                    }
                } else {
                    Diag.e(LOG_AREA, "Tried to unregister location listener that is not registered.");
                }

                lock.unlock();
            }
        });
    }

}
