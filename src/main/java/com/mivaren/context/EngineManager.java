/*
 * Keeps one process-wide context engine behind static methods and a read-write lock. Init stores
 * the configuration and starts ContextService. InternalStart builds the engine and, once the
 * engine is set, registers device-capability, activity and engine-event listeners on the main
 * looper. Public calls reach the engine only through the CkDo helpers or ExecIfRunning, which hold
 * the read lock and the engine's activation lock while the work runs, so Stop and restarts wait
 * for them before swapping the engine under the write lock. Listeners are registered through wrprs
 * so that unregistering with the same caller object finds the wrapper that was registered.
 */
package com.mivaren.context;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mivaren.WrapperMapper;
import com.mivaren.alarm.NativeAlarmManager;
import com.mivaren.auth.AuthenticationListener;
import com.mivaren.auth.AuthenticationManager;
import com.mivaren.auth.DefaultAuthenticationManager;
import com.mivaren.capability.NativeDeviceCapabilityManager;
import com.mivaren.location.LocationModeListener;
import com.mivaren.location.LocationModeManager;
import com.mivaren.pal.Pal;
import com.mivaren.permission.PermissionListener;
import com.mivaren.permission.PermissionManager;
import com.mivaren.power.PowerSaveModeListener;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class EngineManager {
    private static final String TAG = "EngineManager";
    /**
     * Guards the eng field. Readers hold the read lock for the whole engine call, while
     * InternalStart, Stop and the build callback take the write lock to replace or clear the
     * engine.
     */
    private final static ReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Remembers the wrapper created for each registered listener, so the Unregister methods can
     * look it up from the caller's original object; an unknown object yields null and a warning.
     */
    private final static WrapperMapper wrprs = new WrapperMapper();
    private final static Lock readLock = lock.readLock();
    private final static Lock writeLock = lock.writeLock();
    private static ActivityListener activityListener;
    private static AuthenticationListener authenticationListener;
    private static ContextEngine eng = null;
    /**
     * Time in milliseconds of the last EngineSynchronized broadcast; it starts at 0, so the first
     * event passes the 2000 ms throttle.
     */
    private static long lastEngineSynch;
    private static EngineEventListener engineEventListener;
    private static PermissionListener pushPermissionListener;
    private static PermissionListener locationPermissionListener;
    private static PermissionListener activityRecognitionPermissionListener;
    private static LocationModeListener locationModeListener;
    private static PowerSaveModeListener powerSaveModeListener;
    private static LaunchOptions launchOptions;
    private static String apiKey;
    private static Engine.MonitoringMode monitoringMode;
    private static AuthenticationManager authMgr;
    /**
     * Last authentication status forwarded; the listener broadcasts only when a new status differs
     * from it.
     */
    private static AuthenticationListener.Status authStatus;
    /**
     * Bound to the main looper, so the listener registration after a build runs on the main
     * thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Created by InternalStart and destroyed by Stop or a restart; while it is null, the
     * capability calls return early and AlarmManager returns null.
     */
    private static Pal pal = null;

    /**
     * Runs the push, location, activity-recognition and battery-optimisation checks only while a
     * pal exists, that is from InternalStart until Stop; otherwise it does nothing.
     */
    public static void CheckForDevicePermissions() {
        if (pal != null) {
            NativeDeviceCapabilityManager mgr = pal.capMgr;
            mgr.checkPushPermission();
            mgr.checkLocationPermission();
            mgr.checkActivityRecognitionPermission();
            mgr.checkBatteryOptimisation();
        }
    }

    /**
     * Returns 1 for a null or empty license key without consulting Play services; otherwise
     * returns whatever GooglePlayServiceVerifier.Verify gives for the context.
     */
    public static int CheckForErrors(Context context, String licenseKey) {
        if (licenseKey == null || licenseKey.equals("")) {
            return 1;
        }
        return GooglePlayServiceVerifier.Verify(context);
    }

    /**
     * Throws IllegalArgumentException for a null listener before any engine access. Reports OnFail
     * with code 4 whenever CkDo did not run op, which covers both a missing engine and a refused
     * activation lock.
     */
    public static void CkDispatch(CompletionListener cb, EngOp op) {
        SanityCheck(cb);
        if (!CkDo(op)) {
           cb.OnFail(4, "Initalize engine first.");
        }
    }

    /**
     * Runs op with the read lock and the engine's activation lock held and returns true only if op
     * ran. UnlockActivation is called whether or not LockActivation succeeded. Holding the read
     * lock keeps Stop from nulling eng mid-call.
     */
    public static boolean CkDo(EngOp op) {
        readLock.lock();
        boolean res = false;
        if (eng != null) {
            if (eng.LockActivation()) {
                op.Do(eng);
                res = true;
            }
            eng.UnlockActivation();
        }
        readLock.unlock();
        return res;
    }

    /**
     * Same locking as CkDo but returns op's value. A false result means either that op returned
     * false or that no engine ran it, and callers cannot tell these apart.
     */
    public static boolean CkDoBool(BoolEngOp op) {
        readLock.lock();
        boolean res = false;
        if (eng != null) {
            if (eng.LockActivation()) {
                res = op.Do(eng);
            }
            eng.UnlockActivation();
        }
        readLock.unlock();
        return res;
    }

    /**
     * Same locking as CkDo; returns -1 when no engine ran op, which is indistinguishable from op
     * returning -1.
     */
    public static int CkDoInt(IntEngOp op) {
        readLock.lock();
        int res = -1;
        if (eng != null) {
            if (eng.LockActivation()) {
                res = op.Do(eng);
            }
            eng.UnlockActivation();
        }
        readLock.unlock();
        return res;
    }

    /**
     * Same locking as CkDo; returns null when no engine ran op.
     */
    public static Object CkDoObject(ObjectEngOp op) {
        readLock.lock();
        Object res = null;
        if (eng != null) {
            if (eng.LockActivation()) {
                res = op.Do(eng);
            }
            eng.UnlockActivation();
        }
        readLock.unlock();
        return res;
    }

    /**
     * Same locking as CkDo; returns null when no engine ran op.
     */
    public static String CkDoString(StringEngOp op) {
        readLock.lock();
        String res = null;
        if (eng != null) {
            if (eng.LockActivation()) {
                res = op.Do(eng);
            }
            eng.UnlockActivation();
        }
        readLock.unlock();
        return res;
    }

    /**
     * Query form of CkDispatch. A null handler throws; an engine that is absent or refuses
     * activation gives OnFail with code 4.
     */
    public static void CkQry(QueryHandlerCount h, EngOp op) {
        SanityCheck(h);
        if (!CkDo(op)) {
            h.OnFail(4, "Initalize engine first.");
        }
    }

    /**
     * Removes every listener this class installed while eng and pal are still set, because the
     * engine-event and capability removals need them. It then asks ContextService to stop with the
     * restarting flag and the stored monitoring mode, handing l to the service. eng and pal are
     * not cleared here.
     */
    public static void Destroy(Context ctx, boolean restarting, DestroyListener l) {
        stopDeviceCapabilityListener();
        stopActivityListener();
        stopEngineEventListener();
        stopAuthenticationListener();

        ContextService.Stop(ctx, restarting, monitoringMode, l);
    }

    /**
     * Calls Running under the read lock and the activation lock, so Running bodies may use the
     * static eng directly. NotRunning is called only after the read lock is released, when eng was
     * null or activation was refused.
     */
    private static void ExecIfRunning(EngineOp op) {
        readLock.lock();
        boolean run = false;
        if (eng != null) {
            if (eng.LockActivation()) {
                op.Running();
                run = true;
            }
            eng.UnlockActivation();
        }
        readLock.unlock();
        if (!run) {
            op.NotRunning();
        }
    }

    /**
     * Stores the API key, launch options, auth manager and monitoring mode in statics that
     * InternalStart and InternalStartUnsafe read later. It then installs the authentication
     * listener and starts ContextService with the auth manager's user id. authMgr must be
     * non-null, since UserId() is called on it.
     */
    public static void Init(final Context ctx, final NotificationInfo fgSvc, String apiKey, String password,
                            AuthenticationManager authMgr, Engine.MonitoringMode monitoringMode, LaunchOptions launchOptions,
                            final CompletionListener lstnr) {
        // Only the default auth manager gets the context and API key injected; any other manager
        // is used as given.
        if (authMgr instanceof DefaultAuthenticationManager) {
            Diag.d(TAG, "Instance of DefaultAuthMgr, ");
            ((DefaultAuthenticationManager) authMgr).InjectCtxApi(ctx, apiKey);

        }
        EngineManager.monitoringMode = monitoringMode;
        EngineManager.launchOptions = launchOptions;
        EngineManager.apiKey = apiKey;
        EngineManager.authMgr = authMgr;
        startAuthenticationListener(ctx);

        // The service result is relayed unchanged to lstnr.
        ContextService.Start(ctx, fgSvc, authMgr.UserId(), password, monitoringMode, new CompletionListener() {

            @Override
            public void OnFail(int code, String msg) {
                lstnr.OnFail(code, msg);
            }

            public void OnSuccess() {
                lstnr.OnSuccess();
            }

        });
    }

    /**
     * If an engine is already set, removes the capability and engine-event listeners, then stops
     * and discards the old engine and pal under the write lock. It then builds a new engine with a
     * fresh pal and Data. The activity and authentication listeners stay in place across this
     * restart.
     */
    public static void InternalStart(final Context ctx, final String userId, final StartCb cb) {
        if (IsRunning()) {
            stopDeviceCapabilityListener();
            stopEngineEventListener();
            // The listeners were removed before this point because removing them needs the old pal
            // and a running engine.
            writeLock.lock();
            eng.Stop();
            eng = null;
            pal.OnDestroy();
            pal = null;
            writeLock.unlock();
        }
        pal = new Pal(ctx);
        // Data takes the API key and launch options stored by Init, so those values come from the
        // most recent Init call.
        final Data data = new Data(ctx, EngineManager.apiKey, userId, launchOptions);
        InternalStartUnsafe(ctx, userId, data, cb);
    }

    /**
     * Fails with code 1 and returns when the user id is null or empty or no auth manager is
     * stored. Otherwise it builds the engine asynchronously and reports through cb.
     */
    private static void InternalStartUnsafe(final Context ctx, final String userId, final Data data, final StartCb cb) {
        if (userId == null || userId.equals("") || EngineManager.authMgr == null) {
            Diag.e(TAG, "Engine not set authmgr is null and no valid user and password set.");
            cb.OnFail(1, "Engine not set authmgr is null and no valid user and password set.");
            return;
        }

        final ContextEngine.BuildCb buildCb = new ContextEngine.BuildCb() {
            public void OnFail(int code, String msg) {
                cb.OnFail(code, msg);
            }

            // The new engine is published under the write lock before any listener is registered,
            // because startEngineEventListener goes through ExecIfRunning and would otherwise see
            // no engine.
            public void OnSuccess(ContextEngine eng) {
                writeLock.lock();
                EngineManager.eng = eng;
                writeLock.unlock();
                Diag.d(TAG, "Engine is set " + EngineManager.eng);

                // Register the listeners shortly after the engine is set
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Runs 10 ms later on the main thread. Capability listeners are registered
                        // in any mode other than UNMONITORED, the activity listener only in
                        // AUTOMATIC, and the engine-event listener in every mode. cb.OnSuccess
                        // comes only after these registrations.
                        if (monitoringMode != Engine.MonitoringMode.UNMONITORED) {
                            startDeviceCapabilityListener(ctx);
                            if (monitoringMode == Engine.MonitoringMode.AUTOMATIC) {
                                startActivityListener();
                            }
                        }
                        startEngineEventListener(ctx);

                        cb.OnSuccess();
                    }

                }, 10);
            }
        };
        // The auth manager and monitoring mode passed here are the ones Init stored.
        ContextEngine.Build(ctx.getClassLoader(), pal, data, EngineManager.authMgr, EngineManager.monitoringMode, buildCb);
    }

    /**
     * True while an engine is set, read under the read lock. It does not test the activation lock,
     * so CkDo can still refuse work when this returns true.
     */
    public static boolean IsRunning() {
        readLock.lock();
        boolean stopped = (eng != null);
        readLock.unlock();
        return stopped;
    }

    /**
     * In UNMONITORED mode this returns without calling h at all; with no running engine h gets
     * OnFail with code 4 and an empty message.
     */
    public static void QueryLocations(final long begin, final long end, final int limit, final QueryHandler<ArrayList<Location>> h) {
        if (monitoringMode == Engine.MonitoringMode.UNMONITORED) {
            return;
        }
        ExecIfRunning(new EngineOp() {
            @Override
            public void Running() {
                eng.QueryLocations(begin, end, limit, h);
            }

            @Override
            public void NotRunning() {
                Diag.d(TAG, "Not running");
                h.OnFail(4, "");
            }
        });
    }

    /**
     * Engine operation whose boolean result CkDoBool returns.
     */
    public interface BoolEngOp {

        boolean Do(ContextEngine e);

    }

    /**
     * Engine operation run by CkDo, CkDispatch and CkQry; its outcome reaches callers only through
     * whatever callback it captures.
     */
    public interface EngOp {

        void Do(ContextEngine e);

    }

    /**
     * Callbacks for ExecIfRunning; exactly one of the two is called per invocation.
     */
    public interface EngineOp {
        void NotRunning();

        void Running();
    }

    /**
     * Registers a wrapper created by wrprs rather than l itself, so UnregisterActivityListener
     * must receive the same l object to find it. With no running engine, l.RegisterFailed(1) is
     * called.
     */
    public static void RegisterActivityListener(final int mask, final ActivityListener l) {
        if (monitoringMode == Engine.MonitoringMode.UNMONITORED) {
            return;
        }
        ExecIfRunning(new EngineOp() {
            @Override
            public void Running() {
                eng.RegisterActivityListener(mask, wrprs.Wrap(ActivityListener.class, l));
            }

            @Override
            public void NotRunning() {
                l.RegisterFailed(1);
            }
        });
    }

    /**
     * Same wrap-then-register pattern; the wrapper goes to the engine's RegisterLomaListener.
     */
    public static void RegisterLocationListener(final LocationListener l) {
        if (monitoringMode == Engine.MonitoringMode.UNMONITORED) {
            return;
        }
        ExecIfRunning(new EngineOp() {
            @Override
            public void NotRunning() {
                l.RegisterFailed(1);
            }

            @Override
            public void Running() {
                LocationListener lw = wrprs.Wrap(LocationListener.class, l);
                eng.RegisterLomaListener(lw);
            }
        });
    }

    /**
     * Same wrap-then-register pattern for alarm listeners; l.RegisterFailed(1) is called when no
     * engine runs.
     */
    public static void RegisterTelematicsAlarmListener(final TelematicsAlarmListener l) {
        if (monitoringMode == Engine.MonitoringMode.UNMONITORED) {
            return;
        }
        ExecIfRunning(new EngineOp() {
            @Override
            public void NotRunning() {
                l.RegisterFailed(1);
            }

            @Override
            public void Running() {
                TelematicsAlarmListener la = wrprs.Wrap(TelematicsAlarmListener.class, l);
                eng.RegisterTelematicsAlarmListener(la);
            }
        });
    }

    /**
     * Same wrap-then-register pattern for telematics event listeners.
     */
    public static void RegisterTelematicsEventListener(final TelematicsEventListener l) {
        if (monitoringMode == Engine.MonitoringMode.UNMONITORED) {
            return;
        }
        ExecIfRunning(new EngineOp() {
            @Override
            public void NotRunning() {
                l.RegisterFailed(1);
            }

            @Override
            public void Running() {
                TelematicsEventListener la = wrprs.Wrap(TelematicsEventListener.class, l);
                eng.RegisterTelematicsEventListener(la);
            }
        });
    }

    /**
     * Listeners are removed before the write lock is taken, because the engine-event removal runs
     * through ExecIfRunning, which needs eng, and the capability removal needs pal; both are
     * cleared afterwards. Calling Stop with no engine only logs.
     */
    public static void Stop() {
        Diag.d(TAG, "Stopping engine. Eng: " + eng);
        if (IsRunning()) {
            stopDeviceCapabilityListener();
            stopActivityListener();
            stopEngineEventListener();
            stopAuthenticationListener();

            writeLock.lock();
            eng.Stop();
            eng = null;
            pal.OnDestroy();
            pal = null;
            writeLock.unlock();
        } else {
            Diag.d(TAG, "Eng already stopped, ignoring");
        }
    }

    /**
     * Looks up the wrapper registered for l. An object that was never registered, or was already
     * removed, only produces a warning. With no running engine, l.RegisterFailed(1) is called even
     * though this is an unregister.
     */
    public static void UnregisterActivityListener(final ActivityListener l) {
        if (monitoringMode == Engine.MonitoringMode.UNMONITORED) {
            return;
        }
        ExecIfRunning(new EngineOp() {
            @Override
            public void Running() {
                ActivityListener lw = wrprs.Unwrap(l);
                if (lw != null) {
                    eng.UnregisterActivityListener(lw);
                } else {
                    Diag.w(TAG, "Couldn't find ActivityListener " + l + ", ignoring");
                }
            }

            @Override
            public void NotRunning() {
                l.RegisterFailed(1);
            }
        });
    }

    /**
     * Same unwrap-then-unregister pattern; the wrapper is passed to UnregisterLomaListener.
     */
    public static void UnregisterLocationListener(final LocationListener l) {
        if (monitoringMode == Engine.MonitoringMode.UNMONITORED) {
            return;
        }
        ExecIfRunning(new EngineOp() {
            @Override
            public void Running() {
                LocationListener lw = wrprs.Unwrap(l);

                if (lw != null) {
                    eng.UnregisterLomaListener(lw);
                } else {
                    Diag.w(TAG, "Couldn't find LomaListener " + l + ", ignoring");
                }
            }

            @Override
            public void NotRunning() {
                l.RegisterFailed(1);
            }
        });
    }

    /**
     * Same unwrap-then-unregister pattern for alarm listeners.
     */
    public static void UnregisterTelematicsAlarmListener(final TelematicsAlarmListener l) {
        if (monitoringMode == Engine.MonitoringMode.UNMONITORED) {
            return;
        }
        ExecIfRunning(new EngineOp() {
            @Override
            public void Running() {
                TelematicsAlarmListener la = wrprs.Unwrap(l);
                if (la != null) {
                    eng.UnregisterTelematicsAlarmListener(la);
                } else {
                    Diag.w(TAG, "Couldn't find TelematicsAlarmListener " + l + ", ignoring");
                }
            }

            @Override
            public void NotRunning() {
                l.RegisterFailed(1);
            }
        });
    }

    /**
     * Same unwrap-then-unregister pattern for telematics event listeners.
     */
    public static void UnregisterTelematicsEventListener(final TelematicsEventListener l) {
        if (monitoringMode == Engine.MonitoringMode.UNMONITORED) {
            return;
        }
        ExecIfRunning(new EngineOp() {
            @Override
            public void Running() {
                TelematicsEventListener la = wrprs.Unwrap(l);
                if (la != null) {
                    eng.UnregisterTelematicsEventListener(la);
                } else {
                    Diag.w(TAG, "Couldn't find TelematicsEventListener " + l + ", ignoring");
                }
            }

            @Override
            public void NotRunning() {
                l.RegisterFailed(1);
            }
        });
    }

    /**
     * Creates a listener with empty callbacks once and reuses it, registering it with
     * ActivityManager on every call; stopActivityListener unregisters and drops it.
     */
    private static void startActivityListener() {
        if (activityListener == null) {
            activityListener = new ActivityListener() {
                @Override
                public void OnEvent(ActivityEvent e) {
                }

                @Override
                public void RegisterFailed(int errCode) {
                }

                @Override
                public void RegisterSucceeded() {
                }
            };
        }
        ActivityManager.RegisterDriveListener(activityListener);
    }

    /**
     * Installs at most one listener, and only when an auth manager is stored. The status is reset
     * to _none_, so the first status other than _none_ is broadcast.
     */
    private static void startAuthenticationListener(final Context ctx) {
        if (!HasAuthManager()) {
            return;
        }

        if (authenticationListener == null) {
            authStatus = AuthenticationListener.Status._none_;
            // Drops repeated statuses; for example, the sequence A, A, B broadcasts A and then B
            // only.
            authenticationListener = (status, msg) -> {
                            if (authStatus == status) {
                                return;
                            }
                            authStatus = status;

                            ContextService.BroadcastAuthenticationError(ctx, status);
                        };
            authMgr.setAuthenticationListener(authenticationListener);
        }
    }

    /**
     * Needs pal and its capMgr; without them nothing is registered. Each call creates new listener
     * objects and overwrites the fields, and each listener forwards its update to ContextService
     * as a broadcast.
     */
    private static void startDeviceCapabilityListener(final Context ctx) {
        if (pal == null) {
            return;
        }

        if (pal.capMgr == null) {
            return;
        }
        NativeDeviceCapabilityManager devCapMgr = pal.capMgr;

        pushPermissionListener = new PermissionListener() {
            @Override
            public void onPermissionUpdate(PermissionManager permissionManager, boolean newState) {
                ContextService.BroadcastPushPermissionGranted(ctx, newState);
            }
        };

        locationPermissionListener = new PermissionListener() {
            @Override
            public void onPermissionUpdate(PermissionManager permissionManager, boolean newState) {
                ContextService.BroadcastLocationPermissionGranted(ctx, newState);
            }
        };

        activityRecognitionPermissionListener = new PermissionListener() {
            @Override
            public void onPermissionUpdate(PermissionManager permissionManager, boolean newState) {
                ContextService.BroadcastActivityRecognitionPermissionGranted(ctx, newState);
            }
        };

        locationModeListener = new LocationModeListener() {
            @Override
            public void onLocationModeUpdate(LocationModeManager.LocationProvider newState) {
                // GPS counts as enabled only for the FULL provider state; any other state is
                // broadcast as false.
                ContextService.BroadcastGpsEnable(ctx, newState == LocationModeManager.LocationProvider.FULL);
            }
        };

        powerSaveModeListener = new PowerSaveModeListener() {
            @Override
            public void onBatteryOptimisationUpdate(int newState) {
                ContextService.BroadcastBatteryOptimisation(ctx, newState);
            }

            @Override
            public void onPowerSaveModeUpdate(int newState) {
                ContextService.BroadcastPowerSaveModeEnable(ctx, newState);
            }
        };

        devCapMgr.registerPushPermission(pushPermissionListener);
        devCapMgr.registerLocationPermission(locationPermissionListener);
        devCapMgr.registerActivityRecognitionPermission(activityRecognitionPermissionListener);
        devCapMgr.registerLocationMode(locationModeListener);
        devCapMgr.registerPowerSaveMode(powerSaveModeListener);
    }

    /**
     * Creates and registers the engine-event listener once. It broadcasts EngineSynchronized at
     * most once per 2000 ms and only logs other event types.
     */
    private static void startEngineEventListener(final Context ctx) {
        if (engineEventListener == null) {
            engineEventListener = new EngineEventListener() {

                @Override
                public void OnEvent(int nativeType) {
                    EngineEvent.Type type = EngineEvent.getType(nativeType);
                    Diag.d(TAG, "EngineEventListener: " + type.toString());
                    switch (type) {
                        case EngineSynchronized:
                            // Throttle example: events at t, t+1500 and t+2500 ms broadcast at t
                            // and t+2500 only, since each gap is measured from the last broadcast
                            // and exactly 2000 ms does not pass.
                            if (System.currentTimeMillis() - lastEngineSynch > 2000) {
                                lastEngineSynch = System.currentTimeMillis();
                                ContextService.BroadcastEngineSynchronized(ctx);
                            }
                            break;
                    }
                }

            };
            EngineManager.RegisterEngineEventListener(engineEventListener);
        }
    }

    /**
     * Unregisters and clears the listener, so a later startActivityListener builds a new one.
     */
    private static void stopActivityListener() {
        if (activityListener != null) {
            ActivityManager.UnregisterDriveListener(activityListener);
            activityListener = null;
        }
    }

    /**
     * Clears the field even when no auth manager is stored, so startAuthenticationListener can
     * install a fresh listener.
     */
    private static void stopAuthenticationListener() {
        if (authenticationListener != null) {
            if (HasAuthManager()) {
                authMgr.unsetAuthenticationListener();
            }
            authenticationListener = null;
        }
    }

    /**
     * Removes each non-null capability listener from pal's capMgr and then clears all five fields.
     * If pal or capMgr is missing, it returns early and the fields keep their values.
     */
    private static void stopDeviceCapabilityListener() {
        if (pal == null) {
            return;
        }

        if (pal.capMgr == null) {
            return;
        }
        NativeDeviceCapabilityManager devCapMgr = pal.capMgr;

        if (pushPermissionListener != null) {
            devCapMgr.unregisterPushPermission(pushPermissionListener);
        }

        if (locationPermissionListener != null) {
            devCapMgr.unregisterLocationPermission(locationPermissionListener);
        }

        if (activityRecognitionPermissionListener != null) {
            devCapMgr.unregisterActivityRecognitionPermission(activityRecognitionPermissionListener);
        }

        if (locationModeListener != null) {
            devCapMgr.unregisterLocationMode(locationModeListener);
        }

        if (powerSaveModeListener != null) {
            devCapMgr.unregisterPowerSaveMode(powerSaveModeListener);
        }

        pushPermissionListener = null;
        locationPermissionListener = null;
        activityRecognitionPermissionListener = null;
        locationModeListener = null;
        powerSaveModeListener = null;
    }

    public interface ObjectEngOp {

        Object Do(ContextEngine e);

    }

    public interface IntEngOp {

        int Do(ContextEngine e);

    }

    public interface StringEngOp {

        String Do(ContextEngine e);

    }

    /**
     * Result of InternalStart. OnFail carries a build failure, or code 1 for a missing user or
     * auth manager; OnSuccess fires after the post-build listener registration.
     */
    public interface StartCb {

        void OnFail(int code, String msg);

        void OnSuccess();

    }

    /**
     * The removal goes through ExecIfRunning, so it reaches the engine only while one is set; the
     * field is cleared either way.
     */
    private static void stopEngineEventListener() {
        if (engineEventListener != null) {
            EngineManager.UnregisterEngineEventListener(engineEventListener);
            engineEventListener = null;
        }
    }

    /**
     * Same checks as the QueryHandlerCount form, for a plain QueryHandler.
     */
    public static void CkQry(QueryHandler h, EngOp op) {
        SanityCheck(h);
        if (!CkDo(op)) {
            h.OnFail(4, "Initalize engine first.");
        }
    }

    /**
     * Same checks as the QueryHandlerCount form, for a PaginatedQueryHandler.
     */
    public static void CkQry(PaginatedQueryHandler h, EngOp op) {
        SanityCheck(h);
        if (!CkDo(op)) {
            h.OnFail(4, "Initalize engine first.");
        }
    }

    /**
     * Null until InternalStart creates pal, and null again after Stop.
     */
    public static NativeAlarmManager AlarmManager() {
        if (pal != null) {
            return pal.alarmMgr;
        }
        return null;
    }

    /**
     * Fails with code 4 when no engine runs the deletion. On success, Destroy runs with restarting
     * false and l.OnSuccess is called only from Destroy's completion callback; engine failures are
     * relayed unchanged.
     */
    public static void DeleteAccount(final Context context, final CompletionListener l) {
        CkDispatch(l, eng -> eng.DeleteAccount(new CompletionListener() {

            @Override
            public void OnSuccess() {
                EngineManager.Destroy(context, false, () -> l.OnSuccess());
            }

            public void OnFail(int code, String msg) {
                l.OnFail(code, msg);
            }
        }));
    }

    /**
     * Delegates to Data.DeviceId and needs no engine.
     */
    public static String DeviceId(final Context ctx) {
        return Data.DeviceId(ctx);
    }

    public static boolean HasAuthManager() {
        return authMgr != null;
    }

    /**
     * Does nothing when no engine is set or activation is refused.
     */
    public static void LoggedIn() {
        CkDo(new EngOp() {

            public void Do(ContextEngine e) {
                e.LoggedIn();
            }

        });
    }

    /**
     * l.onLoggedOut is called in both cases: immediately when no engine runs, otherwise when the
     * engine's LoggedOut completes.
     */
    public static void LoggedOut(final LogoutListener l) {
        ExecIfRunning(new EngineOp() {

            @Override
            public void NotRunning() {
                l.onLoggedOut();
            }

            @Override
            public void Running() {
                eng.LoggedOut(() -> l.onLoggedOut());
            }

        });
    }

    /**
     * When no engine runs, the listener is silently not registered.
     */
    private static void RegisterEngineEventListener(final EngineEventListener l) {
        ExecIfRunning(new EngineOp() {
            @Override
            public void NotRunning() {

            }

            @Override
            public void Running() {
                EngineEventListener lw = wrprs.Wrap(EngineEventListener.class, l);
                eng.RegisterEngineEvent(lw);
            }
        });
    }

    /**
     * Throws IllegalArgumentException for any null handler, so callers fail before touching the
     * engine.
     */
    private static <T> void SanityCheck(T o) {
        if (o == null) {
            throw new IllegalArgumentException("Handler is null");
        }
    }

    /**
     * Works like the public Unregister methods but stays silent when no engine runs.
     */
    private static void UnregisterEngineEventListener(final EngineEventListener l) {
        ExecIfRunning(new EngineOp() {

            @Override
            public void NotRunning() {
            }

            @Override
            public void Running() {
                EngineEventListener lw = wrprs.Unwrap(l);
                if (lw != null) {
                    eng.UnregisterEngineEvent(lw);
                } else {
                    Diag.w(TAG, "Couldn't find EngineEventListener " + l + ", ignoring");
                }
            }

        });
    }
}
