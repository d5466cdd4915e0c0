/*
 * Shows the app's health: a header with the current schedule's organisation name, a schedule
 * pager, bottom tabs, and a scrollable list of rows. The rows give overall running state, GPS,
 * permissions, power saving, battery monitoring, notifications and a disclaimer, plus mileage and
 * alert rows when the client config allows them. Six boolean fields hold the state.
 * onResumeFragments copies them from the application object, then registers a broadcast receiver
 * that updates one field per lifecycle code and rebuilds the list through refreshStatusPanel. Both
 * receivers are registered on resume and removed on pause. Progress callbacks move the schedule
 * pager forward or back.
 */
package com.talvolia.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;

import com.aware360.iDriveAware.R;
import com.talvolia.common.BWApplication;
import com.talvolia.datamodel.BWClientConfig;
import com.talvolia.datamodel.BWSchedule;
import com.talvolia.fragments.InfoItemTextFragment;
import com.mivaren.context.ActivityManager;
import com.mivaren.context.Engine;
import com.mivaren.context.QueryHandler;

import broadcast.BroadcastHelper;
import app.core.Config;
import app.core.ProgressListener2;
import app.core.Section;
import app.ui2.DividerFactory;
import app.ui2.HeaderFragment;
import app.ui2.SchedulePagerFragment;
import app.ui2.StatusPanelFragment;
import app.ui2.TabButtonsFragment;
import app.service.AccountManager;
import app.service.ServiceFactory;
import app.ui.BaseFragmentActivity;
import app.ui.InfoItemClickReceiver;
import app.ui.ScheduleLoadCallback;
import app.ui.StatusTextUpdater;

import java.util.ArrayList;

