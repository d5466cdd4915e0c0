package com.mivaren.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

import com.mivaren.context.Diag;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Follows the device's location providers through the system's providers-changed broadcast, as
 * PowerSaveModeManager follows power saving: the receiver is registered while listeners are, and
 * each listener hears the state when it registers and after each change.
 */
public class LocationModeManager extends BroadcastReceiver {
    private static final String LOG_AREA = "LocationModeManager";

    /** FULL: GPS is on. NETWORK_ONLY: only network location is on. OFF: no location. */
    public enum LocationProvider {
        FULL,
        NETWORK_ONLY,
        OFF
    }

    public WeakReference<Context> wContext;
    private final HashSet<LocationModeListener> listeners = new HashSet<>();
    private final ReentrantLock lock = new ReentrantLock();
    private LocationProvider provider;

    public LocationModeManager(Context context) {
        this.wContext = new WeakReference<>(context.getApplicationContext());
        provider = provider();
        Diag.i(LOG_AREA, "Location mode initial state: " + provider);
    }

    /** OFF once the context is gone or the device has no location service. */
    public LocationProvider provider() {
        Context context = wContext.get();
        LocationManager lm = context == null ? null : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return LocationProvider.OFF;
        }
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationProvider.FULL;
        }
        return lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationProvider.NETWORK_ONLY : LocationProvider.OFF;
    }

    /** Listeners hear only real changes. */
    @Override
    public void onReceive(Context context, Intent intent) {
        LocationProvider state = provider();
        lock.lock();
        if (state != provider) {
            provider = state;
            Diag.i(LOG_AREA, "Location mode: " + state);
            for (LocationModeListener listener : listeners) {
                listener.onLocationModeUpdate(state);
            }
        }
        lock.unlock();
    }

    public void register(LocationModeListener listener) {
        LocationProvider state = provider();
        listener.onLocationModeUpdate(state);
        lock.lock();
        if (listeners.isEmpty()) {
            provider = state;
            Context context = wContext.get();
            if (context != null) {
                context.registerReceiver(this, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
            }
        }
        listeners.add(listener);
        lock.unlock();
    }

    public void unregister(LocationModeListener listener) {
        lock.lock();
        boolean removed = listeners.remove(listener);
        if (removed && listeners.isEmpty()) {
            Context context = wContext.get();
            if (context != null) {
                context.unregisterReceiver(this);
            }
        }
        lock.unlock();
    }
}
