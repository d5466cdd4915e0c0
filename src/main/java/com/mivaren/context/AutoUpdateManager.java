/*
 * Runs an SDK update attempt when the device starts charging, using a battery receiver that lives
 * from engine start until a full engine stop. When charging begins, launch runs preUpdateCheck
 * (app not in the foreground, engine not stopped, an update available or mandatory, a non-empty
 * minimal version not locked) and then autoUpdate. autoUpdate also needs power, a network and a
 * stationary activity type. It then records an attempt in the shared AutoUpdateState and, by
 * attempt count, destroys the engine, waits for Wi-Fi, or locks the version. If autoUpdate aborts,
 * RetryWorker runs it again ten minutes later, and shouldLockRestart applies the same checks so a
 * partial restart can be held.
 */
package com.mivaren.context;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import java.util.concurrent.TimeUnit;

/** @ingroup SdkEngineInfrastructure
 * @{
 */

public class AutoUpdateManager {

    private  static final String LOG_AREA = "AutoUpdateManager";

    // Result of connectivity()
    public enum ConnectivityStatus {
        /**
         * eNone when there is no connected active network, eWifi when the connected network is of
         * Wi-Fi type, eOther for any other connected type.
         */
        eNone,
        eWifi,
        eOther
    }

    /**
     * The single battery receiver shared by all calls; null means none is registered, which makes
     * registration happen once and unregistration a no-op.
     */
    private static BroadcastReceiver receiver;
    
    /**
     * Starts listening to battery state changes to run the Sdk update when possible
     */
    public static void onEngineStarted(Context context) {
        // Repeated starts add no second receiver because registerBatteryState skips the work while
        // one already exists.
        registerBatteryState(context);
    }

    /**
     * Stops listening to battery state changes unless the engine is only restarted
     *
     *  @param restart  boolean indicating if this is a engine restart or full termination
     */
    public static void onEngineStopped(Context context, boolean restart) {
        // On a restart the receiver stays registered, so charging changes during the restart are
        // still seen.
        if(!restart) {
            unregisterBatteryState(context);
        }
    }

