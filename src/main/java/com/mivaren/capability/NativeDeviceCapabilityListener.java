/*
 * Forwards device capability callbacks into native code: each listener interface method passes its
 * argument to a matching private native method. The capability manager builds instances with a
 * native handle and registers each one with its permission, location mode and power save managers.
 * The native FreeNative and HasHandle methods let that manager find a listener by handle and
 * release it when unregistering.
 */
package com.mivaren.capability;

import com.mivaren.location.LocationModeListener;
import com.mivaren.location.LocationModeManager;
import com.mivaren.permission.ActivityRecognitionPermissionManager;
import com.mivaren.permission.LocationPermissionManager;
import com.mivaren.permission.PermissionListener;
import com.mivaren.permission.PermissionManager;
import com.mivaren.permission.PushPermissionManager;
import com.mivaren.power.PowerSaveModeListener;

public class NativeDeviceCapabilityListener implements LocationModeListener, PermissionListener, PowerSaveModeListener
{
    /**
     * Handle supplied at construction and never changed afterwards.
     */
    private final long            nativeHandle;

    public               NativeDeviceCapabilityListener(long handle)
    {
        nativeHandle = handle;
    }

    private native void OnActivityRecognitionPermissionUpdated(boolean arge);
    private native void OnBatteryOptimisationUpdated(int arge);
    private native void OnLocationModeUpdated(boolean arge);
    private native void OnLocationPermissionUpdated(boolean arge);
    private native void OnPowerSaveModeUpdated(int arge);
    private native void OnPushPermissionUpdated(boolean arge);

    public native void  FreeNative();
    public native boolean HasHandle(long h);

    @Override
    public void       onBatteryOptimisationUpdate(
        int level)
    {
        OnBatteryOptimisationUpdated(level);
    }

    @Override
    public void       onLocationModeUpdate(LocationModeManager.LocationProvider provider) {
        // Reduces the provider to a flag: true only for FULL, and false for every other value,
        // including null.
        OnLocationModeUpdated(provider == LocationModeManager.LocationProvider.FULL);
    }
    @Override
    public void       onPowerSaveModeUpdate(int state)
    {
        OnPowerSaveModeUpdated(state);
    }

    @Override
    public void        onPermissionUpdate(
        PermissionManager            permissionManager, boolean granted)
    {
        // Dispatch is by exact runtime class, so a subclass of one of these managers, or any other
        // manager type, matches no branch and the update is dropped.
        if (permissionManager.getClass() == LocationPermissionManager.class) {
            OnLocationPermissionUpdated(granted);
        } else if (permissionManager.getClass() == PushPermissionManager.class) {
            OnPushPermissionUpdated(granted);
        } else if (permissionManager.getClass() == ActivityRecognitionPermissionManager.class) {
            OnActivityRecognitionPermissionUpdated(granted);
        }
    }
}
