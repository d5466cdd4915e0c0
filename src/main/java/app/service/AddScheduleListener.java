/*
 * Completion listener for a remote add-schedule request. On remote success it saves the schedule
 * locally through the owner's database and reports the step as passed only if that save also
 * succeeds. On remote failure it logs and reports the step as failed. The callback may be null,
 * and each outcome calls at most one of its methods.
 */
package app.service;

import com.talvolia.datamodel.BWSchedule;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;

public final class AddScheduleListener implements CompletionListener {
    public final SyncUpManager owner;
    public final BWSchedule schedule;
    public final SyncUpManager.SyncStepCallback callback;

    @Override
    public final void OnFail(int code, String message) {
        Diag.d("SyncUpService", "AddSchedule KO: " + this.schedule.getOrgId() + " -> " + message);
        SyncUpManager.SyncStepCallback callback = this.callback;
        if (callback != null) {
            callback.onFail();
        }
    }

    @Override
    public final void OnSuccess() {
        Diag.i("SyncUpService", "AddSchedule OK: " + this.schedule.getOrgId());
        BWSchedule schedule = this.schedule;
        SyncUpManager syncUpManager = this.owner;
        // A remote success alone is not enough: if saveSchedule returns false, the step is
        // reported as a failure, so the caller never sees success without a local copy.
        if (syncUpManager.database.saveSchedule(schedule)) {
            Diag.i("SyncUpService", "saveOrUpdateSyncedSchedule OK: " + this.schedule.getOrgId());
            SyncUpManager.SyncStepCallback callback = this.callback;
            if (callback != null) {
                callback.onSuccess();
            }
        } else {
            Diag.d("SyncUpService", "saveOrUpdateSyncedSchedule KO: " + this.schedule.getOrgId());
            SyncUpManager.SyncStepCallback callback = this.callback;
            if (callback != null) {
                callback.onFail();
            }
        }
    }

    public AddScheduleListener(SyncUpManager owner, BWSchedule schedule, SyncUpManager.SyncStepCallback callback) {
        this.owner = owner;
        this.schedule = schedule;
        this.callback = callback;
    }
}