public class StatusActivity
        extends BaseFragmentActivity
        implements ProgressListener2 {

    /**
     * Passed as the id and final argument of every row except the alert row, which uses 1.
     */
    public static final int DEFAULT_ID = 0;

    public HeaderFragment toolbar;
    public SchedulePagerFragment schedulesFragment;
    /**
     * Listens for "InfoItemTextFragmentAction" broadcasts. It is replaced on every resume and set
     * back to null on pause.
     */
    public InfoItemClickReceiver infoReceiver;

    // Status fields
    public boolean gpsEnabled = true;
    /**
     * Every field starts in its "good" state, so the panel reads as healthy until
     * onResumeFragments copies the real values.
     */
    public boolean locationPermission = true;
    public boolean recognitionPermission = true;
    public boolean notificationsEnabled = true;
    /**
     * Unlike the four fields above, true here is the bad state, so the row colours and the allGood
     * test treat these two inversely.
     */
    public boolean powerSaving = false;
    public boolean batteryMonitoringDenied = false;

    /**
     * Null whenever no state receiver is registered; onPause clears it and onResumeFragments
     * re-creates it.
     */
    public BroadcastReceiver stateReceiver;

    @Override
    public final void onContainerReady(final ServiceFactory factory) {
        status = Section.STATUS;

        final ArrayList<BWSchedule> schedules =
                this.getScheduleService().getSchedules();
        BWSchedule currentSchedule = null;
        if (!schedules.isEmpty()) {
            // currentPosition is a static field shared with the pager. An out-of-range value falls
            // back to the first schedule; for example, position 5 with 3 schedules uses index 0.
            final int position = SchedulePagerFragment.currentPosition;
            currentSchedule = schedules
                    .get(((position < 0) || (position >= schedules.size())) ? 0 : position);

        }
        this.clearTopLayout();
        // With no schedules, the title is the localized "Status" text instead of an organisation
        // name.
        this.toolbar = HeaderFragment.newInstance((currentSchedule == null)
                ? this.getResources().getString(R.string.Status)
                : currentSchedule.getBwOrganisation().getName(), false, DEFAULT_ID);
        this.showHeaderFragment(this.toolbar);
        this.schedulesFragment = SchedulePagerFragment.newInstance(schedules);
        this.showHeaderFragment(this.schedulesFragment);
        this.clearBottomLayout();
        this.showInBottom(new DividerFactory());
        this.showInBottom(new TabButtonsFragment());
        refreshCredentials();

        showPowerSavingWarning();
        showGpsWarning();
        showPushNotificationWarning();
    }

    /**
     * Clears the scrollable area and re-adds every row, so each call rebuilds the whole list from
     * the current fields.
     */
    public final void refreshStatusPanel() {
        this.clearScrollableLayout();
        this.showInScrollable(new StatusPanelFragment());
        final Resources resources = this.getResources();
        // notificationsEnabled is not part of this test. For example, with the engine initialized,
        // GPS on, location granted, recognition denied but bypassed, power saving off and battery
        // monitoring not denied, the status reads Running.
        boolean allGood = Engine.IsInitialized() &&
                this.gpsEnabled &&
                this.locationPermission &&
                (this.recognitionPermission || Config.isActivityRecognitionBypassed(this.getApplicationContext())) &&
                !this.powerSaving &&
                !this.batteryMonitoringDenied;

        // The service is taken from ServiceFactory.getInstance rather than getServiceContainer,
        // and is cast to AccountManager.
        final AccountManager accountService = (AccountManager)
                ServiceFactory.getInstance(getApplicationContext())
                        .getService(23);
        final BWClientConfig clientConfig = accountService.getClientConfig();
        // A null client config hides the mileage row here and the alert row further down.
        final boolean showMileage =
                (clientConfig != null) && clientConfig.showStatusMileage();
        if (showMileage) {
            // The row is added with an empty value and is filled in later, when the asynchronous
            // distance query answers.
            final InfoItemTextFragment weeklyDistanceItem = InfoItemTextFragment.newInstance(
                    "Weekly distance", "", DEFAULT_ID,
                    InfoItemTextFragment.ClickStyle._none_, R.color.dark_gray,
                    R.color.black, "", -1, R.color.dark_gray,
                    DEFAULT_ID);
            this.showInScrollable(weeklyDistanceItem);
            this.showInScrollable(DividerFactory.create(R.dimen.view_size_10_dip));

            // The handler keeps a reference to the exact row it must update, because the list may
            // be rebuilt before the answer arrives.
            ActivityManager.GetTripWeeklyDistance(new ActivityHandler(this, weeklyDistanceItem));
        }
        final String appStatusLabel = resources.getString(R.string.App_status);
        final String appStatus = resources.getString(allGood ? R.string.Running : R.string.Not_running);
        final InfoItemTextFragment statusItem = InfoItemTextFragment.newInstance(
                appStatusLabel, appStatus, DEFAULT_ID,
                InfoItemTextFragment.ClickStyle._none_, R.color.dark_gray,
                allGood ? R.color.green : R.color.red_2, "", -1, R.color.dark_gray,
                DEFAULT_ID);
        this.showInScrollable(statusItem);
        this.showInScrollable(DividerFactory.create(R.dimen.view_size_10_dip));
        final String gpsLabel = resources.getString(R.string.GPS);
        final String gpsStatus = resources.getString(this.gpsEnabled ? R.string.ON : R.string.OFF);
        final InfoItemTextFragment gpsItem = InfoItemTextFragment.newInstance(
                gpsLabel, gpsStatus, DEFAULT_ID,
                InfoItemTextFragment.ClickStyle._none_, R.color.dark_gray,
                this.gpsEnabled ? R.color.green : R.color.red_2, "", -1, R.color.dark_gray,
                DEFAULT_ID);
        this.showInScrollable(gpsItem);
        final String locationPermissionLabel = resources.getString(R.string.Location_permission);
        final String locationPermissionStatus = resources.getString(this.locationPermission
                ? R.string.Granted
                : R.string.Denied);
        final InfoItemTextFragment locationPermissionItem = InfoItemTextFragment.newInstance(
                locationPermissionLabel, locationPermissionStatus, DEFAULT_ID,
                InfoItemTextFragment.ClickStyle._none_, R.color.dark_gray,
                this.locationPermission ? R.color.green : R.color.red_2, "", -1, R.color.dark_gray,
                DEFAULT_ID);
        this.showInScrollable(locationPermissionItem);
        // The recognition row is left out exactly when allGood ignores recognitionPermission, so
        // the list and the summary agree.
        if( !Config.isActivityRecognitionBypassed( this.getApplicationContext() ) ) {
            final String recognitionPermissionLabel = resources.getString(R.string.Recognition_permission);
            final String recognitionPermissionStatus = resources.getString(this.recognitionPermission
                    ? R.string.Granted
                    : R.string.Denied);
            final InfoItemTextFragment recognitionPermissionItem = InfoItemTextFragment.newInstance(
                    recognitionPermissionLabel, recognitionPermissionStatus, DEFAULT_ID,
                    InfoItemTextFragment.ClickStyle._none_, R.color.dark_gray,
                    this.recognitionPermission ? R.color.green : R.color.red_2, "", -1, R.color.dark_gray,
                    DEFAULT_ID);
            this.showInScrollable(recognitionPermissionItem);
        }
        final String powerSavingLabel = resources.getString(R.string.Power_saving_mode);
        final String powerSavingStatus = resources.getString(this.powerSaving
                ? R.string.ON
                : R.string.OFF);
        final InfoItemTextFragment powerSavingItem = InfoItemTextFragment.newInstance(
                powerSavingLabel, powerSavingStatus, DEFAULT_ID,
                InfoItemTextFragment.ClickStyle._none_, R.color.dark_gray,
                this.powerSaving ? R.color.red_2 : R.color.green, "", -1, R.color.dark_gray,
                DEFAULT_ID);
        this.showInScrollable(powerSavingItem);
        final String batteryMonitoringLabel = resources.getString(R.string.monitoring_permission_battery_title);
        final String batteryStatusMessage = resources.getString(this.batteryMonitoringDenied
                ? R.string.Denied
                : R.string.Granted);
        final InfoItemTextFragment batteryMonitoringItem = InfoItemTextFragment.newInstance(
                batteryMonitoringLabel, batteryStatusMessage, DEFAULT_ID,
                InfoItemTextFragment.ClickStyle._none_, R.color.dark_gray,
                this.batteryMonitoringDenied ? R.color.red_2 : R.color.green, "", -1, R.color.dark_gray,
                DEFAULT_ID);
        this.showInScrollable(batteryMonitoringItem);
        final String notificationsLabel = resources.getString(R.string.Notifications);
        final String notificationsStatus = resources.getString(this.notificationsEnabled ? R.string.ON : R.string.OFF);
        final InfoItemTextFragment notificationsItem = InfoItemTextFragment.newInstance(
                notificationsLabel, notificationsStatus, DEFAULT_ID,
                InfoItemTextFragment.ClickStyle._none_, R.color.dark_gray,
                this.notificationsEnabled ? R.color.green : R.color.red_2, "", -1, R.color.dark_gray,
                DEFAULT_ID);
        this.showInScrollable(notificationsItem);
        this.showInScrollable(DividerFactory.create(R.dimen.view_size_10_dip));
        final String disclaimerLabel = resources.getString(R.string.Disclaimer);
        // Only the disclaimer row and the alert row use the button click style.
        final InfoItemTextFragment disclaimerItem = InfoItemTextFragment.create(disclaimerLabel, "", DEFAULT_ID,
                InfoItemTextFragment.ClickStyle._button_);
        this.showInScrollable(disclaimerItem);

        final BWClientConfig config = accountService.getClientConfig();
        final boolean allowPanic = (config != null) && config.showStatusPanic();
        if (allowPanic) {
            this.showInScrollable(DividerFactory.create(R.dimen.view_size_20_dip));
            final String pandicLabel = resources.getString(R.string.alert_button);
            // The alert row uses id 1, while every other row uses DEFAULT_ID.
            final InfoItemTextFragment pandicItem = InfoItemTextFragment.newInstance(
                    pandicLabel, "", 1,
                    InfoItemTextFragment.ClickStyle._button_, R.color.red,
                    R.color.dark_gray, "", -1, R.color.dark_gray, DEFAULT_ID);
            this.showInScrollable(pandicItem);
        }
    }

    /**
     * Answer of the weekly distance query: hands the distance to the mileage row (view) through
     * StatusUpdateRunnable.
     */
    public static final class ActivityHandler implements QueryHandler {
        /**
         * The activity whose runIfActive call queues the update.
         */
        public final StatusActivity activity;
        /**
         * The mileage row created in refreshStatusPanel that receives the distance.
         */
        public final InfoItemTextFragment view;

        public ActivityHandler(StatusActivity activity, InfoItemTextFragment view) {
            this.activity = activity;
            this.view = view;
        }

        @Override
        public final void Result(Object result) {
            // The result is cast to Double, so any other result type throws ClassCastException
            // here.
            final Double resultValue = (Double) result;
            activity.runIfActive(new StatusUpdateRunnable(this, resultValue));
        }

        /**
         * On failure nothing is done, and the mileage row keeps the empty value it was created
         * with.
         */
        @Override
        public final void OnFail(int errorCode, String errorMessage) {
        }
    }

    @Override
    public final void onLayoutReady() {
    }

    @Override
    public final void onDataReady() {
    }

    @Override
    public final void onPause() {
        final BroadcastHelper helper = BroadcastHelper.getInstance(this);
        if (null != this.stateReceiver) {
            // Setting the field to null after unregistering lets onResumeFragments create and
            // register a new receiver on the next resume.
            helper.unregister(this.stateReceiver);
            this.stateReceiver = null;
        }
        final BroadcastHelper secondHelper = BroadcastHelper.getInstance(this);
        if (null != this.infoReceiver) {
            secondHelper.unregister(this.infoReceiver);
            this.infoReceiver = null;
        }
        super.onPause();
    }

    @Override
    public final void onResumeFragments() {
        super.onResumeFragments();
        // The fields are copied from the application object before the receiver exists, so the
        // first panel reflects the current state rather than the defaults.
        final BWApplication app = (BWApplication) this.getApplication();
        this.gpsEnabled = app.gpsEnabled;
        this.locationPermission = app.locationPermission;
        this.recognitionPermission = app.recognitionPermission;
        this.notificationsEnabled = app.notificationsEnabled;
        this.powerSaving = app.powerSaving;
        this.batteryMonitoringDenied = app.batteryMonitoringDenied;

        if (this.stateReceiver == null) {
            this.stateReceiver = new BroadcastReceiver() {
                @Override
                public final void onReceive(Context context, Intent intent) {
                    // Engine lifecycle state codes
                    switch (intent.getIntExtra("state", 0)) {
                        // Codes come in pairs: 10/11, 20/21, 30/31, 35/36, 40/41 and 70/71, where
                        // the first of each pair sets its field to true and the second to false.
                        // Any other code, including 0 when the extra is missing, changes nothing
                        // but still triggers a refresh.
                        case 10:
                            StatusActivity.this.gpsEnabled = true;
                            break;
                        case 11:
                            StatusActivity.this.gpsEnabled = false;
                            break;
                        case 20:
                            StatusActivity.this.locationPermission = true;
                            break;
                        case 21:
                            StatusActivity.this.locationPermission = false;
                            break;
                        case 40:
                            StatusActivity.this.notificationsEnabled = true;
                            break;
                        case 41:
                            StatusActivity.this.notificationsEnabled = false;
                            break;
                        case 70:
                            StatusActivity.this.recognitionPermission = true;
                            break;
                        case 71:
                            StatusActivity.this.recognitionPermission = false;
                            break;
                        case 30:
                            StatusActivity.this.powerSaving = true;
                            break;
                        case 31:
                            StatusActivity.this.powerSaving = false;
                            break;
                        case 35:
                            StatusActivity.this.batteryMonitoringDenied = true;
                            break;
                        case 36:
                            StatusActivity.this.batteryMonitoringDenied = false;
                            break;
                    }
                    // Every broadcast rebuilds the whole panel, routed through runIfActive.
                    StatusActivity.this.runIfActive(new Runnable() {
                        @Override
                        public final void run() {
                            StatusActivity.this.refreshStatusPanel();
                        }
                    });
                }
            };

            BroadcastHelper.getInstance(this).register(this.stateReceiver,
                    new IntentFilter("com.tourmalinelabs.engine.LIFECYLCE"));
        }
        // This first rebuild uses the flags just copied from the application object.
        refreshStatusPanel();

        this.getScheduleService().refreshSchedules(new ScheduleLoadCallback(this), false);

        final BroadcastHelper helper = BroadcastHelper.getInstance(this);
        // Any previous receiver is unregistered before it is replaced, so a resume without a pause
        // in between does not leave two registered.
        if (null != this.infoReceiver) {
            helper.unregister(this.infoReceiver);
        }
        this.infoReceiver = new InfoItemClickReceiver(this);
        helper.register(this.infoReceiver, new IntentFilter("InfoItemTextFragmentAction"));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onStatus(final String status,
                               final int animationFrameNo) {
        // animationFrameNo is ignored; only the status text is forwarded.
        this.runIfActive(new StatusTextUpdater(this, status));
    }

    @Override
    public final void onProgress(final int percent) {
        this.runIfActive((new Runnable() {
            @Override
            public final void run() {
                // Only a value of exactly 1 moves the pager: onProgress steps forward and onDone
                // steps back, and any other value does nothing.
                if (percent == 1) {
                    final SchedulePagerFragment f = StatusActivity.this.schedulesFragment;
                    if (null != f) {
                        f.nextPage();
                    }
                }
            }
        }));
    }

    @Override
    public final void onDone(final int percent) {
        this.runIfActive(new Runnable() {
            @Override
            public final void run() {
                if (percent == 1) {
                    final SchedulePagerFragment f = StatusActivity.this.schedulesFragment;
                    if (null != f) {
                        f.previousPage();
                    }
                }
            }
        });
    }
}
