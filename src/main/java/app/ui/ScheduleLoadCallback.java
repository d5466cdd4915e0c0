/*
 * After schedules finish loading, this callback passes the schedule list and a page index to the
 * status screen's schedule fragment, inside runIfActive. A failed load is ignored.
 */
package app.ui;

import com.talvolia.activities.StatusActivity;
import com.talvolia.datamodel.BWSchedule;

import java.util.ArrayList;
import java.util.Objects;

import app.service.OrganizationService;

import app.ui2.SchedulePagerFragment;

public final class ScheduleLoadCallback implements OrganizationService.ResultCallback {
    public final StatusActivity activity;

    public ScheduleLoadCallback(StatusActivity statusActivity) {
        this.activity = statusActivity;
    }

    @Override
    public void onSuccess() {
        StatusActivity statusActivity = this.activity;
        statusActivity.runIfActive(new Runnable() {
            @Override
            public void run() {
                StatusActivity currentActivity = activity;
                ArrayList<BWSchedule> schedules = currentActivity.getScheduleService().getSchedules();
                Objects.requireNonNull(currentActivity);
                // An empty list always gets position 0, because there is no page to keep.
                if (schedules.isEmpty()) {
                    currentActivity.schedulesFragment.setSchedules(schedules, 0);
                } else {
                    int i = SchedulePagerFragment.currentPosition;
                    // The saved SchedulePagerFragment.currentPosition is kept only while it is
                    // still in range. With 3 schedules, 2 stays 2, but 5 or -1 becomes 0.
                    if (!(i >= 0 && i < schedules.size())) {
                        i = 0;
                    }
                    currentActivity.schedulesFragment.setSchedules(schedules, i);
                }
            }
        });
    }

    /**
     * A failure leaves the schedules that are already shown unchanged.
     */
    @Override
    public void onFailure(String str) {
    }
}
