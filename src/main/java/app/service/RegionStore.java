/*
 * Holds the current default region and the preference store it is saved in.
 */
package app.service;

import com.talvolia.datamodel.BWRegion;

import app.settings.store.LongStore;

public final class RegionStore implements JobStore {
    public BWRegion region;
    public LongStore preferences;

    public interface RegionCallback {

    }
}
