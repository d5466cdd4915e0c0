/*
 * Logs a successful schedule update that was sent after the time-zone offset check.
 */
package app.service;

import com.talvolia.datamodel.BWSchedule;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;

public final class ScheduleTimeZoneFixListener implements CompletionListener {
    public final BWSchedule schedule;

    public ScheduleTimeZoneFixListener(BWSchedule schedule) {
        this.schedule = schedule;
    }

    @Override
    public final void OnSuccess() {
        Diag.i("OrganizationService", "TimeZone fixed for schedule in org " + this.schedule.getOrgId());
    }

    /**
     * Failures are ignored, and the local schedule stays as saved.
     */
    @Override
    public final void OnFail(int errorCode, String errorDescription) {
    }
}
