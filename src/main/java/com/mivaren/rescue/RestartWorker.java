/*
 * Uses WorkManager to bring the engine back after it stops. A periodic job runs every 30 minutes
 * while the engine is up, and a one-time job can be scheduled with a custom delay. Both jobs run
 * doWork, which calls ContextService.Restart for the application context. Unique names keep one
 * job of each kind, and the REPLACE policy means each new request supersedes the previous one.
 */
package com.mivaren.rescue;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import com.mivaren.context.ContextService;
import com.mivaren.context.Diag;

import java.util.concurrent.TimeUnit;

public class RestartWorker extends Worker {
    private static final String LOG_AREA = "RestartWorker";

    private static final String RESTART_WORKER_NAME =
            "com.mivaren.worker.restart";
    private static final String RESTART_ONE_TIME_WORKER_NAME =
            "com.mivaren.worker.restart.onetime";

    /**
     * Delays in milliseconds, the unit scheduleRestart expects: 60000 and 10000.
     */
    public static final long ONE_MINUTE = 60 * 1000;
    public static final long TEN_SECS = 10 * 1000;

    public RestartWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Cancels only the one-time restart; the periodic job keeps running.
     */
    public static void cancelRestart(Context context) {
        Diag.d(LOG_AREA, "cancelRestart");
        WorkManagerImpl instance = WorkManagerImpl.getInstance(context);
        instance.cancelUniqueWork(RESTART_ONE_TIME_WORKER_NAME);
    }

    public static void onEngineStarted(Context context) {
        Diag.d(LOG_AREA, "onEngineStarted");
        // Used for both the period and the initial delay, so the first run comes 30 minutes after
        // start rather than at once.
        long instagueInterval = 30L;
        PeriodicWorkRequest request =
                new PeriodicWorkRequest.Builder(
                        RestartWorker.class,
                        instagueInterval,
                        TimeUnit.MINUTES)
                        .setConstraints(
                                new Constraints.Builder().build())
                        .setInitialDelay(
                                instagueInterval,
                                TimeUnit.MINUTES)
                        .build();
        WorkManagerImpl instance = WorkManagerImpl.getInstance(context);
        instance.enqueueUniquePeriodicWork(
                RESTART_WORKER_NAME,
                ExistingPeriodicWorkPolicy.REPLACE,
                request);
    }

    public static void onEngineStopped(Context context, boolean errors) {
        // A stop with errors leaves the periodic job scheduled so a restart still happens; only a
        // clean stop cancels it.
        if (errors) {
            return;
        }
        Diag.d(LOG_AREA, "onEngineStopped");
        WorkManagerImpl instance = WorkManagerImpl.getInstance(context);
        instance.cancelUniqueWork(RESTART_WORKER_NAME);
    }

    public static void scheduleRestart(Context context,
                                       long restartDelay) {

        // restartDelay is in milliseconds; e.g. 10000 logs "10 s", and integer division drops any
        // remainder.
        Diag.d(LOG_AREA,"scheduleRestart in " + restartDelay/1000 + " s");
        // An empty Constraints builder adds no conditions, so the job waits only for the delay.
        OneTimeWorkRequest request =
                new OneTimeWorkRequest.Builder(
                        RestartWorker.class)
                        .setConstraints(
                                new Constraints.Builder().build())
                        .setInitialDelay(restartDelay, TimeUnit.MILLISECONDS)
                        .build();
        WorkManagerImpl instance = WorkManagerImpl.getInstance(context);
        instance.enqueueUniqueWork(
                RESTART_ONE_TIME_WORKER_NAME,
                ExistingWorkPolicy.REPLACE,
                request);
    }

    @Override
    public Result doWork() {
        Diag.d(LOG_AREA, "Attempting restart based on RestartWorker");
        ContextService.Restart(getApplicationContext(),
                false, LOG_AREA);
        // Reports success once Restart returns, so WorkManager does not retry the run; a periodic
        // job still runs at its next interval.
        return Result.success();
    }
}
