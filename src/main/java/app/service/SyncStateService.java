/*
 * Holds references to the sync-related services and tracks in preferences whether a sync-down is
 * still needed, using the boolean keyNeedSyncDown.
 */
package app.service;

import android.content.Context;

import app.settings.store.LongStore;
import app.settings.store.MivarenPrefs;

public final class SyncStateService implements JobStore {
    public OrganizationService organizationService;
    public ScoreReportCache scoreService;
    public VehicleMakesLoader vehicleService;
    public TripService tripService;
    public AccountManager jobService;
    public Context context;
    public LongStore preferences;

    /** Told how the sync-down chain ended. */
    public interface SyncStateCallback {
        void onSuccess();

        void onError(String error);
    }

    /**
     * apply updates the in-memory preference at once and writes to disk in the background.
     */
    public final void clearNeedSyncDown() {
        ((MivarenPrefs) preferences).prefs.edit().putBoolean("keyNeedSyncDown", false).apply();
    }

    /**
     * A missing key reads as false, so a device that never set the flag counts as done.
     */
    public final boolean isSyncDownDone() {
        return !((MivarenPrefs) preferences).getBoolean("keyNeedSyncDown", false);
    }
}
