/*
 * First step of the sync-down chain shown here: on success it starts the trip sync with
 * SyncDownTripCallback, so the order runs vehicles, trips, organizations, then groups. On failure
 * the message is logged and passed to the final callback, cast to SyncDownCallback, and the chain
 * ends.
 */
package app.service;

import app.ui.LogHelper;
import com.mivaren.context.Diag;

public final class SyncDownVehicleCallback implements VehicleMakesLoader.VehicleErrorCallback {
    public final SyncStateService service;
    public final SyncStateService.SyncStateCallback val$callback;

    @Override
    public final void onSuccess() {
        Diag.i("SyncDownService", "runSyncDownVehicle OK");
        SyncStateService syncStateService = this.service;
        syncStateService.tripService.syncTrips(new SyncDownTripCallback(syncStateService, this.val$callback));
    }

    @Override
    public final void onError(String str) {
        LogHelper.log("runSyncDownVehicle KO:", str, "SyncDownService");
        if (this.val$callback != null) {
            ((SyncDownCallback) this.val$callback).onError(str);
        }
    }

    public SyncDownVehicleCallback(SyncStateService syncStateService, SyncStateService.SyncStateCallback syncStateCallback) {
        this.service = syncStateService;
        this.val$callback = syncStateCallback;
    }
}
