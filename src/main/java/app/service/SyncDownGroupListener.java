/*
 * Step of the sync down chain after groups are synced. Success logs and moves on to the schedule
 * overrides query with a SyncDownScheduleListener carrying the same callback. Failure logs and
 * passes the error to that callback if one is set.
 */
package app.service;

import app.ui.LogHelper;
import com.mivaren.context.Diag;

public final class SyncDownGroupListener implements OrganizationService.ResultCallback {
    public final SyncStateService syncService;
    public final SyncStateService.SyncStateCallback callback;

    @Override
    public final void onSuccess() {
        Diag.i("SyncDownService", "runSyncDownGroup OK");
        SyncDownScheduleListener scheduleListener = new SyncDownScheduleListener(this.syncService, this.callback);
        this.syncService.organizationService.queryOverrides(scheduleListener);
    }

    @Override
    public final void onFailure(String error) {
        LogHelper.log("runSyncDownGroup KO: ", error, "SyncDownService");
        if (this.callback != null) {
            ((SyncDownCallback) this.callback).onError(error);
        }
    }

    public SyncDownGroupListener(SyncStateService service, SyncStateService.SyncStateCallback callback) {
        this.syncService = service;
        this.callback = callback;
    }
}
