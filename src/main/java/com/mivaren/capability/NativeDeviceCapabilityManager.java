/*
 * Gathers device state for native callers: memory figures from ActivityManager, battery level from
 * a battery-changed intent, and permission, location mode and power save status through five
 * manager objects created in the constructor. Register wraps a native handle in
 * NativeDeviceCapabilityListener, attaches it to all five managers and keeps it in a lock-guarded
 * list. Unregister later finds it there by handle and releases it. The check methods only delegate
 * to a single manager, and the public register and unregister pairs attach a Java listener to one
 * manager alone.
 */
package com.mivaren.capability;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Debug;

import com.mivaren.location.LocationModeListener;
import com.mivaren.location.LocationModeManager;
import com.mivaren.permission.ActivityRecognitionPermissionManager;
import com.mivaren.permission.LocationPermissionManager;
import com.mivaren.permission.PermissionListener;
import com.mivaren.permission.PushPermissionManager;
import com.mivaren.power.PowerSaveModeListener;
import com.mivaren.power.PowerSaveModeManager;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class NativeDeviceCapabilityManager
{
    //================= Local Constants =====================
    private static final double            MB      = 1024 * 1024;
    private static final double            KB      = 1024;

    //================= Local Variables =====================
    private       ReentrantLock            lock = new ReentrantLock();

    /**
     * Native-backed listeners created by Register; lock guards every change to this list in
     * Register and Unregister.
     */
    private final ArrayList<NativeDeviceCapabilityListener> listeners = new ArrayList<>();

    private final PushPermissionManager    pushPermissionManager;
    private final LocationPermissionManager locationPermissionManager;
    private final ActivityRecognitionPermissionManager activityRecognitionPermissionManager;
    private final LocationModeManager      locationModeManager;
    private final PowerSaveModeManager     powerSaveModeManager;
    private final Intent                   batteryStatus;
    private final ActivityManager          activityManager;

    //================= Local Functions =====================

    private void                Register(long h) {

        // One listener serves all five managers, so a single Unregister call has to detach it from
        // each of them.
        NativeDeviceCapabilityListener listener = new NativeDeviceCapabilityListener(h);

        pushPermissionManager.register(listener);
        locationPermissionManager.register(listener);
        activityRecognitionPermissionManager.register(listener);
        locationModeManager.register(listener);
        powerSaveModeManager.register(listener);

        // Only the list add is locked; registration with the managers happens first, outside the
        // lock.
        lock.lock();
        listeners.add(listener);
        lock.unlock();
    }

    public double               MemoryAppUsed() {
        // getMyMemoryState fills this record for the calling process, which supplies its pid for
        // the per-process query below.
        ActivityManager.RunningAppProcessInfo h = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(h);
        int pids[] = new int[1];
        pids[0] = h.pid;
        Debug.MemoryInfo[] m = activityManager.getProcessMemoryInfo(pids);
        // getTotalPrivateDirty reports kilobytes, so dividing by KB gives megabytes; for example,
        // 51200 kB becomes 50.0.
        return m[0].getTotalPrivateDirty() / KB;
    }

    public double               MemoryDeviceTotal()
    {
        ActivityManager.MemoryInfo x = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(x);
        // totalMem is in bytes; 4294967296 bytes divided by MB gives 4096.0.
        return x.totalMem / MB;
    }

    public double               MemoryDeviceUsed() {
        ActivityManager.MemoryInfo x = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(x);
        // Used memory is total minus available: 4294967296 minus 1610612736 bytes, divided by MB,
        // gives 2560.0.
        return (x.totalMem - x.availMem) / MB;
    }

    public void                 Unregister(long h) {
        // The lock is held for the whole search, so the list cannot change between finding the
        // listener and removing it; an unknown handle leaves everything untouched.
        lock.lock();

        for (NativeDeviceCapabilityListener listener : listeners) {
            if (listener.HasHandle(h)) {
                pushPermissionManager.unregister(listener);
                locationPermissionManager.unregister(listener);
                activityRecognitionPermissionManager.unregister(listener);
                locationModeManager.unregister(listener);
                powerSaveModeManager.unregister(listener);
                // Native state is freed only after the listener has been detached from every
                // manager.
                listener.FreeNative();
                // Removing from the list inside the for-each loop works only because the break
                // follows at once and the iterator is never advanced again.
                listeners.remove(listener);
                break;
            }
        }

        lock.unlock();
    }

    public int                  BatteryLevel() {
        // Reads the intent captured in the constructor, so the value is the one held in that
        // intent, not a fresh reading; -1 is returned when the extra is absent.
        return batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    }

    public int                  MaxBatteryLevel() {
        // EXTRA_SCALE is the maximum level, so BatteryLevel divided by this gives the charge
        // fraction; for example, 45 of 100 is 0.45.
        return batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
    }

    public void                 checkActivityRecognitionPermission()
    {
        activityRecognitionPermissionManager.checkPermission();
    }

    public void                 checkBatteryOptimisation()
    {
        powerSaveModeManager.checkBatteryOptimisation();
    }

    public void                 checkLocationPermission()
    {
        locationPermissionManager.checkPermission();
    }

    public void                 checkPushPermission()
    {
        pushPermissionManager.checkPermission();
    }

    public void                 registerActivityRecognitionPermission(
        PermissionListener      listener)
    {
        activityRecognitionPermissionManager.register(listener);
    }

    public void                 registerLocationMode(
        LocationModeListener    listener)
    {
        locationModeManager.register(listener);
    }

    public void                 registerLocationPermission(
        PermissionListener      listener)
    {
        locationPermissionManager.register(listener);
    }

    public void                 registerPowerSaveMode(
        PowerSaveModeListener   listener)
    {
        powerSaveModeManager.register(listener);
    }

    public void                 registerPushPermission(
        PermissionListener      listener)
    {
        pushPermissionManager.register(listener);
    }

    public void                 unregisterActivityRecognitionPermission(
        PermissionListener      listener)
    {
        activityRecognitionPermissionManager.unregister(listener);
    }

    public void                 unregisterLocationMode(
        LocationModeListener    listener)
    {
        locationModeManager.unregister(listener);
    }

    public void                 unregisterLocationPermission(
        PermissionListener      listener)
    {
        locationPermissionManager.unregister(listener);
    }

    public void                 unregisterPowerSaveMode(
        PowerSaveModeListener   listener)
    {
        powerSaveModeManager.unregister(listener);
    }

    public void                 unregisterPushPermission(
        PermissionListener      listener)
    {
        pushPermissionManager.unregister(listener);
    }

    //=============== Constructor & Destructor ===============

    public                      NativeDeviceCapabilityManager(
        Context                 context)
    {
        pushPermissionManager     = new PushPermissionManager(context);
        locationPermissionManager = new LocationPermissionManager(context);
        activityRecognitionPermissionManager = new ActivityRecognitionPermissionManager(context);
        locationModeManager       = new LocationModeManager(context);
        powerSaveModeManager      = new PowerSaveModeManager(context);
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Passing a null receiver registers nothing and returns the current sticky battery-changed
        // intent, which is kept for BatteryLevel and MaxBatteryLevel.
        batteryStatus = context.registerReceiver(null, iFilter);

        activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    }
}
