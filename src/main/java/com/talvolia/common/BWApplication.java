package com.talvolia.common;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;

import com.aware360.iDriveAware.R;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.CompletionListeners;
import com.mivaren.context.Diag;
import com.mivaren.context.Engine;
import com.mivaren.context.ActivityManager;
import com.mivaren.context.LocationManager;
import com.mivaren.context.NotificationInfo;
import com.talvolia.workers.MonitorModeWorker2;

import java.io.File;

import app.core.BaseApplication;
import app.core.Config;
import app.core.DriveMonitor;
import app.service.AccountManager;
import app.service.AuthService;
import app.service.ChatService;
import app.service.OrganizationService;
import app.service.ServiceFactory;
import app.service.SyncUpManager;
import app.startup2.ActivityEventListener;
import app.startup2.AlarmEventListener;
import app.startup2.DeferredStateRunnable;
import app.startup2.EngineDestroyListener;
import app.startup2.LoggingLocationListener;
import app.startup2.RootDetectedRunnable;
import app.startup2.StartupRunnable;
import app.ui.Navigator;
import broadcast.BroadcastHelper;
import device.DeviceInfo;

/**
 * The app's Application. It builds the services (ServiceFactory), starts the drive-monitoring
 * engine for the signed-in user in the monitoring mode wanted now, keeps what the engine reports
 * about the device (GPS, permissions, power saving), opens the tab screens once the launch is
 * done, and ends the user's session at logout.
 *
 * A start runs as a chain: startEngine picks the mode (getMonitorMode); the engine is initialised
 * with the user's credentials (startMonitoring, stopping it first when it runs in another engine
 * mode: EngineDestroyListener); MonitoringStartListener then applies the mode, fetches the client
 * configs and syncs the organizations, and starts once more, now with the configs known; finishStart
 * hands on to StartupRunnable, which registers the engine listeners, schedules the sync work, starts
 * chat and answers the caller.
 */
public class BWApplication extends BaseApplication implements Configuration.Provider {
    private static final String TAG = "BWApplication";
    /** The notification channel of the engine's foreground notification while it monitors. */
    private static final String MONITORING_CHANNEL = "monitoring";
    /** How long a restart after a schedule update waits, so that a burst of updates restarts once. */
    private static final long RESTART_DELAY_MS = 1000L;

    /** The last start's state: 0 none yet, 1 under way, 2 done, 3 failed. */
    public static int state;
    /** How many starts have finished since the process began. */
    public static int startupFlags;

    /** The sign-in screens were shown: the launch then offers the monitoring permissions screen. */
    public boolean isNewLogin;
    /** A start runs, from startEngine until StartupRunnable or a failure ends it. */
    public boolean isStarting;
    /** The engine itself is being initialised or restarted; another caller waits for it. */
    public boolean pendingStart;
    /** A restart scheduled after a schedule update (DeferredStateRunnable), until it runs. */
    public Runnable pendingRestart;
    /** The main thread's handler, on which the start steps run. */
    public Handler handler;
    /** The same handler, under the name that the restart after an engine stop reads. */
    public Handler mainHandler;
    public ActivityEventListener activityListener;
    public LoggingLocationListener locationListener;
    public AlarmEventListener telematicsAlarmListener;
    public BroadcastHelper broadcastManager;
    /** Duty state changes (SCHEDULE_UPDATE) bring monitoring in line with the new state. */
    public BroadcastReceiver scheduleUpdateReceiver;
    public long startTime;
    /** The hidden settings (the debug rows) show: unlocked by ten taps on the version. */
    public boolean settingsUnlocked;
    /** Drives are monitored now: the engine runs in a monitored mode. */
    public boolean enabled;
    // What the engine last reported about the device (Engine.ACTION_LIFECYCLE). Until it reports,
    // GPS and notifications count as on, so that no screen warns about them.
    public boolean gpsEnabled = true;
    public boolean powerSavingEnabled;
    public boolean pushNotificationsEnabled = true;
    public boolean locationPermission;
    public boolean recognitionPermission;
    public boolean notificationsEnabled = true;
    public boolean powerSaving;
    public boolean batteryMonitoringDenied;

    /** Callers that asked for the engine while it was being started; answered when that ends. */
    private final CompletionListeners waitingStarts = new CompletionListeners();

    /** Told whether the user's session ended (logout, or the local cleanup after a deletion). */
    public interface BWApplicationListener {
        void onLogoutResult(boolean success);
    }

