package com.mivaren.location;

/**
 * Told of the device's location mode: once on registering, then on each change.
 */
public interface LocationModeListener {
    void onLocationModeUpdate(LocationModeManager.LocationProvider provider);
}
