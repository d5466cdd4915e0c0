/*
 * Handles the server reply to the expected schedules query. A result list is logged by its size
 * and handed to a ScheduleSyncCallback run on the Executors pool. A failure is logged and, if a
 * callback is set, reported to it as a fault code.
 */
package app.service;

import app.core.Executors;
import app.ui.LogHelper;
import com.mivaren.context.Diag;
import com.mivaren.context.QueryHandler;

import java.util.ArrayList;

public final class GetSchedulesListener implements QueryHandler {
    public final OrganizationService service;
    public final OrganizationService.ResultCallback callback;

    @Override
    public final void Result(Object result) {
        ArrayList data = (ArrayList) result;
        Diag.i("OrganizationService", new StringBuilder("GetExpectedSchedules OK: ").append(data.size()).append(" schedules").toString());
        Executors.execute(new ScheduleSyncCallback(this, data));
    }

    @Override
    public final void OnFail(int code, String error) {
        LogHelper.log("GetExpectedSchedules KO:", error, "OrganizationService");
        if (this.callback != null) {
            // The fault joins 13 and the server code with a dash, e.g. code 404 gives "13-404".
            String fault = String.valueOf(13) + "-" + String.valueOf(code);
            this.callback.onFailure(fault);
        }
    }

    public GetSchedulesListener(OrganizationService service, OrganizationService.ResultCallback callback) {
        this.service = service;
        this.callback = callback;
    }
}
