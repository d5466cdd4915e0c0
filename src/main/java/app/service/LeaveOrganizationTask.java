/*
 * Runs as an Executors task that asks FleetManager to leave the given organization and, once that
 * succeeds, starts a full sync through OrganizationService. A failed leave is logged and reported
 * to the listener as failure "20". After a successful leave the listener gets onSuccess whether or
 * not the sync works; a failed sync also sets the service's last organization and personal sync
 * times to 0.
 */
package app.service;

import com.talvolia.datamodel.BWOrganization;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.FleetManager;

import app.core.Executors;
import app.ui.LogHelper;

public final class LeaveOrganizationTask
        implements Executors.Task {
    public final OrganizationService service;
    public final BWOrganization organization;
    /**
     * May be null; each call site checks for that before using it.
     */
    public final OrganizationService.ResultCallback listener;

    public LeaveOrganizationTask(OrganizationService organizationService, BWOrganization bWOrganization, OrganizationService.ResultCallback resultCallback) {
        this.service = organizationService;
        this.organization = bWOrganization;
        this.listener = resultCallback;
    }

    @Override
    public final void run2() {
        FleetManager.LeaveOrg(
                this.organization.organization(),
                new CompletionListener(){

                    @Override
                    public void OnFail(int errorCode, String errorMessage) {
                        LogHelper.log("leaveOrganization KO:", errorMessage, "OrganizationService");
                        OrganizationService.ResultCallback resultCallback = LeaveOrganizationTask.this.listener;
                        if (resultCallback != null) {
                            // The code is handed over as the string "20", not as a number.
                            resultCallback.onFailure(String.valueOf(20));
                        }
                    }

                    @Override
                    public void OnSuccess() {

                        LeaveOrganizationTask.this.service.syncAll(
                                new CompletionListener(){

                                    @Override
                                    public void OnFail(int errorCode, String errorMessage) {
                                        // The leave has already succeeded, so a failed sync is
                                        // still reported as success; only the stored sync times
                                        // are reset.
                                        LeaveOrganizationTask.this.service.lastOrgSync = 0L;
                                        LeaveOrganizationTask.this.service.lastPersonalSync = 0L;
                                        OrganizationService.ResultCallback resultCallback = LeaveOrganizationTask.this.listener;
                                        if (resultCallback != null) {
                                            resultCallback.onSuccess();
                                        }
                                    }

                                    @Override
                                    public void OnSuccess() {
                                        OrganizationService.ResultCallback resultCallback = LeaveOrganizationTask.this.listener;
                                        if (resultCallback != null) {
                                            resultCallback.onSuccess();
                                        }
                                    }
                                }
                        );
                    }
                }
        );
    }

}
