/*
 * Handles the reply to a join group request. A failure is reported as a fault code that joins 15
 * and the server code, e.g. code 403 gives "15-403". A success starts a full sync through syncAll
 * and reports to the callback once that sync ends.
 */
package app.service;

import app.ui.LogHelper;
import com.mivaren.context.CompletionListener;

public final class JoinGroupListener implements CompletionListener {
    public final OrganizationService service;
    public final OrganizationService.ResultCallback callback;

    @Override
    public final void OnFail(int code, String error) {
        LogHelper.log("joinGroup KO:", error, "OrganizationService");
        if (this.callback != null) {
            String fault = String.valueOf(15) + "-" + String.valueOf(code);
            this.callback.onFailure(fault);
        }
    }

    public JoinGroupListener(OrganizationService service, OrganizationService.ResultCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public final void OnSuccess() {
        CompletionListener listener = new CompletionListener() {
            @Override
            public final void OnSuccess() {
                // A successful sync sets reportService.lastFetchTime to 0.
                service.reportService.lastFetchTime = 0L;
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public final void OnFail(int code, String error) {
                // If the sync fails, the organization and personal sync times are set to 0, and
                // the callback is still told of success.
                service.lastOrgSync = 0L;
                service.lastPersonalSync = 0L;
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        };

        service.syncAll(listener);
    }
}