    /**
     * An engine restart under way: the engine was stopped to start again in another mode, and
     * the start goes on (ApplicationInitRunnable) on this application's handler.
     */
    public static final class ApplicationStartTask {
        /** The application whose handler the restart continues on. */
        public final BWApplication this$0;
        /** The application whose engine is started again. */
        public final BWApplication bwApplication;

        public ApplicationStartTask(BWApplication application) {
            this.this$0 = application;
            this.bwApplication = application;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startTime = System.currentTimeMillis();
        handler = mainHandler = new Handler(Looper.getMainLooper());
        broadcastManager = BroadcastHelper.getInstance(this);
        // DriveMonitor reads the stored mode through these settings.
        DriveMonitor.syncManualDetection(this);
        ServiceFactory.getInstance(this);
        scheduleUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshMonitoring(false);
            }
        };
        broadcastManager.register(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onEngineState(intent.getIntExtra("state", -1));
            }
        }, new IntentFilter(Engine.ACTION_LIFECYCLE));
        // The app refuses to run on a rooted device unless the build allows it.
        if (Config.isDeviceRootCheckEnabled(this) && isRooted()) {
            handler.post(new RootDetectedRunnable());
        }
    }

    /** WorkManager starts on demand with the default configuration, when the app first uses it. */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    /** A device is rooted when the su binary is installed where rooting tools put it. */
    private static boolean isRooted() {
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/system/sbin/su"}) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** What the engine reports: the device's state, or that it needs the app to start it again. */
    private void onEngineState(int engineState) {
        switch (engineState) {
            case Engine.INIT_REQUIRED:
                // The system restarted the engine's service: it waits for the user's credentials.
                if (app.core.AccountManager.getInstance(this).hasCredentials()) {
                    startEngine(true, false, null);
                }
                break;
            case Engine.GPS_ENABLED:
            case Engine.GPS_DISABLED:
                gpsEnabled = engineState == Engine.GPS_ENABLED;
                break;
            case Engine.LOCATION_PERMISSION_GRANTED:
            case Engine.LOCATION_PERMISSION_DENIED:
                locationPermission = engineState == Engine.LOCATION_PERMISSION_GRANTED;
                break;
            case Engine.ACTIVITY_RECOGNITION_PERMISSION_GRANTED:
            case Engine.ACTIVITY_RECOGNITION_PERMISSION_DENIED:
                recognitionPermission = engineState == Engine.ACTIVITY_RECOGNITION_PERMISSION_GRANTED;
                break;
            case Engine.PUSH_PERMISSION_GRANTED:
            case Engine.PUSH_PERMISSION_DENIED:
                pushNotificationsEnabled = notificationsEnabled = engineState == Engine.PUSH_PERMISSION_GRANTED;
                break;
            case Engine.POWER_SAVE_MODE_ENABLED:
            case Engine.POWER_SAVE_MODE_DISABLED:
                powerSavingEnabled = powerSaving = engineState == Engine.POWER_SAVE_MODE_ENABLED;
                break;
            case Engine.BATTERY_OPTIMIZATION_ENABLED:
            case Engine.BATTERY_OPTIMIZATION_DISABLED:
                batteryMonitoringDenied = engineState == Engine.BATTERY_OPTIMIZATION_ENABLED;
                break;
            default:
                break;
        }
    }

    /**
     * The monitoring mode the engine should run in now. An override the user made (a FORCED
     * mode) holds until the time set for it passes (MonitorModeWorker2), or for good when none was
     * set. Otherwise an account that is not monitored stays unmonitored (or muted, if muted), and
     * a monitored one follows the user's choice of manual or automatic detection, muted while the
     * driver is off duty when the client config doesn't allow off-duty tracking. With refreshDuty
     * the duty state is first worked out again from the schedules.
     */
    public DriveMonitor.MonitorMode getMonitorMode(boolean refreshDuty) {
        DriveMonitor.MonitorMode stored = DriveMonitor.currentMode(this);
        if (isOverride(stored)) {
            long until = MonitorModeWorker2.getExpirationTimestamp(this);
            if (until <= 0 || until > System.currentTimeMillis()) {
                return stored;
            }
        }
        if (!app.core.AccountManager.getInstance(this).shouldMonitor()) {
            return stored == DriveMonitor.MonitorMode.MUTED ? DriveMonitor.MonitorMode.MUTED : DriveMonitor.MonitorMode.UNMONITORED;
        }
        ServiceFactory services = ServiceFactory.getInstance(this);
        if (!((AccountManager) services.getService(23)).isOffDutyTrackingAllowed()) {
            OrganizationService organizations = (OrganizationService) services.getService(2);
            if (refreshDuty) {
                organizations.updateOnDutyState();
            }
            if (!organizations.isOnDuty()) {
                return DriveMonitor.MonitorMode.MUTED;
            }
        }
        return DriveMonitor.isManualMode(stored) ? DriveMonitor.MonitorMode.MANUAL : DriveMonitor.MonitorMode.AUTOMATIC;
    }

    /** The mode the engine should run in, under the name the deep link screen uses. */
    public DriveMonitor.MonitorMode getEngineContext(boolean refreshDuty) {
        return getMonitorMode(refreshDuty);
    }

    private static boolean isOverride(DriveMonitor.MonitorMode mode) {
        switch (mode) {
            case AUTOMATIC_FORCED:
            case MANUAL_FORCED:
            case UNMONITORED_FORCED:
            case MUTED_FORCED:
                return true;
            default:
                return false;
        }
    }

    /**
     * The engine's own mode for an app mode. A muted engine keeps running as in automatic mode,
     * with drive monitoring switched off (MonitoringStartListener).
     */
    private static Engine.MonitoringMode engineMode(DriveMonitor.MonitorMode mode) {
        switch (mode) {
            case MANUAL:
            case MANUAL_FORCED:
                return Engine.MonitoringMode.MANUAL;
            case UNMONITORED:
            case UNMONITORED_FORCED:
                return Engine.MonitoringMode.UNMONITORED;
            default:
                return Engine.MonitoringMode.AUTOMATIC;
        }
    }

    /**
     * Starts the engine for the signed-in user in the mode wanted now (getMonitorMode), and
     * answers the listener once the start's steps have run. An engine that already runs in that
     * mode is only confirmed; one that runs in another mode is brought to it, stopped first when
     * the engine's own mode differs. reset drops the user's override first, so that the account
     * and the duty state decide; refreshDuty works out the duty state again.
     */
    public void startEngine(boolean refreshDuty, boolean reset, CompletionListener listener) {
        if (!app.core.AccountManager.getInstance(this).hasCredentials()) {
            reportFailure(listener, Engine.INIT_REQUIRED, "No user is signed in");
            return;
        }
        if (pendingStart) {
            if (listener != null) {
                waitingStarts.Add(listener);
            }
            return;
        }
        long until = MonitorModeWorker2.getExpirationTimestamp(this);
        // An override whose time has passed is dropped as a reset drops it, so its end shows no more;
        // only a reset cancels the restart work, which may be what runs this start.
        if (reset || (until > 0 && until <= System.currentTimeMillis())) {
            dropOverride(reset);
        }
        DriveMonitor.MonitorMode wanted = getMonitorMode(refreshDuty);
        DriveMonitor.MonitorMode running = DriveMonitor.currentMode(this);
        boolean initialized = Engine.IsInitialized();
        if (initialized && wanted == running) {
            if (listener != null) {
                listener.OnSuccess();
            }
            return;
        }
        Diag.i(TAG, "startEngine " + wanted + (initialized ? " (runs as " + running + ")" : ""));
        isStarting = true;
        pendingStart = true;
        state = 1;
        if (initialized && engineMode(wanted) != engineMode(running)) {
            Engine.Destroy(this, new EngineDestroyListener(new ApplicationStartTask(this), wanted, reset, listener));
        } else {
            startMonitoring(this, wanted, reset, listener);
        }
    }

    /**
     * The user's override ends: its stored end is cleared, its scheduled restart cancelled if
     * asked, and the plain mode is kept.
     */
    private void dropOverride(boolean cancel) {
        DriveMonitor.MonitorMode stored = DriveMonitor.currentMode(this);
        if (isOverride(stored)) {
            if (cancel) {
                MonitorModeWorker2.cancelRestart(this);
            } else {
                app.settings.store.MivarenPrefs.getInstance(this).putLong2("com.tourmalinelabs.MonitorModeWorker2.ExpirationTimestamp", 0);
            }
            DriveMonitor.setMode(stored == DriveMonitor.MonitorMode.MUTED_FORCED ? DriveMonitor.MonitorMode.MUTED
                    : stored == DriveMonitor.MonitorMode.UNMONITORED_FORCED ? DriveMonitor.MonitorMode.UNMONITORED
                    : DriveMonitor.isManualMode(stored) ? DriveMonitor.MonitorMode.MANUAL : DriveMonitor.MonitorMode.AUTOMATIC);
        }
    }

    /** Starts monitoring as wanted now, from the monitor-mode worker at a duty switch or at an override's end. */
    public void startMonitoring(boolean refreshDuty, boolean reset, CompletionListener listener) {
        startEngine(refreshDuty, reset, listener);
    }

    /**
     * Initialises the engine for the signed-in user in the given mode; MonitoringStartListener
     * carries the start on. A monitored engine shows its foreground notification on the app's
     * monitoring channel.
     */
    public static void startMonitoring(BWApplication application, DriveMonitor.MonitorMode mode, boolean reset, CompletionListener listener) {
        app.core.AccountManager session = app.core.AccountManager.getInstance(application);
        String title = application.getString(R.string.app_name);
        String text = application.getString(R.string.monitor_drives);
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(MONITORING_CHANNEL, text, NotificationManager.IMPORTANCE_LOW));
        }
        NotificationInfo notification = new NotificationInfo(MONITORING_CHANNEL, title, text, R.drawable.ic_notification_white_24dp);
        Engine.Init(application, DeviceInfo.getDeviceName(), session.getUsername(), session.getPassword(), engineMode(mode),
                notification, null, new MonitoringStartListener(application, mode, application, ServiceFactory.getInstance(application), reset, listener));
    }

    /**
     * Restarts monitoring in the mode wanted now, if the engine was started for a signed-in user;
     * with nobody signed in, or before the first start, there is nothing to restart.
     */
    public void restartEngine(boolean refreshDuty, boolean reset, CompletionListener listener) {
        if (!Engine.IsInitialized() || !app.core.AccountManager.getInstance(this).hasCredentials()) {
            if (listener != null) {
                listener.OnSuccess();
            }
            return;
        }
        startEngine(refreshDuty, reset, listener);
    }

    /**
     * The duty state changed at the fleet (a push): with fetch, the organizations, groups and
     * schedule overrides are fetched again; then monitoring is restarted as the new duty state
     * wants, reset dropping the user's override.
     */
    public void refreshDutyStatus(boolean fetch, final boolean reset, final CompletionListener listener) {
        if (!fetch) {
            restartEngine(true, reset, listener);
            return;
        }
        ((OrganizationService) ServiceFactory.getInstance(this).getService(2)).syncAll(new CompletionListener() {
            @Override
            public void OnSuccess() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        restartEngine(true, reset, listener);
                    }
                });
            }

            @Override
            public void OnFail(int code, String message) {
                if (listener != null) {
                    listener.OnFail(code, message);
                }
            }
        });
    }

    /**
     * Brings drive monitoring in line with the mode wanted now: enabled tells whether drives are
     * monitored, and a change of mode (a new duty state) restarts the engine shortly, once.
     */
    public void refreshMonitoring(boolean refreshDuty) {
        DriveMonitor.MonitorMode running = DriveMonitor.currentMode(this);
        enabled = Engine.IsInitialized() && DriveMonitor.isMonitored(running);
        if (pendingRestart == null && Engine.IsInitialized() && getMonitorMode(refreshDuty) != running) {
            pendingRestart = new DeferredStateRunnable(this);
            handler.postDelayed(pendingRestart, RESTART_DELAY_MS);
        }
    }

    /**
     * The user chose a monitoring mode (settings): the engine is started again in it, and it is
     * kept as the user's choice. refreshDuty and reset are handed on to the start that follows.
     */
    public void setMonitorMode(final DriveMonitor.MonitorMode mode, final boolean refreshDuty, final boolean reset, final CompletionListener listener) {
        if (!app.core.AccountManager.getInstance(this).hasCredentials()) {
            reportFailure(listener, Engine.INIT_REQUIRED, "No user is signed in");
            return;
        }
        if (pendingStart) {
            waitingStarts.Add(new CompletionListener() {
                @Override
                public void OnSuccess() {
                    setMonitorMode(mode, refreshDuty, reset, listener);
                }

                @Override
                public void OnFail(int code, String message) {
                    if (listener != null) {
                        listener.OnFail(code, message);
                    }
                }
            });
            return;
        }
        DriveMonitor.MonitorMode running = DriveMonitor.currentMode(this);
        isStarting = true;
        pendingStart = true;
        state = 1;
        if (Engine.IsInitialized() && engineMode(mode) != engineMode(running)) {
            Engine.Destroy(this, new EngineDestroyListener(new ApplicationStartTask(this), mode, reset, listener));
        } else {
            startMonitoring(this, mode, reset, listener);
        }
    }

    /** The engine is up: the start's steps run on the handler (StartupRunnable), then the waiting callers hear. */
    public static void finishStart(final BWApplication app, CompletionListener listener) {
        app.pendingStart = false;
        state = 2;
        startupFlags++;
        app.handler.post(new StartupRunnable(app, listener));
        app.handler.post(new Runnable() {
            @Override
            public void run() {
                app.waitingStarts.OnSuccess();
                app.waitingStarts.Clear();
            }
        });
    }

    /** A start failed: it ends, and the caller and those waiting for it hear why. */
    public void reportFailure(CompletionListener listener, int code, String message) {
        Diag.e(TAG, "Engine start failed: " + code + " " + message);
        isStarting = false;
        pendingStart = false;
        state = 3;
        if (listener != null) {
            listener.OnFail(code, message);
        }
        waitingStarts.OnFail(code, message);
        waitingStarts.Clear();
    }

    /**
     * The launch is done: the tab screens replace the activity, opening on the landing tab that
     * the client config gives (Navigator). state is the launcher's state that asked.
     */
    public void presentTabsActivity(Activity activity, int state) {
        Diag.d(TAG, "presentTabsActivity from state " + state);
        Navigator.navigateTo(activity, new Navigator.NavigationState(activity).defaultDestination(), true);
        onLaunchHandled();
    }

    /** The launch reached its first screen (the tabs, a conversation or the announcements). */
    public void onLaunchHandled() {
        isNewLogin = false;
    }

    /** The chat service started or stopped (ConfigUpdateCallback). */
    public static void onChatStateChanged(BWApplication app, ChatService chatService) {
        Diag.d(TAG, "Chat " + (chatService.client != null ? "connected as " + chatService.identity : "stopped"));
    }

    /**
     * Logs the user out: what the engine holds that isn't synced yet is sent first (vehicles,
     * schedules), then the session ends (clearSession). If the data can't be sent, the user stays
     * signed in and the listener hears false. removeAccount also forgets the account on this device.
     */
    public void logout(final boolean removeAccount, final BWApplicationListener listener) {
        ((SyncUpManager) ServiceFactory.getInstance(this).getService(19)).runSyncUp(new SyncUpManager.SyncUpCallback() {
            @Override
            public void onSuccess() {
                clearSession(removeAccount, listener);
            }

            @Override
            public void onFail() {
                if (listener != null) {
                    listener.onLogoutResult(false);
                }
            }
        });
    }

    /**
     * Brings the device in line with an account that the server no longer has (after it was
     * deleted): the session ends without sending anything first. removeAccount also forgets the
     * account on this device.
     */
    public void sync(boolean removeAccount, BWApplicationListener listener) {
        clearSession(removeAccount, listener);
    }

    /**
     * Ends the user's session on this device at once: the engine listeners and scheduled work
     * stop, chat stops and forgets the user, and the stored session, configs and the user's data
     * are cleared; then the engine stops and the listener hears true.
     */
    public void clearSession(boolean removeAccount, final BWApplicationListener listener) {
        ServiceFactory services = ServiceFactory.getInstance(this);
        if (activityListener != null) {
            ActivityManager.UnregisterDriveListener(activityListener);
            activityListener = null;
        }
        if (locationListener != null) {
            LocationManager.UnregisterLocationListener(locationListener);
            locationListener = null;
        }
        if (telematicsAlarmListener != null) {
            ActivityManager.UnregisterTelematicsAlarmListener(telematicsAlarmListener);
            telematicsAlarmListener = null;
        }
        broadcastManager.unregister(scheduleUpdateReceiver);
        if (pendingRestart != null) {
            handler.removeCallbacks(pendingRestart);
            pendingRestart = null;
        }
        dropOverride(true);
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(this);
        workManager.cancelUniqueWork("com.mivaren.worker.syncup");
        workManager.cancelUniqueWork("com.mivaren.worker.synctrip");
        ((ChatService) services.getService(26)).logout();
        ((AuthService) services.getService(13)).clearUserSession(removeAccount);
        ((AccountManager) services.getService(23)).clearConfigs();
        ((OrganizationService) services.getService(2)).clearCaches();
        enabled = false;
        Engine.Destroy(this, new com.mivaren.context.DestroyListener() {
            @Override
            public void OnDestroyed() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onLogoutResult(true);
                        }
                    }
                });
            }
        });
    }
}
