/*
 * Handles the result of downloading a score report. Success clears the service's need-sync-down
 * marker before notifying the optional callback, while an error is logged and its message passed
 * through unchanged.
 */
package app.service;

import app.ui.LogHelper;
import com.talvolia.datamodel.BWScoreReport;
import com.mivaren.context.Diag;

public final class SyncDownScoreListener implements ScoreReportCache.ScoreReportCallback {
    public final SyncStateService service;
    public final SyncStateService.SyncStateCallback callback;

    public SyncDownScoreListener(final SyncStateService service, final SyncStateService.SyncStateCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(final BWScoreReport bwScoreReport) {
        Diag.i("SyncDownService", "runSyncDownScore OK");
        // Cleared before the callback runs, so code reacting to onSuccess already sees the sync as
        // done.
        service.clearNeedSyncDown();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public final void onError(final String error) {
        LogHelper.log("runSyncDownScore KO: ", error, "SyncDownService");
        if (callback != null) {
            callback.onError(error);
        }
    }
}
