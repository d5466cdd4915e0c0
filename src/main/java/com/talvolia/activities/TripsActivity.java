/*
 * Builds the trips tab: a header, a schedule pager, bottom tabs and a TripsFragment in the middle
 * area, then refreshes schedules on each resume. The header's right button shows an icon only when
 * the client config enables journeys. The data-ready callback opens JourneysActivity. Progress
 * callbacks move the schedule pager forward or back, and status text goes to the title through
 * TripsTitleUpdateTask.
 */
package com.talvolia.activities;

import android.content.Intent;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWClientConfig;
import com.talvolia.datamodel.BWSchedule;
import com.talvolia.journeys.ui.activity.JourneysActivity;

import app.core.ProgressListener2;
import app.core.Section;
import app.ui2.DividerFactory;
import app.ui2.HeaderFragment;
import app.ui2.SchedulePagerFragment;
import app.ui2.TabButtonsFragment;
import app.ui2.TripsFragment;
import app.service.ServiceFactory;
import app.ui.BaseFragmentActivity;
import app.ui.TripsSyncCallback;
import app.ui.TripsTitleUpdateTask;

import java.util.ArrayList;

public class TripsActivity
        extends BaseFragmentActivity
        implements ProgressListener2 {

    public static final int NO_POSITION = 0;

    public HeaderFragment toolbar;
    public SchedulePagerFragment schedulesFragment;

    @Override
    public final void onContainerReady(final ServiceFactory factory) {
        status = Section.TRIPS;

        final ArrayList<BWSchedule> schedules =
                this.getScheduleService().getSchedules();
        BWSchedule currentSchedule = null;
        // Unlike the status screen, an organisation name appears in the title only when the
        // notification service reports schedules as shown; otherwise the localized "trips" text is
        // used.
        if (!schedules.isEmpty() && this.getNotificationService().isSchedulesShown()) {
            final int position = SchedulePagerFragment.currentPosition;
            // An out-of-range shared pager position falls back to index 0; for example, position
            // -1 picks the first schedule.
            currentSchedule = schedules
                    .get(((position < 0) || (position >= schedules.size())) ? 0 : position);

        }
        this.clearTopLayout();

        final BWClientConfig clientConfig =
                this.getNotificationService().getClientConfig();
        // A null client config means the journeys icon is not shown.
        final boolean showJourneys =
                (clientConfig != null) && (clientConfig.showJourneys());
        this.toolbar = HeaderFragment.newInstance((currentSchedule == null)
                ? this.getResources().getString(R.string.trips)
                : currentSchedule.getBwOrganisation().getName(), false,
                showJourneys
                        ? R.drawable.ic_job_log_schedule
                        : NO_POSITION);
        this.showHeaderFragment(this.toolbar);
        this.schedulesFragment = SchedulePagerFragment.newInstance(schedules);
        this.showHeaderFragment(this.schedulesFragment);
        this.clearBottomLayout();
        this.showInBottom(new DividerFactory());
        this.showInBottom(new TabButtonsFragment());
        this.clearMiddleLayout();
        this.showInMiddle(new TripsFragment());
        refreshCredentials();

        showPowerSavingWarning();
        showGpsWarning();
        showPushNotificationWarning();
    }

    @Override
    public final void onLayoutReady() {
    }

    @Override
    public final void onDataReady() {
        // The data-ready callback opens the journeys screen, with slide animations opposite to
        // those used when closing a screen.
        final Intent intent = new Intent(this, JourneysActivity.class);
        this.startActivity(intent);
        this.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    @Override
    public final void onResumeFragments() {
        super.onResumeFragments();
        // Schedules are refreshed on every resume, and TripsSyncCallback receives the result.
        this.getScheduleService().refreshSchedules(new TripsSyncCallback(this), false);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onStatus(final String status,
                               final int animationFrameNo) {
        // animationFrameNo is ignored; only the status text is passed on.
        this.runIfActive(new TripsTitleUpdateTask(this, status));
    }

    @Override
    public final void onProgress(final int percent) {
        this.runIfActive(new Runnable() {
            @Override
            public final void run() {
                // Only a value of exactly 1 moves the pager: onProgress steps forward and onDone
                // steps back.
                if (percent == 1) {
                    final SchedulePagerFragment f = TripsActivity.this.schedulesFragment;
                    if (null != f) {
                        f.nextPage();
                    }
                }
            }
        });
    }

    @Override
    public final void onDone(final int percent) {
        this.runIfActive(new Runnable() {
            @Override
            public final void run() {
                if (percent == 1) {
                    final SchedulePagerFragment f = TripsActivity.this.schedulesFragment;
                    if (null != f) {
                        f.previousPage();
                    }
                }
            }
        });
    }
}
