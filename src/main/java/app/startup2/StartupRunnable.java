/*
 * Finishes application startup in a fixed sequence. It replaces the engine's activity, location
 * and telematics alarm listeners, schedules the two periodic sync jobs, sets the crash reporter
 * user, refreshes monitoring, requests the push token, starts the chat service, refreshes the
 * monitor-mode restart and re-registers the schedule update receiver. Only after all of that does
 * it clear isStarting and report success to the optional listener. Each listener step unregisters
 * the instance stored on BWApplication before registering a new one, so repeated startups leave
 * one listener of each kind.
 */
package app.startup2;

import android.content.IntentFilter;

import com.talvolia.common.BWApplication;
import com.talvolia.workers.MonitorModeWorker2;
import com.talvolia.workers.SyncTripWorker;
import com.talvolia.workers.SyncUpWorker;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mivaren.context.ActivityManager;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;
import com.mivaren.context.LocationManager;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import app.core.AccountManager;
import app.core.CrashReporter;
import app.service.ChatService;
import app.service.ServiceFactory;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkRequest;

import androidx.work.impl.WorkManagerImpl;

public final class StartupRunnable implements Runnable {
    public final BWApplication application;
    public final CompletionListener listener;

    public StartupRunnable(BWApplication application, CompletionListener listener) {
        this.application = application;
        this.listener = listener;
    }

    @Override
    public final void run() {
        BWApplication bWApplication = this.application;
        int i = BWApplication.startupFlags;
        Objects.requireNonNull(bWApplication);
        Diag.i("BWApplication", "startActivityListener");
        ActivityEventListener activityListener = bWApplication.activityListener;
        if (activityListener != null) {
            ActivityManager.UnregisterDriveListener(activityListener);
            bWApplication.activityListener = null;
        }
        // The field is assigned inside the call, so it already holds the new listener when
        // registration runs; the location and alarm steps below follow the same order.
        ActivityManager.RegisterDriveListener(bWApplication.activityListener = new ActivityEventListener(bWApplication));
        BWApplication bWApplication2 = this.application;
        Objects.requireNonNull(bWApplication2);
        Diag.d("BWApplication", "startLocationListener");
        LoggingLocationListener locationListener = bWApplication2.locationListener;
        if (locationListener != null) {
            LocationManager.UnregisterLocationListener(locationListener);
            bWApplication2.locationListener = null;
        }
        LocationManager.RegisterLocationListener(bWApplication2.locationListener = new LoggingLocationListener());
        BWApplication bWApplication3 = this.application;
        Objects.requireNonNull(bWApplication3);
        Diag.d("BWApplication", "startTelematicsAlarmListener");
        AlarmEventListener alarmListener = bWApplication3.telematicsAlarmListener;
        if (alarmListener != null) {
            ActivityManager.UnregisterTelematicsAlarmListener(alarmListener);
            bWApplication3.telematicsAlarmListener = null;
        }
        ActivityManager.RegisterTelematicsAlarmListener(bWApplication3.telematicsAlarmListener = new AlarmEventListener(bWApplication3));
        BWApplication bWApplication4 = this.application;
        Objects.requireNonNull(bWApplication4);
        Diag.d("BWApplication", "startSyncWorkers");
        TimeUnit unit;
        // Both jobs repeat every 2 hours; unit is captured here and reused for the trip sync
        // request.
        WorkRequest.Builder<PeriodicWorkRequest.Builder, PeriodicWorkRequest> syncUpBuilder = new PeriodicWorkRequest.Builder(SyncUpWorker.class, 2L, unit = TimeUnit.HOURS);
        Constraints.Builder syncUpConstraints = new Constraints.Builder();
        syncUpConstraints.setRequiresBatteryNotLow(true);
        // Only the sync-up job also requires a connected network; the trip sync sets just the battery flag.
        syncUpConstraints.setRequiredNetworkType(NetworkType.CONNECTED);
        PeriodicWorkRequest syncUpRequest = syncUpBuilder.setConstraints(syncUpConstraints.build()).build();
        WorkRequest.Builder<PeriodicWorkRequest.Builder, PeriodicWorkRequest> syncTripBuilder = new PeriodicWorkRequest.Builder(SyncTripWorker.class, 2L, unit);
        Constraints.Builder syncTripConstraints = new Constraints.Builder();
        syncTripConstraints.setRequiresBatteryNotLow(true);
        PeriodicWorkRequest syncTripRequest = syncTripBuilder.setConstraints(syncTripConstraints.build()).build();
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(bWApplication4);
        // REPLACE cancels any job already enqueued under the same unique name and enqueues the new
        // request, so each startup resets the two schedules instead of adding copies.
        ExistingPeriodicWorkPolicy policy = ExistingPeriodicWorkPolicy.REPLACE;
        workManager.enqueueUniquePeriodicWork("com.mivaren.worker.syncup", policy, syncUpRequest);
        workManager.enqueueUniquePeriodicWork("com.mivaren.worker.synctrip", policy, syncTripRequest);
        BWApplication bWApplication5 = this.application;
        Objects.requireNonNull(bWApplication5);
        // The consumer id is narrowed to int, keeping only its low 32 bits; 4294967297, for
        // example, becomes 1.
        CrashReporter.setUserId((int) AccountManager.getInstance(bWApplication5).getConsumerId());
        this.application.refreshMonitoring(false);
        Objects.requireNonNull(this.application);
        // The token arrives asynchronously through PushTokenListener; startup does not wait for it
        // before reporting success.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new PushTokenListener());
        BWApplication bWApplication6 = this.application;
        // Service id 26 is cast to ChatService, so a different service type there throws
        // ClassCastException and stops the remaining steps.
        Object service = ServiceFactory.getInstance(bWApplication6.getApplicationContext()).getService(26);
        ChatService chatService = (ChatService) service;
        chatService.start(bWApplication6.getApplicationContext(), new ConfigUpdateCallback(bWApplication6, chatService));
        MonitorModeWorker2.refreshRestart(this.application);
        BWApplication bWApplication7 = this.application;
        // Dropped first, like the engine listeners above, so that a repeated startup hears each
        // update once.
        bWApplication7.broadcastManager.unregister(bWApplication7.scheduleUpdateReceiver);
        bWApplication7.broadcastManager.register(bWApplication7.scheduleUpdateReceiver, new IntentFilter("com.talvolia.broadcast.SCHEDULE_UPDATE"));
        // isStarting is cleared only after every step above has returned; if any step throws, it
        // stays true and the listener is not told.
        this.application.isStarting = false;
        CompletionListener listener = this.listener;
        // A null listener is allowed and just skips the success report.
        if (listener != null) {
            listener.OnSuccess();
        }
    }
}
