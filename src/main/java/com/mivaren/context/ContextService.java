/*
 * Runs the SDK's engine lifecycle as a static state machine guarded by one lock, with an Android
 * service hosting the monitored mode. Start chooses between a foreground service and a direct
 * engine start, and Stop logs out and then tears down. The shared static state, the start and stop
 * listener lists and the persisted user id, notification info and update status tie the static
 * entry points to the service instance callbacks. Every lifecycle change is also published as a
 * broadcast whose integer state extra tells receivers what happened.
 */
package com.mivaren.context;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import com.mivaren.auth.AuthenticationListener;
import com.mivaren.motion.ActivityRecognitionService;
import com.mivaren.rescue.RestartWorker;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import compat.DrawableLoader;

import java.util.ArrayList;

import broadcast.BroadcastHelper;

/**
 * The service instance exists only in monitored mode, and it registers itself for activity
 * callbacks so that a resumed host activity can trigger a restart.
 */
public class ContextService extends Service implements Application.ActivityLifecycleCallbacks {

    private static final String LOG_AREA = "ContextService";

    /**
     * Extra key that carries the integer lifecycle code on every broadcast this class sends.
     */
    private static final String INTENT_STATE = "state";
    /**
     * Milliseconds to wait for an auth manager to appear before a monitored start is failed, so
     * 10000 is ten seconds.
     */
    private static final long AUTH_TIME_OUT = 10000;
    /**
     * Fixed id used both for startForeground and for later notify calls, so a newer notification
     * replaces the foreground one instead of stacking.
     */
    private static final int NOTIF_ID = 436791;

