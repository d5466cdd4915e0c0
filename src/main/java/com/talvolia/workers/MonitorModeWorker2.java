/*
 * Keeps one pending WorkManager job that restarts monitoring at a chosen time, and mirrors that
 * time in preferences as the expiration timestamp. scheduleRestart enqueues the job under a fixed
 * unique name and saves the timestamp, cancelRestart writes 0 and cancels the job, and isExpired
 * compares the stored value with the clock. refreshRestart lines the job up with the
 * organization's next duty switch. When the job fires, startWork asks the application to start
 * monitoring and completes its future through StartWorkCompletionListener.
 */
package com.talvolia.workers;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import com.talvolia.common.BWApplication;
import com.google.common.util.concurrent.ListenableFuture;
import com.mivaren.context.Diag;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import app.core.AccountManager;
import futures.ResultFuture;
import app.service.OrganizationService;
import app.service.ServiceFactory;
import app.settings.store.MivarenPrefs;

public class MonitorModeWorker2 extends ListenableWorker {
    private static final String TAG = "MonitorModeWorker2";
    /**
     * Unique work name shared by scheduling and cancelling; with REPLACE at most one restart job
     * is pending under it.
     */
    private static final String WORK_NAME = "com.tourmalinelabs.MonitorModeWorker2";

    public static long getExpirationTimestamp(Context context) {
        MivarenPrefs settings = (MivarenPrefs) MivarenPrefs.getInstance(context);
        // Returns -1 when no value was ever stored; after cancelRestart it returns 0.
        return settings.prefs.getLong("com.tourmalinelabs.MonitorModeWorker2.ExpirationTimestamp", -1);
    }

    public static boolean isExpired(Context context) {
        long now = Calendar.getInstance().getTimeInMillis();
        long offTimestamp = getExpirationTimestamp(context);
        // Example: -1 (never set) is not expired; 0 (cancelled) is below any current time, so it
        // counts as expired; a stored future time is not.
        return offTimestamp >= 0 && offTimestamp < now;
    }

    public static void cancelRestart(Context context) {
        // Logged before the value is overwritten, so the log shows the timestamp being cancelled.
        Diag.d(TAG, "cancelRestart: " + new Date(getExpirationTimestamp(context)).toString());
        MivarenPrefs settings = (MivarenPrefs) MivarenPrefs.getInstance(context);
        settings.putLong("com.tourmalinelabs.MonitorModeWorker2.ExpirationTimestamp", 0);
        WorkManagerImpl.getInstance(context).cancelUniqueWork(WORK_NAME);
    }

    public static void refreshRestart(Context context) {
        AccountManager accountManager = AccountManager.getInstance(context);
        // Without stored credentials nothing is scheduled or cancelled.
        if (!accountManager.hasCredentials()) {
            return;
        }
        ServiceFactory serviceFactory = ServiceFactory.getInstance(context);
        app.service.AccountManager accountService = (app.service.AccountManager) serviceFactory.getService(23);
        // When off-duty tracking is allowed, a restart that matches the next duty switch is
        // cancelled rather than kept.
        if (accountService.isOffDutyTrackingAllowed()) {
            OrganizationService organizationService = (OrganizationService) serviceFactory.getService(2);
            // Called before nextDutySwitch is read, and the comparison below uses the value read
            // after it.
            organizationService.updateOnDutyState();

            long workDutySwitchTimestamp = organizationService.nextDutySwitch;
            if (workDutySwitchTimestamp > 0 && workDutySwitchTimestamp == getExpirationTimestamp(context)) {
                cancelRestart(context);
            }
        } else if (accountManager.shouldMonitor()) {
            OrganizationService organizationService = (OrganizationService) serviceFactory.getService(2);
            organizationService.updateOnDutyState();

            long workDutySwitchTimestamp = organizationService.nextDutySwitch;
            Diag.d(TAG, "dutySwitchTime: " + new Date(workDutySwitchTimestamp).toString());
            if (workDutySwitchTimestamp > 0) {
                // Equal to the stored timestamp means the job is already pending for that time, so
                // it is not replaced, which would restart its delay count.
                if (workDutySwitchTimestamp != getExpirationTimestamp(context)) {
                    scheduleRestart(context, workDutySwitchTimestamp);
                } else {
                    Diag.d(TAG, "scheduleRestart already set: " + new Date(workDutySwitchTimestamp).toString());
                }
            } else {
                // No upcoming duty switch (zero or less) clears any pending restart.
                cancelRestart(context);
            }
        }
    }

    public static void scheduleRestart(Context context, long timestamp) {
        Diag.d(TAG, "scheduleRestart: " + new Date(timestamp).toString());

        long currentTimestamp = Calendar.getInstance().getTimeInMillis();
        // Example: a timestamp 600000 ms ahead gives a diff of 600000, and with the extra 5000 the
        // job is delayed 605000 ms.
        long timestampDiff = timestamp - currentTimestamp;
        // run five seconds after the requested time
        timestampDiff = timestampDiff + 5000;

        OneTimeWorkRequest task = new OneTimeWorkRequest.Builder(MonitorModeWorker2.class)
                .setConstraints(new Constraints.Builder()
                        .build())
                .setInitialDelay(timestampDiff, TimeUnit.MILLISECONDS)
                .build();

        // REPLACE cancels any job already pending under WORK_NAME, so only the latest timestamp
        // runs.
        WorkManagerImpl.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, task);

        MivarenPrefs settings = (MivarenPrefs) MivarenPrefs.getInstance(context);
        // Stored after enqueueing; refreshRestart compares against this value to decide whether to
        // reschedule.
        settings.putLong("com.tourmalinelabs.MonitorModeWorker2.ExpirationTimestamp", timestamp);
    }

    public MonitorModeWorker2(Context context, WorkerParameters parameters) {
        super(context, parameters);
    }

    @Override
    public final ListenableFuture<Result> startWork() {
        Diag.i(TAG, "startWork");
        // Returned unfinished; it completes only when startMonitoring calls the listener back.
        ResultFuture<Result> callback = new ResultFuture<Result>();
        BWApplication application = (BWApplication) this.getApplicationContext();
        application.startMonitoring(true, false, new StartWorkCompletionListener(callback));
        return callback;
    }

    @Override
    public final void onStopped() {
        Diag.i(TAG, "onStopped");
        super.onStopped();
    }

    /**
     * Has no methods; MonitorDialogTask casts it to MonitorToggleCallback to reach the settings
     * screen.
     */
    public interface RestartCallback {}
}
