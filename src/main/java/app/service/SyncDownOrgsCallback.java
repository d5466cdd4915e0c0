/*
 * Step of the sync-down chain after trips: once organizations sync, it starts the group query and
 * passes the same final callback along. On failure it logs, reports the message through the
 * callback cast to SyncDownCallback, and the chain stops.
 */
package app.service;

import app.ui.LogHelper;
import com.mivaren.context.Diag;

public final class SyncDownOrgsCallback implements OrganizationService.ResultCallback {
    public final SyncStateService service;
    public final SyncStateService.SyncStateCallback val$callback;

    @Override
    public final void onSuccess() {
        Diag.i("SyncDownService", "runSyncDownOrgs OK");
        SyncStateService syncStateService = this.service;
        syncStateService.organizationService.queryGroups(new SyncDownGroupListener(syncStateService, this.val$callback));
    }

    @Override
    public final void onFailure(String str) {
        LogHelper.log("runSyncDownOrgs KO: ", str, "SyncDownService");
        if (this.val$callback != null) {
            ((SyncDownCallback) this.val$callback).onError(str);
        }
    }

    public SyncDownOrgsCallback(SyncStateService syncStateService, SyncStateService.SyncStateCallback syncStateCallback) {
        this.service = syncStateService;
        this.val$callback = syncStateCallback;
    }
}
