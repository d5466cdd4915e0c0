package com.mivaren.context;

/**
 * Listener for the locations the engine records, registered through
 * LocationManager.RegisterLocationListener.
 */
public interface LocationListener {
    void OnLocationUpdated(Location location);

    void RegisterSucceeded();

    void RegisterFailed(int errCode);
}
