/*
 * Handles the answer to a schedule query. A received list is logged by size and handed to a
 * ScheduleSyncTask through Executors.execute, so the database work does not run inside this
 * callback.
 */
package app.service;

import android.util.SparseArray;

import app.core.Executors;
import app.ui.LogHelper;
import com.mivaren.context.Diag;
import com.mivaren.context.QueryHandler;

import java.util.ArrayList;

public final class ScheduleQueryHandler implements QueryHandler {
    public final OrganizationService.SchedulesRequest queryHandler;
    public final SparseArray scheduleStates;

    @Override
    public final void OnFail(int i, String str) {
        LogHelper.log("GetSchedules KO:", str, "OrganizationService");
        OrganizationService.ResultCallback callback = this.queryHandler.callback;
        if (callback != null) {
            // A failure is reported as "13-" followed by the error code, so code 404 becomes
            // "13-404"; with a null callback it is only logged.
            callback.onFailure(String.valueOf(13) + "-" + String.valueOf(i));
        }
    }

    @Override
    public final void Result(Object obj) {
        ArrayList arrayList = (ArrayList) obj;
        Diag.i("OrganizationService",
                new StringBuilder("GetSchedules OK: ").append(arrayList.size()).append(" schedules").toString());
        Executors.execute(new ScheduleSyncTask(this, arrayList));
    }

    public ScheduleQueryHandler(OrganizationService.SchedulesRequest schedulesRequest, SparseArray sparseArray) {
        this.queryHandler = schedulesRequest;
        this.scheduleStates = sparseArray;
    }
}