    /**
     * All persisted values here (user id, notification info, update status) live in this one
     * private preferences file, so every static method that needs them takes a Context.
     */
    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("TLSdkPrefs", Context.MODE_PRIVATE);
    }

    /**
     * Notification info last posted, compared by equals so that posting the same info twice is
     * skipped; it is reset to null when Stop drops the user.
     */
    private static NotificationInfo displayedNotificationInfo;

    /** Simple interface that allows for co-opting of the broadcast method and putting in additional extras. */
    public interface IntentExtraProvider {
        // Implementers should put extras in the intent instance.
        void putExtras(Intent i);
    }

    /**
     * States for the context service
     */
    public enum State {
        Stopped,
        /**
         * Set by StartMonitored before the service is started, or by createIfNeeded when the OS
         * creates the service on its own.
         */
        SvcCreating,
        SvcStarting,
        /**
         * The service is up, but no auth manager exists yet, so the engine waits for a later
         * StartMonitored call or for the auth timeout.
         */
        InitRequired,
        EngStarting,
        Running,
        /**
         * Start requests fail while in this state, and stop requests only queue their listener
         * until teardown finishes.
         */
        Stopping
    }

    // Hold the state values and all listeners under this lock
    private static final Object stateLock = new Object();
    /**
     * Read and written only under stateLock so that the check-then-transition sequences in the
     * start and stop paths cannot interleave.
     */
    private static State state = State.Stopped;
    /**
     * Callbacks of callers waiting on an in-flight start; they are all notified once and then
     * cleared on engine success, engine failure, a missing user id or the auth timeout.
     */
    private static final CompletionListeners startListeners = new CompletionListeners();
    /**
     * Callbacks of callers waiting on a stop; they are fired and cleared when the state reaches
     * Stopped, either in onDestroy or directly for unmonitored mode.
     */
    private static final DestroyListeners stopListeners = new DestroyListeners();

    // Minimum time between two SDK update status queries
    private static final long SdkUpdateStatusInterval = 6 * 60 * 60 * 1000; // 6 hours

    // Shared preference info for SDK version updates
    private static String SDK_UPDATE_STATUS_V1_KEY = "SDK_UPDATE_STATUS_V1_KEY";
    // Track the last time, in ms, when the SDK update status was last queried
    private static long lastSdkUpdateStatus = 0;

    /**
     * Key under which the user id is saved after a successful monitored start; Restart and the
     * null-intent fallback in onStartCommand read it back.
     */
    private static String USER_ID = "TLUserIdKey";
    /**
     * Key of the serialized NotificationInfo, which createIfNeeded reads to build the foreground
     * notification.
     */
    private static String NOTIFICATION = "TLNotifications";


    /**
     * Send a broadcast that update status information is available.
     *
     * @param ctx Context
     */
    public static void BroadcastSdkUpdateStatus(Context ctx) {
        final int status;
        // Mandatory is checked before available, so a status that reports both yields 51; only
        // when neither holds is 50 sent.
        if (GetSdkCurrentStatus(ctx).UpdateMandatory()) {
            status = 51;

        } else {
            if (GetSdkCurrentStatus(ctx).UpdateAvailable()) {
                status = 52;

            } else {
                status = 50;
            }
        }

        // The code is captured in a final local so the anonymous provider can put it into the
        // intent when Broadcast builds it.
        Broadcast(ctx, "com.tourmalinelabs.engine.LIFECYLCE", new IntentExtraProvider() {
            @Override
            public void putExtras(Intent i) {
                i.putExtra(INTENT_STATE, status);
            }
        });
    }

    /**
     * Query the back-end for the SDK update status, at most once per interval,
     * then store and broadcast the first result.
     */
    private static void CheckSdkUpdateStatus(final Context ctx) {
        // lastSdkUpdateStatus starts at 0, so the first call always queries; after a success at
        // time t, calls before t plus 21,600,000 ms (six hours) return here without a query.
        if ((System.currentTimeMillis() - lastSdkUpdateStatus) < SdkUpdateStatusInterval) {
            return;
        }

        // The result arrives asynchronously, so callers must not expect the stored status or the
        // broadcast to be updated when this method returns.
        Engine.CheckSdkUpdateStatus(new QueryHandler<ArrayList<SdkUpdateStatus>>() {
            @Override
            public void Result(ArrayList<SdkUpdateStatus> updatesAvailable) {
                // Only the first entry is kept; an empty list leaves the stored status and the
                // timestamp untouched, so the next call queries again.
                if (!updatesAvailable.isEmpty()) {
                    SdkUpdateStatus status = updatesAvailable.get(0);
                    SetSdkUpdateStatus(ctx, status);

                    // Send out a broadcast
                    BroadcastSdkUpdateStatus(ctx);

                    // The timestamp moves only after a non-empty result, which means a failed
                    // query does not start the six-hour wait.
                    lastSdkUpdateStatus = System.currentTimeMillis();
                }
            }

            // A failed query is ignored and leaves lastSdkUpdateStatus unchanged, so the next
            // start attempt retries.
            @Override
            public void OnFail(int i, String s) {

            }
        });
    }

    /**
     * An intent extra takes priority; when the intent is null or lacks the key, the value saved in
     * preferences is used instead, which covers service restarts that deliver no intent.
     */
    private String GetIntentData(Intent i, String key) {
        String data = null;
        if ((i != null) && i.hasExtra(key)) {
            data = i.getStringExtra(key);

        } else {
            data = prefs(this).getString(key, null);

        }
        return data;
    }

    /**
     * Get the last information from the back-end on whether or not the SDK version
     * is too old and needs an update, is current, or the publisher has an update available.
     * @param context to retrieve preferences from
     * @return null if not set, else the status parsed from the stored JSON string
     */
    public static SdkUpdateStatus GetSdkCurrentStatus(Context context) {
        // A missing key and an empty stored string both give null, so callers must handle the
        // not-yet-queried case.
        String jsonStr = prefs(context).getString(SDK_UPDATE_STATUS_V1_KEY, null);
        if ((jsonStr != null) && !jsonStr.isEmpty()) {
            return new SdkUpdateStatus(jsonStr);

        } else {
            return null;

        }
    }

    /**
     * Try to restart the monitored engine for the stored user.
     * @param context that shouldn't be cached
     * @param fromNoti passed on to the update restart lock check
     * @param reason string to describe the context of restart call
     */
    public static void Restart(Context context, boolean fromNoti, String reason) {
        // Only a user saved by an earlier successful monitored start can be restarted; after Stop
        // without keepUser the key is gone and this logs and returns.
        final String userId = prefs(context).getString(USER_ID, null);
        if (userId == null) {
            Diag.w(LOG_AREA, "Can't restart for "+reason+", user is null");
            return;
        }

        // Restart is skipped while the update manager reports that an update attempt holds the
        // restart lock.
        if (AutoUpdateManager.shouldLockRestart(context, fromNoti, reason)) {
            Diag.d(LOG_AREA, "Do not restart: an update attempt is still occurring");
            return;
        }

        // The outcome of a restart is not reported to anyone, so both callbacks are empty.
        CompletionListener cb = new CompletionListener() {
            @Override
            public void OnSuccess() {}

            @Override
            public void OnFail(int error, String message) {}

        };

        // Null notification info makes setNotificationInfo return at once, so the notification
        // saved earlier stays in effect.
        StartMonitored(context, null, userId, reason, cb);
    }

    /**
     * Send a broadcast that the init with auth has failed.
     *
     * @param ctx Context
     */
    public static void BroadcastAuthenticationError(Context ctx, final AuthenticationListener.Status status) {
        Broadcast(ctx, "com.tourmalinelabs.engine.LIFECYLCE", new IntentExtraProvider() {
            @Override
            public void putExtras(Intent i) {
                // Each listed status maps to a fixed code, for example _pwd_expired_ to 4.
                switch (status) {
                    case _pwd_invalid_:
                        i.putExtra(INTENT_STATE, 5);
                        break;

                    case _unactivated_:
                        i.putExtra(INTENT_STATE, 6);
                        break;

                    case _pwd_expired_:
                        i.putExtra(INTENT_STATE, 4);
                        break;

                    case _authenticated_:
                        i.putExtra(INTENT_STATE, 3);
                        break;

                    // Any other status still sends the broadcast, but the intent has no state
                    // extra at all.
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Send a broadcast that Android power saver mode is enabled (1) or disabled (0).
     *
     * @param ctx Context
     */
    public static void BroadcastPowerSaveModeEnable(Context ctx, final int mode) {
        Broadcast(ctx, "com.tourmalinelabs.engine.LIFECYLCE", new IntentExtraProvider() {
            @Override
            public void putExtras(Intent i) {
                // A mode of 1 sends 30 and 0 sends 31; any other value falls into the default and
                // sends 32.
                switch (mode) {
                    case 1:
                        i.putExtra(INTENT_STATE, 30);
                        break;

                    case 0:
                        i.putExtra(INTENT_STATE, 31);
                        break;

                    default:
                        i.putExtra(INTENT_STATE, 32);
                        break;
                }
            }
        });
    }

    /**
     * Send a broadcast that ignoring battery optiumisation is enabled (1) or disabled (0).
     *
     * @param ctx Context
     */
    public static void BroadcastBatteryOptimisation(Context ctx, final int enabled) {
        Broadcast(ctx, "com.tourmalinelabs.engine.LIFECYLCE", new IntentExtraProvider() {
            @Override
            public void putExtras(Intent i) {
                // An argument of 1 sends 35 and 0 sends 36; any other value sends 37.
                switch (enabled) {
                    case 1:
                        i.putExtra(INTENT_STATE, 35);
                        break;

                    case 0:
                        i.putExtra(INTENT_STATE, 36);
                        break;

                    default:
                        i.putExtra(INTENT_STATE, 37);
                        break;
                }
            }
        });
    }

    /**
     * Send a broadcast that Push permissions are granted or not.
     *
     * @param ctx   Context
     * @param value true if granted
     */
    public static void BroadcastPushPermissionGranted(Context ctx, final boolean value) {
        Broadcast(ctx, "com.tourmalinelabs.engine.LIFECYLCE", new IntentExtraProvider() {
            @Override
            public void putExtras(Intent i) {
                if (value) {
                    i.putExtra(INTENT_STATE, 40);

                } else {
                    i.putExtra(INTENT_STATE, 41);

                }
            }
        });
    }

    /**
     * Send a broadcast that Location permissions are granted or not.
     *
     * @param ctx Context
     */
    public static void BroadcastLocationPermissionGranted(Context ctx, final boolean value) {
        Broadcast(ctx, "com.tourmalinelabs.engine.LIFECYLCE", new IntentExtraProvider() {
            @Override
            public void putExtras(Intent i) {
                if (value) {
                    i.putExtra(INTENT_STATE, 20);

                } else {
                    i.putExtra(INTENT_STATE, 21);

                }
            }
        });
    }

    /**
     * Send a broadcast that Activity Recognition permissions are granted or not.
     *
     * @param ctx   Context
     */
    public static void BroadcastActivityRecognitionPermissionGranted(Context ctx,
                                                                     final boolean value) {
        // The activity recognition service learns of the change before receivers get the
        // broadcast.
        ActivityRecognitionService.onPermissionChanged(ctx, value);
        Broadcast(ctx, "com.tourmalinelabs.engine.LIFECYLCE", new IntentExtraProvider() {
            @Override
            public void putExtras(Intent i) {
                if (value) {
                    i.putExtra(INTENT_STATE, 70);

                } else {
                    i.putExtra(INTENT_STATE, 71);

                }
            }
        });
    }

    /**
     * Send a broadcast that GPS is enabled or disabled.
     *
     * @param ctx Context
     */
    public static void BroadcastGpsEnable(Context ctx, final boolean value) {
        Broadcast(ctx, "com.tourmalinelabs.engine.LIFECYLCE", new IntentExtraProvider() {
            @Override
            public void putExtras(Intent i) {
                if (value) {
                    i.putExtra(INTENT_STATE, 10);

                } else {
                    i.putExtra(INTENT_STATE, 11);

                }
            }
        });
    }

    /**
     * Synchronization from backend is complete.
     *
     * @param ctx Context
     */
    public static void BroadcastEngineSynchronized(Context ctx) {
        Broadcast(ctx, "com.tourmalinelabs.engine.LIFECYLCE", new IntentExtraProvider() {
            @Override
            public void putExtras(Intent i) {
                i.putExtra(INTENT_STATE, 60);
            }
        });
    }

    /**
     * Sent by WaitForAuthManager to ask the host app to supply what the engine needs before the
     * auth timeout expires.
     */
    private static void BroadcastInitRequired(Context ctx) {
        Broadcast(ctx, "com.tourmalinelabs.engine.LIFECYLCE", new IntentExtraProvider() {
            @Override
            public void putExtras(Intent i) {
                i.putExtra(INTENT_STATE, 2);
                // Beyond the state code this broadcast carries a reason of 0 and a fixed message
                // text.
                i.putExtra("reason", 0);
                i.putExtra("message", "Init required");
            }
        });
    }

    private static void BroadcastStartSuccess(Context ctx) {
        Broadcast(ctx, "com.tourmalinelabs.engine.LIFECYLCE", new IntentExtraProvider() {
            @Override
            public void putExtras(Intent i) {
                i.putExtra(INTENT_STATE, 0);
            }
        });
    }

    /**
     * Send a local broadcast with the given action, additionally putting any extras
     * from the given provider.
     *
     * @param ctx        The context
     * @param action     the broadcast action
     * @param extras     the implemented IntentExtraProvider in which to pull extras from
     */
    private static void Broadcast(Context ctx, String action, IntentExtraProvider extras) {
        // Every lifecycle broadcast goes through this method, so all of them share the action
        // string passed by the callers and differ only in their extras.
        Intent intent = new Intent(action);
        extras.putExtras(intent);
        BroadcastHelper.getInstance(ctx).sendBroadcast(intent);
    }

    /**
     * Explicit intent aimed at this service, used both to start it and to stop it.
     */
    private static Intent GetIntent(Context context) {
        return new Intent(context, ContextService.class);
    }

    /**
     * A missing or empty stored value yields null, which makes getNotification return null and
     * skips startForeground.
     */
    private static NotificationInfo getNotificationInfo(Context ctx) {
        final String notifJson = prefs(ctx).getString(NOTIFICATION, null);
        return (notifJson == null || notifJson.isEmpty()) ? null : NotificationInfo.deserialize(notifJson);
    }

    private static void setNotificationInfo(Context ctx, NotificationInfo notificationInfo) {
        // Null is ignored so that callers without new info, such as Restart, keep the stored one;
        // info equal to the displayed one is neither saved nor reposted.
        if (notificationInfo == null || notificationInfo.equals(displayedNotificationInfo)) {
            return;
        }
        // The info is persisted before any state check, so a service that is not up yet still
        // finds it when createIfNeeded builds the foreground notification.
        prefs(ctx).edit().putString(NOTIFICATION, notificationInfo.serialize()).apply();

        // Callers such as StartMonitored already hold stateLock; Java monitors are reentrant, so
        // this nested block does not block.
        synchronized (stateLock) {
            // While the service is active, show the new notification right away
            if (state == State.SvcStarting || state == State.InitRequired || state == State.EngStarting || state == State.Running) {
                final NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

                // getNotification reads back the info just saved, so the notification reflects the
                // new values and not the argument object directly.
                final Notification notification = getNotification(ctx);

                // displayedNotificationInfo changes only after a post succeeds, so a failed
                // attempt is retried on the next call or on engine start success.
                if (notificationManager != null && notification != null) {
                    notificationManager.notify(NOTIF_ID, notification);
                    displayedNotificationInfo = notificationInfo;
                }
            }
        }
    }

    private static Notification getNotification(Context ctx) {
        final NotificationInfo info = getNotificationInfo(ctx);
        if (info == null) {
            return null;
        }

        // Since API 26 a notification must belong to a channel, so info without a channel id
        // produces no notification and therefore no foreground start.
        final String channelId = info.getChannelId();
        if (channelId == null || channelId.isEmpty()) {
            return null;
        }

        // The resource id comes from the host app and may be invalid, so it is checked before it
        // is handed to the builder.
        final int iconResId = info.getSmallIconResId();
        boolean validIcon = false;
        // If the icon fails validation, the code falls to the else branch and builds a
        // notification with only the channel and a platform icon set.
        try {
            // Throws if the icon resource can't be loaded
            DrawableLoader.validateIcon(ctx, iconResId);
            validIcon = true;

        } catch (Exception e) {}

        final NotificationCompat.Builder b;
        if (validIcon) {
            b = new NotificationCompat.Builder(ctx, channelId);
            b.setContentTitle(info.getTitle());
            b.setContentText(info.getText());
            b.setSmallIcon(iconResId);
            b.setAutoCancel(true);
            // Priority 0 is the default level in NotificationCompat.
            b.setPriority(0);
            b.setColor(-1);

        } else {
            // Without a usable icon, fall back to a bare notification on the channel with a
            // platform icon
            b = new NotificationCompat.Builder(ctx, channelId);
            b.setSmallIcon(android.R.drawable.ic_dialog_info);

        }
        return b.build();
    }

    /**
     * A single partial wake lock is shared by the whole class and created lazily; both Stop and
     * WaitForAuthManager acquire it with a timeout, so it releases itself.
     */
    private static PowerManager.WakeLock wakeLock = null;

    /**
     * The first call creates the lock with the TAG name; later calls return the same instance
     * whatever context they pass.
     */
    public static PowerManager.WakeLock getWakeLock(Context context) {

        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(
                    Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);

        }

        return wakeLock;
    }

    /**
     * The stored status is removed and the timestamp reset to 0, so the next CheckSdkUpdateStatus
     * queries immediately.
     */
    public static void resetSdkUpdateStatus(Context context) {
        SetSdkUpdateStatus(context, null);
        lastSdkUpdateStatus = 0;
    }

    private static void SetSdkUpdateStatus(Context context, SdkUpdateStatus sdkUpdateStatus) {
        // Null removes the key, after which GetSdkCurrentStatus returns null.
        if (sdkUpdateStatus == null) {
            prefs(context).edit().remove(SDK_UPDATE_STATUS_V1_KEY).apply();
        } else {
            prefs(context).edit().putString(SDK_UPDATE_STATUS_V1_KEY, sdkUpdateStatus.ToJsonStr()).apply();
        }
    }

    public static void Start(final Context ctx, final NotificationInfo notificationInfo, final String userId, String reason,
                             final Engine.MonitoringMode monitoringMode, final CompletionListener cb) {
        // Only UNMONITORED avoids the service; every other mode goes through the
        // foreground-service path.
        if (monitoringMode == Engine.MonitoringMode.UNMONITORED) {
            StartUnmonitored(ctx, userId, reason, cb);
        } else {
            StartMonitored(ctx, notificationInfo, userId, reason, cb);
        }
    }

    private static void StartMonitored(final Context ctx, final NotificationInfo notificationInfo, final String userId,
                                       String reason, final CompletionListener cb) {

        // Checked outside the lock; a nonzero code fails the callback at once and changes no
        // state.
        final int error = EngineManager.CheckForErrors(ctx, userId);
        if (error != 0) {
            Diag.i(LOG_AREA, "Failed to start engine, error: " + error);
            cb.OnFail(error, "Failed to start engine");
            return;
        }

        synchronized (stateLock) {
            // A start during teardown is rejected with code 0 and is not queued for after the
            // stop.
            if (state == State.Stopping) {
                Diag.i(LOG_AREA, "Failed to start engine, stopping");
                cb.OnFail(0, "Failed to start engine, stopping");
                return;
            }

            // Always set notification info, in case it has changed.
            setNotificationInfo(ctx, notificationInfo);

            // Already running means no new start: the permission check and the throttled update
            // query run, and the callback succeeds right away.
            if (state == State.Running) {
                EngineManager.CheckForDevicePermissions();
                CheckSdkUpdateStatus(ctx);
                cb.OnSuccess();
                return;
            }

            Diag.i(LOG_AREA, "StartMonitored ->  userId: " + userId + ", state: " + state + ", reason: " + reason);

            // The callback is queued before any branching, so in every state from here on it is
            // answered later by the engine-start or timeout outcome.
            startListeners.Add(cb);

            // if the service is already starting call the listeners later
            if (state == State.SvcCreating || state ==  State.SvcStarting || state == State.EngStarting) {
                Diag.i(LOG_AREA, "Already in state '" + state + "' returning ");
                return;
            }

            // Wait for the engine manager to be ready
            if (state == State.InitRequired) {
                // In InitRequired the service is waiting for an auth manager; when one now exists,
                // the engine starts from here, otherwise the queued callback waits for the
                // timeout.
                if (EngineManager.HasAuthManager()) {
                    StartEngineManager(ctx, userId, true);
                }
                return;
            }

            // Only Stopped reaches this point, and moving to SvcCreating before the service starts
            // makes createIfNeeded do its setup.
            TransitionToState(State.SvcCreating, "StartMonitored cmd");

            final Intent intent = GetIntent(ctx);
            intent.putExtra(USER_ID, userId);
            Diag.d(LOG_AREA, "startForegroundService");
            // From API 26 a background app must use startForegroundService, which obliges the
            // service to call startForeground soon after; createIfNeeded does that only when a
            // notification can be built.
            if (Build.VERSION.SDK_INT >= 26) {
                ContextCompat.startForegroundService(ctx, intent);
            } else {
                ctx.startService(intent);
            }

            // Other listeners should be called on internal start success/fail
        }
    }

    /**
     * No service is involved; the engine manager is started directly, and a later failure returns
     * the state to Stopped instead of stopping a service.
     */
    private static void StartUnmonitored(final Context ctx, final String userId, String reason, final CompletionListener cb) {
        synchronized (stateLock) {
            if (state == State.Stopping) {
                Diag.i(LOG_AREA, "Failed to start engine, stopping");
                cb.OnFail(0, "Failed to start engine, stopping");
                return;
            }

            // Unlike the monitored path, an already running engine succeeds without the permission
            // or update checks.
            if (state == State.Running) {
                cb.OnSuccess();
                return;
            }

            // Install the SDK's uncaught exception handler
            UncaughtExceptionHndlr.Set(ctx);

            Diag.i(LOG_AREA, "StartUnmonitored ->  userId: " + userId + ", state: " + state + ", reason: " + reason);

            // As with monitored start, the callback is queued before checking for a start already
            // in progress, so concurrent callers all get one result.
            startListeners.Add(cb);

            // if the service is already starting call the listeners later
            if (state == State.SvcCreating || state ==  State.SvcStarting || state == State.EngStarting) {
                Diag.i(LOG_AREA, "Already in state '" + state + "' returning ");
                return;
            }

            // Any other state, including Stopped and InitRequired, is moved to SvcCreating and the
            // engine manager is started right away.
            TransitionToState(State.SvcCreating, "StartUnmonitored cmd");
            StartEngineManager(ctx, userId, false);
        }
    }

    /**
     * keepUser decides whether the saved user, notification and update status survive, and so
     * whether Restart can later bring the engine back.
     */
    public static void Stop(final Context ctx, final boolean keepUser, final Engine.MonitoringMode monitoringMode, final DestroyListener cb) {
        synchronized (stateLock) {
            // Stopping an already stopped engine completes at once, without the listener ever
            // being queued.
            if (state == State.Stopped) {
                cb.OnDestroyed();
                return;
            }

            // Queued listeners are fired together once the state reaches Stopped.
            stopListeners.Add(cb);

            // A second stop during teardown only adds its listener and does not repeat the logout.
            if (state == State.Stopping) {
                return;
            }

            TransitionToState(State.Stopping, "Destroy cmd");


            // Keep the CPU awake while shutting down
            getWakeLock(ctx).acquire(60000);

            // Teardown continues only after logout completes, and the rest is posted to the main
            // looper so it runs on the main thread.
            EngineManager.LoggedOut(new LogoutListener() {
                @Override
                public void onLoggedOut() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Dropping the user removes the saved user id, notification and update
                            // status and clears displayedNotificationInfo, so a later Restart
                            // finds no user and does nothing.
                            if (!keepUser) {
                                prefs(ctx).edit().remove(USER_ID).apply();
                                prefs(ctx).edit().remove(NOTIFICATION).apply();
                                displayedNotificationInfo = null;
                                resetSdkUpdateStatus(ctx);
                            }

                            // Unmonitored mode has no service whose onDestroy would finish the
                            // stop, so the engine is stopped, the state set to Stopped and the
                            // listeners fired here.
                            if (monitoringMode == Engine.MonitoringMode.UNMONITORED) {
                                // No service runs in this mode, so finish stopping here
                                synchronized (stateLock) {
                                    EngineManager.Stop();
                                    TransitionToState(State.Stopped, "svc OnDestroy");
                                    stopListeners.OnDestroyed();
                                    // OnStop complete, clear
                                    stopListeners.Clear();
                                }
                            } else {
                                // These services are told before the service stops so that they
                                // can react to the stop according to keepUser.
                                AutoUpdateManager.onEngineStopped(ctx, keepUser);
                                RestartWorker.onEngineStopped(ctx, keepUser);
                                ActivityRecognitionService.onEngineStopped(ctx, keepUser);
                                // With the state already Stopping, the resulting onDestroy treats
                                // this as an intentional shutdown and finishes the transition to
                                // Stopped.
                                ctx.stopService(GetIntent(ctx));
                            }
                        }
                    });
                }
            });

        }
    }

    /**
     * Every state change goes through here, so each one is logged with its previous state and a
     * reason.
     */
    private static void TransitionToState(State newState, String reason) {
        synchronized (stateLock) {
            State prevState = state;
            state = newState;
            Diag.i(LOG_AREA, "State transition from " + prevState + " to " + newState + ": " + reason);
        }

    }

    /**
     * Returns a snapshot under the lock, and the state may change right after the call returns.
     */
    public static State State() {
        synchronized (stateLock) {
            return state;
        }
    }

    private static final String TAG = "CpuManager";
    /**
     * Bound to the main looper, so the posted logout teardown and the auth timeout run on the main
     * thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept so that onDestroy can cancel a pending auth timeout before it fires against a destroyed
     * service.
     */
    private Runnable authTimeout;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is driven only through start and stop intents, so binding is not supported.
        return null;
    }

    @Override
    public void onActivityCreated(android.app.Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityResumed(android.app.Activity activity) {
        Diag.d(LOG_AREA, "Attempting restart based on onActivityResumed");
        // The application context is passed so that a resumed activity's context is not retained;
        // Restart does nothing when no user is saved or when an update holds the restart lock.
        Restart(activity.getApplicationContext(), true, "Host app called onActivityResumed");
    }

    @Override
    public void onActivityStarted(android.app.Activity activity) {

    }

    @Override
    public void onActivityPaused(android.app.Activity activity) {

    }

    @Override
    public void onActivityStopped(android.app.Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(android.app.Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(android.app.Activity activity) {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Diag.i(LOG_AREA, "onCreate");
        // An OS-initiated creation with no start call is still prepared and moved to SvcStarting
        // here.
        createIfNeeded();
    }

    @Override
    public void onDestroy() {
        // The whole teardown runs under the lock, so a start request cannot see a half-destroyed
        // state.
        synchronized (stateLock) {
            State currentState = state;

            Diag.i(LOG_AREA, "In onDestroy with state " + currentState);

            // The engine is stopped unconditionally, whether the shutdown was requested or not.
            EngineManager.Stop();
            if (authTimeout != null) {
                handler.removeCallbacks(authTimeout);
            }
            // This pairs with the registration in createIfNeeded, so resumed activities no longer
            // trigger restarts.
            getApplication().unregisterActivityLifecycleCallbacks(this);

            // Only a destroy preceded by Stop, a start failure or the auth timeout counts as
            // intentional; every other state means the system killed the service.
            if (currentState == State.Stopping) {
                // Normal shutdown
                Diag.i(LOG_AREA, "Intentional shutdown");
                RestartWorker.cancelRestart(this);
            } else {
                Diag.i(LOG_AREA, "Unintentional shutdown");
                // An unexpected destroy schedules a restart after 10000 ms, that is ten seconds.
                RestartWorker.scheduleRestart(this, 10000L);
            }

            // Stop listeners fire here for monitored mode, after the state has reached Stopped, so
            // they observe the final state.
            TransitionToState(State.Stopped, "svc OnDestroy");
            stopListeners.OnDestroyed();
            // OnStop complete, clear
            stopListeners.Clear();
            super.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Diag.w(LOG_AREA, "Low memory warning");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The state is read for logging outside the lock, so the logged value may be stale.
        super.onStartCommand(intent, flags, startId);

        Diag.i(LOG_AREA, "Received start command in state " + state + " with intent " + intent + " flags " + flags + " startId " + startId);

        // On a redelivered or OS-restarted start the intent may be null, so the user id saved
        // after the last successful start is used.
        final String userId = GetIntentData(intent, USER_ID);
        // Without any user id the start cannot proceed, so pending start callbacks fail with code
        // 0 and the service stops without being restarted.
        if (userId == null) {
            Diag.e(LOG_AREA, "Can't start engine, no valid user id");
            synchronized (stateLock) {
                // Moving to Stopping first makes the onDestroy that follows stopSelf count as
                // intentional, so no restart is scheduled.
                TransitionToState(State.Stopping, "start failed");
                startListeners.OnFail(0, "StartFailed");
                startListeners.Clear();
            }
            stopSelf();
            return Service.START_NOT_STICKY;
        }

        // A start command can arrive without onCreate having run setup for this start, so setup is
        // retried here; it does nothing outside Stopped and SvcCreating.
        createIfNeeded();

        synchronized (stateLock) {
            // Only the first command after creation starts the engine; repeats in later states are
            // ignored, and the intent is still kept for redelivery.
            if (state != State.SvcStarting) {
                Diag.i(LOG_AREA, "In state '" + state + "' ignoring intent");
                // Returning START_REDELIVER_INTENT asks the system to deliver this intent again if
                // the process is killed, so the user id reaches the restarted service.
                return Service.START_REDELIVER_INTENT;
            }

            // With an auth manager present the engine starts at once; otherwise the service waits
            // in InitRequired.
            if (EngineManager.HasAuthManager()) {
                Diag.d(LOG_AREA, "onStartCommand Engine Manager has an AuthManager");
                StartEngineManager(this, userId, true);
            } else {
                Diag.d(LOG_AREA, "onStartCommand Engine Manager has no AuthManager");
                WaitForAuthManager();
            }
        }

        // START_REDELIVER_INTENT ensures a killed process gets the same intent back and can start
        // again for the same user.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // The literals match the platform's TRIM_MEMORY level constants named in the log text; the
        // levels are only logged, and no memory is freed here.
        if (level == 5) {
            Diag.w(LOG_AREA, "TRIM_MEMORY_RUNNING_MODERATE");
        } else if (level == 10) {
            Diag.w(LOG_AREA, "TRIM_MEMORY_RUNNING_LOW");
        } else if (level == 15) {
            Diag.w(LOG_AREA, "TRIM_MEMORY_RUNNING_CRITICAL");
        } else if (level == 20) {
            Diag.d(LOG_AREA, "TRIM_MEMORY_UI_HIDDEN");
        } else if (level == 40) {
            Diag.w(LOG_AREA, "TRIM_MEMORY_BACKGROUND");
        } else if (level == 60) {
            Diag.w(LOG_AREA, "TRIM_MEMORY_MODERATE");
        } else if (level == 80) {
            Diag.w(LOG_AREA, "TRIM_MEMORY_COMPLETE");
        }
    }

    /**
     * The wake lock is held for the same 10000 ms as the timeout, so the device stays awake while
     * the host app is asked to initialize.
     */
    private void WaitForAuthManager() {
        TransitionToState(State.InitRequired, "Init required");
        // A timed acquire releases itself, so no matching release call is needed here.
        getWakeLock(this).acquire(AUTH_TIME_OUT);
        authTimeout = new Runnable() {
            @Override
            public void run() {
                synchronized (stateLock) {
                    // If a StartMonitored call in InitRequired got the engine running in time, the
                    // timeout does nothing; otherwise pending starts fail and the service stops as
                    // an intentional shutdown.
                    if (state != State.Running) {
                        TransitionToState(State.Stopping, "start failed");
                        startListeners.OnFail(0, "StartFailed");
                        startListeners.Clear();
                        stopSelf();
                    }
                }
            }
        };
        // The callback runs on the main looper after 10 seconds unless onDestroy removes it first.
        handler.postDelayed(authTimeout, AUTH_TIME_OUT);

        // Ask the host app to initialize the engine
        BroadcastInitRequired(this);
    }

    /**
     * Used by both modes; monitored controls whether the user is persisted, the notification
     * posted and helper services notified, and how a failure is torn down.
     */
    private static void StartEngineManager(final Context context, final String user, final boolean monitored) {
        // Set before InternalStart, so start requests that arrive meanwhile only queue their
        // callbacks.
        TransitionToState(State.EngStarting, "svc start");
        EngineManager.InternalStart(context, user, new EngineManager.StartCb() {

            @Override
            public void OnSuccess() {
                synchronized (stateLock) {
                    TransitionToState(State.Running, "InternalStart success");

                    // Side effects that belong to a persistent service (saved user, notification,
                    // helper services) apply only to monitored mode.
                    if (monitored) {
                        // Saving the user here makes it available to Restart and to the
                        // null-intent fallback in onStartCommand.
                        prefs(context).edit().putString(USER_ID, user).apply();

                        final NotificationInfo info = getNotificationInfo(context);
                        // createIfNeeded posts the foreground notification without recording it,
                        // so this compare usually reposts once and records the info as displayed.
                        if (info != null && !info.equals(displayedNotificationInfo)) {
                            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            final Notification notification = getNotification(context);
                            if (notificationManager != null && notification != null) {
                                notificationManager.notify(NOTIF_ID, notification);
                                displayedNotificationInfo = info;
                            }
                        }

                        AutoUpdateManager.onEngineStarted(context);
                        RestartWorker.onEngineStarted(context);
                        ActivityRecognitionService.onEngineStarted(context);
                    }

                    // Waiting callers are answered before the broadcast is sent, and the list is
                    // cleared so that a later start begins with no stale callbacks.
                    startListeners.OnSuccess();
                    // OnStart complete, clear
                    startListeners.Clear();

                    BroadcastStartSuccess(context);
                }

            }

            @Override
            public void OnFail(int response, String message) {
                Diag.e(LOG_AREA, "Failed to start engine with status " + response + ": " + message);
                synchronized (stateLock) {
                    // Stopping is set first so that the onDestroy caused by stopService counts as
                    // intentional and cancels any scheduled restart.
                    TransitionToState(State.Stopping, "start failed");
                    startListeners.OnFail(response, "StartFailed");
                    // OnStart complete, clear
                    startListeners.Clear();
                    // In monitored mode onDestroy completes the move to Stopped; in unmonitored
                    // mode there is no service, so the state is set to Stopped directly.
                    if (monitored) {
                        context.stopService(GetIntent(context));
                    } else {
                        TransitionToState(State.Stopped, "start failed");
                    }
                }
            }
        });
    }

    /**
     * Idempotent setup: it acts only while the state is SvcCreating, so repeated calls from
     * onCreate and onStartCommand prepare the service once.
     */
    private void createIfNeeded() {
        synchronized (stateLock) {
            if (state == State.Stopped) {
                // The OS created the service without a preceding start command
                TransitionToState(State.SvcCreating, "OS restart");
            }

            // A service that is already starting or running returns here without registering
            // callbacks or calling startForeground a second time.
            if (state != State.SvcCreating) {
                // In another state
                return;
            }

            UncaughtExceptionHndlr.Set(this);
            // After this, every resumed activity in the host app calls Restart.
            getApplication().registerActivityLifecycleCallbacks(this);

            // Without stored info carrying a channel, startForeground is skipped and the service
            // keeps running in the background.
            final Notification notification = getNotification(this);
            if (notification != null) {
                Diag.d(LOG_AREA, "startForeground");
                startForeground(NOTIF_ID, notification);
            }

            // SvcStarting is the only state in which onStartCommand proceeds to start the engine.
            TransitionToState(State.SvcStarting, "scv created");
        }
    }
}
