/*
 * Step of the sync down chain after schedules. On success it fetches the score report when jobs
 * are shown; otherwise it ends the chain by clearing the need sync down flag and reporting
 * success. Failures are logged and passed to the callback if one is set.
 */
package app.service;

import app.ui.LogHelper;
import com.mivaren.context.Diag;

public final class SyncDownScheduleListener implements OrganizationService.ResultCallback {
    public final SyncStateService syncService;
    public final SyncStateService.SyncStateCallback callback;

    @Override
    public final void onSuccess() {
        Diag.i("SyncDownService", "runSyncDownSchedule OK");
        SyncStateService service = this.syncService;
        SyncStateService.SyncStateCallback callback = this.callback;
        // Whether jobs are shown decides whether the score report step runs; SyncDownScoreListener
        // then carries the callback on.
        boolean hasJobs = service.jobService.isJobsShown(service.context);
        if (hasJobs) {
            SyncDownScoreListener scoreListener = new SyncDownScoreListener(service, callback);
            service.scoreService.fetchScoreReport(service.context, scoreListener);
        } else {
            service.clearNeedSyncDown();
            if (callback != null) {
                ((SyncDownCallback) callback).onSuccess();
            }
        }
    }

    @Override
    public final void onFailure(String error) {
        LogHelper.log("runSyncDownSchedule KO: ", error, "SyncDownService");
        if (this.callback != null) {
            ((SyncDownCallback) this.callback).onError(error);
        }
    }

    public SyncDownScheduleListener(SyncStateService service, SyncStateService.SyncStateCallback callback) {
        this.syncService = service;
        this.callback = callback;
    }
}
