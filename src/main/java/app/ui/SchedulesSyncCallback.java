/*
 * Reloads the schedules screen on the UI thread once a sync succeeds, only while the activity is
 * active; a failed sync changes nothing.
 */
package app.ui;

import com.talvolia.activities.SchedulesActivity;

import app.service.OrganizationService;

public final class SchedulesSyncCallback implements OrganizationService.ResultCallback {
    public final SchedulesActivity activity;

    @Override
    public final void onSuccess() {
        activity.runIfActive(new Runnable() {
            @Override
            public final void run() {
                SchedulesSyncCallback.this.activity.reloadSchedules();
            }
        });
    }

    @Override
    public final void onFailure(String errorMessage) {
        // no-op
    }

    public SchedulesSyncCallback(SchedulesActivity activity) {
        this.activity = activity;
    }
}
