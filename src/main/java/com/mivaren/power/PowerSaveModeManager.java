/*
 * Tracks two power states, battery-saver mode and whether the app is subject to battery
 * optimisation, and passes them to listeners as 0 (off), 1 (on) or 255 (unknown). Power-save
 * changes arrive as system broadcasts to this receiver. It is registered with the application
 * context when the first listener joins and unregistered when the last one leaves. Battery
 * optimisation has no broadcast here, so callers must poll checkBatteryOptimisation, which
 * notifies only when the value differs from the cached one.
 */
package com.mivaren.power;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import com.mivaren.context.Diag;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.concurrent.locks.ReentrantLock;

public class PowerSaveModeManager extends BroadcastReceiver {

    public static final int POWER_STATE_OFF = 0;
    public static final int POWER_STATE_ON = 1;
    public static final int POWER_STATE_UNKNOWN = 255;

    private static String LOG_AREA = "PowerSaveModeManager";

    public WeakReference<Context> wContext;
    private final HashSet<PowerSaveModeListener> listeners;
    private final ReentrantLock lock = new ReentrantLock();
    private int batteryOptimized;

    public PowerSaveModeManager(Context context) {
        // The application context is stored, so registering and unregistering the receiver use the
        // same long-lived context whatever the caller passed.
        this.wContext = new WeakReference<>(context.getApplicationContext());
        listeners = new HashSet<>();
        batteryOptimized = batteryOptimized();
        Diag.i(LOG_AREA, "Power Saving initial state: " + powerSaving());
        Diag.i(LOG_AREA, "Battery Optimized initial state: " + batteryOptimized);
    }

    /**
     * The sense is inverted: an app the system lets ignore optimisations yields POWER_STATE_OFF,
     * otherwise ON. Below Android M, or with the context gone, the result is 255.
     */
    public int batteryOptimized() {
        Context context = wContext.get();
        if (context == null) return POWER_STATE_UNKNOWN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return pm.isIgnoringBatteryOptimizations(context.getPackageName()) ? POWER_STATE_OFF : POWER_STATE_ON;
        }
        return  POWER_STATE_UNKNOWN;
    }

    public void checkBatteryOptimisation() {
        int state = batteryOptimized();
        // E.g. a cached 1 and a new reading of 0 logs, stores 0 and notifies every listener; equal
        // readings send nothing.
        if (batteryOptimized != state) {
            Diag.i(LOG_AREA, "Battery optimized: " + state);
            batteryOptimized = state;
            for (PowerSaveModeListener listener : snapshot()) {
                listener.onBatteryOptimisationUpdate(batteryOptimized);
            }
        }
    }

    /**
     * Every broadcast is forwarded, even if the state matches the previous one, since no
     * power-save state is cached.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        int state = powerSaving();
        Diag.i(LOG_AREA, "Power Saving: " + state);
        for (PowerSaveModeListener listener : snapshot()) {
            listener.onPowerSaveModeUpdate(state);
        }
    }

    /** A copy of the listeners taken under the lock that guards their changes. */
    private HashSet<PowerSaveModeListener> snapshot() {
        lock.lock();
        try {
            return new HashSet<>(listeners);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Power-save mode can only be queried from Lollipop on; earlier releases and a collected
     * context give POWER_STATE_UNKNOWN.
     */
    public int powerSaving() {
        Context context = wContext.get();
        if (context == null) return POWER_STATE_UNKNOWN;
        int state;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PowerManager powerMgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            state = powerMgr.isPowerSaveMode() ? POWER_STATE_ON : POWER_STATE_OFF;
        } else {
            state = POWER_STATE_UNKNOWN;
        }
        return state;
    }

    public void register(PowerSaveModeListener listener) {
        // Update initial state
        listener.onPowerSaveModeUpdate(this.powerSaving());
        listener.onBatteryOptimisationUpdate(this.batteryOptimized());

        lock.lock();
        // Checked before the add, so the receiver is registered once, for the first listener.
        // Below Lollipop no broadcast is registered, and listeners hear only the initial values.
        if (listeners.isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
                Context context = wContext.get();
                if (context != null) context.registerReceiver(this, filter);
            }
        }
        listeners.add(listener);
        lock.unlock();
    }

    public void unregister(PowerSaveModeListener listener) {
        lock.lock();
        listeners.remove(listener);
        lock.unlock();

        if (listeners.isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Context context = wContext.get();
                if (context != null) context.unregisterReceiver(this);
            }
        }
    }
}