    private static void registerBatteryState(Context context) {
        Diag.d(LOG_AREA, "registerBatteryState");

        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                /** The charging state last acted on; null until the first delivery. */
                private Boolean powered;

                @Override
                public void onReceive(Context ctx, Intent intent) {
                    final String action = intent.getAction();
                    if (action == null) {
                        return;
                    }
                    // ACTION_BATTERY_CHANGED is a sticky broadcast that fires on any battery
                    // change, not only plug events, so only a change of the charging state is
                    // acted on.
                    if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                        final boolean nowPowered = isPowerConnected(ctx);
                        // powered is null on the first delivery, so it is always acted on; because
                        // the broadcast is sticky, registering while already charging launches at
                        // once. Example: deliveries charging, charging, discharging give one
                        // launch and then one restart.
                        if (powered != null && powered == nowPowered) {
                            return;
                        }
                        powered = nowPowered;
                        if (nowPowered) {
                            AutoUpdateManager.launch(ctx);
                        }
                        else {
                            // Losing power restarts the service with the flag set to true and the
                            // reason text given here.
                            ContextService.Restart(ctx, true, "ACTION_BATTERY_CHANGED:  not charging");
                        }
                    }
                }
            };

            try {
                final IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
                // Registered on the application context so it is not tied to the caller's context;
                // errors are only logged.
                context.getApplicationContext().registerReceiver(receiver, intentFilter);
            } catch (Exception e) {
                Diag.d (LOG_AREA, "registerBatteryState error: " + e.toString());
            }
        }
    }

    private static void unregisterBatteryState(Context context) {
        Diag.d(LOG_AREA, "unregisterBatteryState");

        if (receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
            } catch (Exception e) {
                Diag.d(LOG_AREA, "unregisterBatteryState error: " + e.toString());
            }
            // Cleared even when unregistering threw, so the next engine start registers a fresh
            // receiver.
            receiver = null;
        }
    }

    private static void launch(final Context context) {
        // A false result from autoUpdate means an abort before any attempt was recorded, and only
        // that case queues a retry.
        if (preUpdateCheck(context)) {
            if(!autoUpdate(context, false)) {
                // Update aborted, schedule one update retry later
                RetryWorker.startWorker(context);
            }
        }
    }

    /**
     * should lock Context stop request because an update should
     * be applied as soon as possible
     */
    public static boolean shouldLockRestart(Context ctx, boolean fullRestart, String reason) {

        final AutoUpdateState autoUpdateState = AutoUpdateState.getInstance(ctx);

        // A full restart is never held back; the remaining checks apply only to other restarts.
        if (fullRestart) {
            // Full restart requested
            return false;
        }

        if (autoUpdateState.attemptExpired()) {
            Diag.d(LOG_AREA, "shouldLockRestart: NO -> attempt expired");
            return false;
        }

        // Get current update status for the current SDK version
        final SdkUpdateStatus updateStatus = ContextService.GetSdkCurrentStatus(ctx);

        // A null status, or one with neither an available nor a mandatory update, means nothing to
        // apply, so the saved attempt record is cleared.
        if (updateStatus == null || (!updateStatus.UpdateAvailable() && !updateStatus.UpdateMandatory())) {
            // Sdk already up to date
            AutoUpdateState.getInstance(ctx).removeAttempt();
            return false;
        }

        final String version = updateStatus.MinimalSdkVersion();

        if (version == null || version.isEmpty()) {
            Diag.d(LOG_AREA, "shouldLockRestart: NO -> No update version available");
            return false;
        }

        // A version locked after repeated attempts never holds a restart again.
        if (autoUpdateState.attemptLocked(version)) {
            Diag.d(LOG_AREA, "shouldLockRestart: NO -> attempt locked, will not re-try with this version");
            return false;
        }
        if (!isPowerConnected(ctx)) {
            // We do nothing if the device is not charging
            // BroadcastReceiver registered inside onEngineStarted() will
            // try auto update whenever charging is connected
            Diag.d(LOG_AREA, "shouldLockRestart: NO -> no power source");

            return false;
        }
        // Charging alone is not enough: with no network the restart goes ahead normally.
        if (connectivity(ctx) == ConnectivityStatus.eNone) {
            // We do nothing if the device does not have network access
            Diag.d(LOG_AREA, "shouldLockRestart: NO -> no connectivity");
            return false;
        }

        Diag.d(LOG_AREA, "shouldLockRestart: YES");

        return true;
    }

    private static boolean autoUpdate(Context context, boolean fromRetryWorker) {

        // From the retry worker the pre-checks are run again because ten minutes have passed since
        // launch ran them; from launch they are skipped because launch has just run them.
        if (fromRetryWorker && !preUpdateCheck(context)) {
            Diag.d(LOG_AREA, "autoUpdate: aborted -> precheck");
            return false;
        }
        else if (!isPowerConnected(context)) {
            // We do nothing if the device is not charging
            // BroadcastReceiver registered inside onEngineStarted() will
            // try auto update whenever charging will be connected
            Diag.d(LOG_AREA, "autoUpdate: aborted -> no power source");
            return false;
        }
        else {
            // get connectivity because in case of first attempt, we won't run update
            // if wifi is not available
            final ConnectivityStatus connectivity = connectivity(context);
            // Any connected network passes here; whether it is Wi-Fi matters only to the first
            // attempt below.
            if(connectivity == ConnectivityStatus.eNone) {
                Diag.d(LOG_AREA, "autoUpdate: aborted -> no connectivity");
                return false;
            }
            else if (com.mivaren.context.Engine.CurrentActivityType() !=
            com.mivaren.context.Engine.ActivityType.STATIONARY) {
                // We do nothing while the device is not stationary
                Diag.d(LOG_AREA, "autoUpdate: aborted -> not stationary: " + com.mivaren.context.Engine.CurrentActivityType());
                return false;
            }

            // Uses the status without a null check, relying on the pre-check that just passed
            // having found a non-null status with a non-empty minimal version.
            final SdkUpdateStatus updateStatus = ContextService.GetSdkCurrentStatus(context);
            final String version = updateStatus.MinimalSdkVersion();

            final AutoUpdateState autoUpdateState = AutoUpdateState.getInstance(context);

            // The attempt is recorded before the count is read. Per the log text, count 0 is the
            // first attempt, 1 the second and 2 the third; the default label sends any higher
            // count to the lock branch as well.
            autoUpdateState.updateAttempt(version);
            switch (autoUpdateState.attemptCount()) {
                default:
                case 2:
                    Diag.d(LOG_AREA, "autoUpdate: third attempt -> lock attempt for this version");

                    autoUpdateState.lockAttempt();
                    break;

                case 1:
                    Diag.d(LOG_AREA, "autoUpdate: second attempt -> destroyEngine");
                    destroyEngine(context);
                    break;

                case 0:
                    Diag.d(LOG_AREA, "autoUpdate: first attempt");

                    // The first attempt destroys the engine only on Wi-Fi; on another network it
                    // still returns true, so no retry is queued and the next charging change
                    // decides. The second attempt proceeds on any network.
                    if(connectivity == ConnectivityStatus.eWifi) {
                        Diag.d(LOG_AREA, "autoUpdate: first attempt Success (wifi connectivity) -> destroyEngine");
                        destroyEngine(context);
                    }
                    else {
                        Diag.d(LOG_AREA, "autoUpdate: first attempt Failure (no wifi connectivity)");
                    }

                    break;
            }
        }

        // True whenever an attempt was recorded, including the lock and no-Wi-Fi cases; only the
        // abort paths above return false.
        return true;
    }

    public static class RetryWorker extends Worker {

        private static final String LOG_AREA = "AutoUpdateRetryWorker";
        private static final String RETRY_UPDATE_WORKER_NAME = "com.mivaren.worker.autoupdate.retry";

        public RetryWorker(
                Context context,
                WorkerParameters params) {
            super(context, params);
        }

        public static void startWorker(Context ctx) {
            Diag.d(LOG_AREA, "startWorker");

            // No WorkManager constraints are set because autoUpdate checks power and network
            // itself; the work starts after a ten-minute delay.
            OneTimeWorkRequest workRequest =
                    new OneTimeWorkRequest.Builder(RetryWorker.class)
                            .setConstraints(new Constraints.Builder().build()) // Constraints are checked by AutoUpdateManager
                            .setInitialDelay(10L, TimeUnit.MINUTES)
                            .build();

            // REPLACE keeps at most one pending retry under this name, and a new request cancels
            // the old one and restarts the delay.
            WorkManagerImpl.getInstance(ctx).enqueueUniqueWork(RETRY_UPDATE_WORKER_NAME, ExistingWorkPolicy.REPLACE, workRequest);
        }

        public static void stopWorker(Context ctx) {
            Diag.d(LOG_AREA, "stopWorker");

            WorkManagerImpl.getInstance(ctx).cancelUniqueWork(RETRY_UPDATE_WORKER_NAME);
        }

        @Override
        public ListenableWorker.Result doWork() {

            Diag.d(LOG_AREA, "doWork");
            // The autoUpdate result is ignored and success is always reported, so WorkManager does
            // not run the worker again and no further retry is chained from here.
            autoUpdate(getApplicationContext(), true);
            return new ListenableWorker.Result.Success();

        }

    }

    private static boolean preUpdateCheck(Context ctx) {

        // Foreground or visible importance both count as in use, so no update starts while the
        // user can see the app.
        if(isForeground()) {
            // Client App is in foreground
            Diag.d(LOG_AREA, "preUpdateCheck: Failure -> app in foreground");
            return false;
        }
        else if(ContextService.State() == ContextService.State.Stopped) {
            Diag.d(LOG_AREA, "preUpdateCheck: Failure -> Engine already stopped");
            return false;
        }

        // Get current update status for the current SDK version
        final SdkUpdateStatus updateStatus = ContextService.GetSdkCurrentStatus(ctx);

        if (updateStatus == null || (!updateStatus.UpdateAvailable() && !updateStatus.UpdateMandatory())) {
            // Sdk already up to date
            AutoUpdateState.getInstance(ctx).removeAttempt();
            return false;
        }

        final String version = updateStatus.MinimalSdkVersion();

        if (version == null || version.isEmpty()) {
            Diag.d(LOG_AREA, "preUpdateCheck: Failure -> No update version available");
            return false;
        }

        if (AutoUpdateState.getInstance(ctx).attemptLocked(version)) {
            Diag.d(LOG_AREA, "preUpdateCheck: Failure -> attempt locked, will not re-try with this version");
            return false;
        }

        Diag.d(LOG_AREA, "preUpdateCheck: Success");

        return true;
    }

    private static boolean isForeground() {
        // getMyMemoryState fills the info for this process only, which is all the importance check
        // needs.
        final android.app.ActivityManager.RunningAppProcessInfo myProcess = new android.app.ActivityManager.RunningAppProcessInfo();
        android.app.ActivityManager.getMyMemoryState(myProcess);

        return myProcess.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                || myProcess.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }

    /**
     * Check connectivity status
     */
    private static ConnectivityStatus connectivity(Context ctx) {
        final ConnectivityManager cm =
                (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm != null) {
            final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                // Only a connected active network counts; a null manager or an inactive network
                // falls through to eNone.
                return (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                        ? ConnectivityStatus.eWifi
                        : ConnectivityStatus.eOther;
            }
        }
        return ConnectivityStatus.eNone;
    }

    /**
     * Is the phone is charging?
     */
    private static boolean isPowerConnected(Context ctx) {
        // Registering a null receiver returns the current sticky battery intent without
        // registering anything. A missing intent leaves status at -1, which counts as not powered;
        // both charging and full count as powered.
        final Intent intent = ctx.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        int status = -1;
        if (intent != null) {
            status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        }

        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    private static void destroyEngine(Context context) {

        Diag.d(LOG_AREA, "destroyEngine: will try auto update");

        // The second argument is true and the completion callback is empty, so nothing here runs
        // after the engine is destroyed.
        EngineManager.Destroy(context, true, () -> {

        });
    }
}

/**
 * @}
 */
