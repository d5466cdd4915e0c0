/*
 * Hands the synced schedule list to the trips screen once a sync succeeds, while the screen is
 * active. The selected page is 0 when the list is empty or schedules are hidden, and otherwise the
 * last page position stored in SchedulePagerFragment, reset to 0 when it is out of range. A failed
 * sync changes nothing.
 */
package app.ui;

import com.talvolia.activities.TripsActivity;
import com.talvolia.datamodel.BWSchedule;

import java.util.ArrayList;
import java.util.Objects;

import app.service.OrganizationService;
import app.ui2.SchedulePagerFragment;

public final class TripsSyncCallback implements OrganizationService.ResultCallback {
    public final TripsActivity activity;

    @Override
    public final void onSuccess() {
        Runnable loadTask = new Runnable() {
            @Override
            public final void run() {
                // Checked again inside the task because the activity can become inactive between
                // posting and running.
                if (TripsSyncCallback.this.activity.active) {
                    final ArrayList<BWSchedule> userSchedules = TripsSyncCallback.this.activity.getScheduleService().getSchedules();

                    Objects.requireNonNull(TripsSyncCallback.this.activity);
                    if (userSchedules.isEmpty() || !TripsSyncCallback.this.activity.getNotificationService().isSchedulesShown()) {
                        int selectPosition = 0;
                        TripsSyncCallback.this.activity.schedulesFragment.setSchedules(userSchedules, selectPosition);
                        return;
                    }

                    int selectPosition = SchedulePagerFragment.currentPosition;
                    // For example, with 3 schedules a stored position of 5 or -1 becomes 0, while
                    // 2 stays 2.
                    if (selectPosition < 0 || selectPosition >= userSchedules.size()) {
                        selectPosition = 0;
                    }
                    TripsSyncCallback.this.activity.schedulesFragment.setSchedules(userSchedules, selectPosition);
                }
            }
        };
        TripsActivity tripsActivity = this.activity;
        tripsActivity.runIfActive(loadTask);
    }

    @Override
    public final void onFailure(String errorMessage) {
    }

    public TripsSyncCallback(TripsActivity activity) {
        this.activity = activity;
    }
}
