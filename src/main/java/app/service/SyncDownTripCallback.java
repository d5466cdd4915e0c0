/*
 * Step of the sync-down chain after vehicles: once trips sync, it moves on to querying
 * organizations with SyncDownOrgsCallback and carries the final callback forward. A failure is
 * logged and reported through the callback cast to SyncDownCallback, and no later step starts.
 */
package app.service;

import app.ui.LogHelper;
import com.mivaren.context.Diag;

public final class SyncDownTripCallback implements TripService.TripActionCallback {
    public final SyncStateService service;
    public final SyncStateService.SyncStateCallback val$callback;

    @Override
    public final void onSuccess() {
        Diag.i("SyncDownService", "runSyncDownTTTrip OK");
        SyncStateService syncStateService = this.service;
        syncStateService.organizationService.queryOrgs(new SyncDownOrgsCallback(syncStateService, this.val$callback));
    }

    @Override
    public final void onError(String str) {
        LogHelper.log("runSyncDownTTTrip KO:", str, "SyncDownService");
        if (this.val$callback != null) {
            ((SyncDownCallback) this.val$callback).onError(str);
        }
    }

    public SyncDownTripCallback(SyncStateService syncStateService, SyncStateService.SyncStateCallback syncStateCallback) {
        this.service = syncStateService;
        this.val$callback = syncStateCallback;
    }
}
