/*
 * Refreshes the score screen once the schedule service reports success, but only while the screen
 * is active and not paused. It picks a schedule and passes the list to the schedule fragment. It
 * then records the selected organisation id and reloads the score pager for that id and the cached
 * score type. A failure changes nothing.
 */
package app.ui;

import com.talvolia.activities.ScoreActivity;
import com.talvolia.datamodel.BWSchedule;

import java.util.ArrayList;
import java.util.Objects;

import app.service.OrganizationService;
import app.service.ScoreReportCache;

import app.ui2.SchedulePagerFragment;

public final class ScoreLoadCallback implements OrganizationService.ResultCallback {
    public final ScoreActivity activity;

    public ScoreLoadCallback(ScoreActivity scoreActivity) {
        this.activity = scoreActivity;
    }

    @Override
    public final void onSuccess() {
        this.activity.runIfActive(new Runnable() {
            @Override
            public void run() {
                ScoreActivity scoreActivity = ScoreLoadCallback.this.activity;
                if (!scoreActivity.paused) {
                    ArrayList schedules = scoreActivity.getScheduleService().getSchedules();
                    Objects.requireNonNull(scoreActivity);
                    boolean emptySchedule = schedules.isEmpty();
                    int selected = 0;
                    // A schedule is selected only when some exist and schedules are shown.
                    // Otherwise the list is still passed on at position 0 and the org id becomes
                    // 0.
                    if (!emptySchedule && scoreActivity.getNotificationService().isSchedulesShown()) {
                        selected = SchedulePagerFragment.currentPosition;
                        int schsize = schedules.size();
                        // The shared pager position may be out of range for the current list. For
                        // example, position 3 with 2 schedules falls back to 0.
                        if (selected < 0 || selected >= schsize) {
                            selected = 0;
                        }

                        scoreActivity.scheduleListFragment.setSchedules(schedules, selected);

                        scoreActivity.selectedOrgId = ((BWSchedule) schedules.get(selected)).getOrgId();
                    } else {
                        scoreActivity.scheduleListFragment.setSchedules(schedules, selected);
                        scoreActivity.selectedOrgId = 0;
                    }

                    // Service 27 is cast to ScoreReportCache. Its score type and the chosen org id
                    // decide which scores load.
                    scoreActivity.scorePagerFragment.loadScores(((ScoreReportCache) scoreActivity.getServiceContainer().getService(27)).getScoreType(), scoreActivity.selectedOrgId);
                    scoreActivity.scorePagerFragment.refresh();
                }
            }
        });
    }

    @Override
    public final void onFailure(String errorDesc) {
    }
}
