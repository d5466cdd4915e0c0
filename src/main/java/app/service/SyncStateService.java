package app.service;

import android.content.Context;

import app.settings.store.LongStore;
import app.settings.store.MivarenPrefs;

/**
 * Tracks whether a sync-down is still needed through the "keyNeedSyncDown" flag.
 */
public final class SyncStateService implements ChatLifecycle {
    public OrganizationService organizationService;
    public ScoreService scheduleService;
    public VehicleMakesLoader vehicleService;
    public TripService regionService;
    public ConnectivityChecker jobService;
    public Context context;
    public LongStore preferences;

    public interface SyncStateCallback {

    }

    public final void clearNeedSyncDown() {
        ((MivarenPrefs) preferences).prefs.edit().putBoolean("keyNeedSyncDown", false).apply();
    }

    /**
     * A flag that was never written reads false, so sync-down counts as done.
     */
    public final boolean isSyncDownDone() {
        return !((MivarenPrefs) preferences).getBoolean("keyNeedSyncDown", false);
    }
}
