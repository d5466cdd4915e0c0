/*
 * STAND-IN for the SDK's native engine (the "engine" library behind ContextEngine), which cannot
 * be had. It is a plain Java engine that keeps what it is given in memory, per user, for as long
 * as the process lives (a restart of the engine keeps it): manual and detected trips with their times and the
 * device locations it receives while it runs, trip tags, the activity rate and label, and the
 * fleet data (jobs with tasks, times, links, attachments and their history, schedules and
 * overrides, the user's identity with phones, addresses, organization profiles and fields,
 * vehicles and vehicle identities, organizations and groups joined, geofences and collections,
 * alerts). Every call of the SDK is answered from that state. What only a fleet's office creates
 * (organizations, groups with join codes and the groups new drivers are enrolled in, people, job
 * templates, vehicle classes and makes, regions, client configs, group scores) comes from
 * engine-seed.json beside this file. While it runs, it writes every Diag line to its diagnostics
 * log (files/diag/, one file a day), as the native engine keeps its own.
 *
 * Not rebuilt: detecting drives from sensors. In automatic mode a drive is told from the speed
 * of the device locations it receives, and ends once they have been still for some minutes (by
 * their own times); then it is analyzed as a stopped manual trip is. The user's circle geofences
 * and, in automatic mode, a stationary fence where the device stays are handed to the SDK's fence
 * manager (the PAL's), whose crossings come back to the engine's log. A stopped trip's
 * telematics events (harsh changes of speed and turns) and score are worked out from its locations,
 * and its events that meet an alarm rule of the user's organizations (seed) raise that alarm, and
 * those of a type that a job template lists (seed) give the user a job triggered by the event.
 * Directions are straight segments between the stops, with great-circle distances. A user's
 * identity id is the one the app's backend gave the account (where it runs). Sign-in keeps
 * the password of a user's first start, or the one the app's backend (the accounts' identity
 * service) changes it to, and refuses another one later.
 *
 * Fleet answers are JSON text, which FleetManager parses into the model classes; trip answers are
 * the model objects themselves, as ActivityManager hands them on. Answers to handlers come on the
 * engine's own thread; failures carry HTTP-like codes (400 bad request, 401 wrong password, 403
 * not a member, 404 not found).
 */
package com.mivaren.context;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

import com.mivaren.auth.AuthenticationListener;
import com.mivaren.auth.AuthenticationManager;
import com.mivaren.auth.DefaultAuthenticationManager;
import com.mivaren.geo.Fence;
import com.mivaren.geo.FenceEvent;
import com.mivaren.geo.FenceMgrCallback;
import com.mivaren.geo.NativeFenceListener;
import com.mivaren.pal.Pal;
import com.mivaren.util.TZ;

import backend.BackendDispatcher;
import backend.BackendStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContextEngine {
    private static final String TAG = "ContextEngine";

    /** Where the seed is read from when it is not on the class path: the project's stubs/ folder. */
    private static final String SEED_PATH = "stubs/com/mivaren/context/engine-seed.json";

    /** Average speed of the straight-line directions, in meters per second (50 km/h). */
    private static final double ROUTE_SPEED_MPS = 50 / 3.6;

    private static final int BAD_REQUEST = 400;
    private static final int UNAUTHORIZED = 401;
    private static final int FORBIDDEN = 403;
    private static final int NOT_FOUND = 404;

    public interface BuildCb {
        void OnFail(int code, String msg);

        void OnSuccess(ContextEngine eng);
    }

    /** A refused request, with its code; the handler's OnFail hears it. */
    static final class Refused extends RuntimeException {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    //region Diagnostics

    private static final CopyOnWriteArrayList<LogLstnr> logListeners = new CopyOnWriteArrayList<>();
    /**
     * The diagnostics folder of the running engine (diag/ under the PAL's resource path, the
     * app's files folder): its log, one file a day, that the app's debug settings send.
     */
    private static volatile File diagDir;

    /** Every Diag line: to Android's log, to the running engine's log file, then to the registered log listeners. */
    public static void NtvLog(char level, String tag, String msg) {
        int priority;
        switch (level) {
            case 'E': priority = Log.ERROR; break;
            case 'W': priority = Log.WARN; break;
            case 'I': priority = Log.INFO; break;
            case 'V': priority = Log.VERBOSE; break;
            default: priority = Log.DEBUG; break;
        }
        Log.println(priority, tag, String.valueOf(msg));
        File dir = diagDir;
        if (dir != null) {
            long now = System.currentTimeMillis();
            synchronized (logListeners) {
                try (Writer out = new FileWriter(new File(dir,
                        String.format(Locale.US, "engine-%tY%<tm%<td.log", now)), true)) {
                    out.write(String.format(Locale.US, "%tFT%<tT.%<tL %c/%s: %s%n", now, level, tag, msg));
                } catch (IOException e) {
                    Log.w(TAG, "Diagnostics log not written: " + e);
                }
            }
        }
        for (LogLstnr l : logListeners) {
            l.OnLog(level, tag, msg);
        }
    }

    public static void RegisterDiagListener(LogLstnr l) {
        logListeners.addIfAbsent(l);
    }

    public static void UnregisterDiagListener(LogLstnr l) {
        logListeners.remove(l);
    }

    //endregion

    //region State shared by all users (the "server")

    /** Guards all state below and in the stores. */
    private static final Object LOCK = new Object();
    private static JSONObject seed;
    private static final HashMap<String, Store> stores = new HashMap<>();
    /** Vehicle identities registered in the organizations, by any user. */
    private static final ArrayList<JSONObject> vehicleIdentities = new ArrayList<>();
    /** Comments on identities, oldest first, by "orgId/identityId": every member of the organization reads them. */
    private static final HashMap<String, List<JSONObject>> identityComments = new HashMap<>();
    private static int lastId = 1000;

    /** What the engine keeps for one user. */
    static final class Store {
        String user;
        String password;
        /** The user's identity, with the personal info. */
        final JSONObject me = new JSONObject();
        final Set<Integer> groups = new HashSet<>();
        final Map<Integer, JSONObject> profiles = new HashMap<>();
        final Map<Integer, Object> fieldValues = new HashMap<>();
        final Map<Integer, JSONObject> jobs = new LinkedHashMap<>();
        final List<JSONObject> logs = new ArrayList<>();
        /** Comments on the user's jobs, oldest first, by job id. */
        final Map<Integer, List<JSONObject>> jobComments = new HashMap<>();
        final Map<Integer, JSONObject> schedules = new HashMap<>();
        final Map<Integer, JSONObject> overrides = new HashMap<>();
        final Map<String, JSONObject> vehicles = new LinkedHashMap<>();
        JSONObject vehicleType;
        String currentVehicle;
        final Map<String, JSONObject> collections = new LinkedHashMap<>();
        final Map<String, JSONObject> fences = new LinkedHashMap<>();
        final List<JSONObject> alerts = new ArrayList<>();
        final Map<String, JSONObject> trips = new LinkedHashMap<>();
        final List<Location> locations = new ArrayList<>();
        String pushToken;
        String label = "";
        int rate = 1;
        boolean monitoring = true;
        boolean loggedIn;
        int wifiUploadDelay = 0;
        int initialTripUploadDelay = 0;
        int tripUpdateUploadDelay = 0;

        /** `account`: the backend stand-in's account of the user, looked up outside the engine's lock, or null. */
        Store(String user, String password, BackendDispatcher.Account account) throws JSONException {
            this.user = user;
            this.password = password;
            int id;
            try {
                // A numeric user name is the user's id in the fleet; else the id that the fleet's
                // identity server (the backend stand-in, where it runs) gave the account, which the
                // app knows as its consumer id; else one is given.
                id = Integer.parseInt(user);
            } catch (NumberFormatException e) {
                id = account != null ? account.id : NextId();
                // The names given at sign-up are the identity's personal info.
                if (account != null) {
                    me.put("firstName", account.firstName).put("lastName", account.lastName);
                }
            }
            me.put("id", id);
            me.put("privateKeys", new JSONArray().put("pk-" + UUID.randomUUID()));
            me.put("username", user);
            me.put("phones", new JSONArray());
            me.put("addresses", new JSONArray());
            me.put("files", new JSONArray());
            // The office enrols its drivers: by the domain of their address where it names one,
            // else in the groups every new driver joins.
            JSONObject byDomain = seed.optJSONObject("enrolledGroupsByDomain");
            JSONArray enrolled = byDomain != null && byDomain.has(user.substring(user.indexOf('@') + 1))
                    ? byDomain.getJSONArray(user.substring(user.indexOf('@') + 1)) : seed.optJSONArray("enrolledGroups");
            for (int i = 0; enrolled != null && i < enrolled.length(); i++) {
                groups.add(enrolled.getInt(i));
            }
        }

        int Id() {
            return me.optInt("id");
        }
    }

    private static int NextId() {
        return ++lastId;
    }

    /** Reads the seed once: from the class path if it is there, else from the project's stubs/. */
    private static JSONObject Seed() throws Exception {
        synchronized (LOCK) {
            if (seed == null) {
                InputStream in = ContextEngine.class.getResourceAsStream("engine-seed.json");
                if (in == null) {
                    in = new FileInputStream(new File(SEED_PATH));
                }
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    seed = new JSONObject(out.toString("UTF-8"));
                } finally {
                    in.close();
                }
            }
            return seed;
        }
    }

    //endregion

    //region Lifecycle

    private final Pal pal;
    private final Engine.MonitoringMode mode;
    private final Store st;
    private final ExecutorService exec;
    private volatile boolean stopped;
    private final Map<ActivityListener, Integer> activityListeners = Collections.synchronizedMap(new LinkedHashMap<>());
    private final CopyOnWriteArrayList<LocationListener> lomaListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<TelematicsAlarmListener> alarmListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<TelematicsEventListener> eventListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<EngineEventListener> engineListeners = new CopyOnWriteArrayList<>();
    /** The device's locations, from the fused location client as the SDK's location manager has them. */
    private FusedLocationProviderClient fixSource;
    private final LocationCallback fixListener = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult result) {
            for (android.location.Location fix : result.getLocations()) {
                OnFix(fix);
            }
        }
    };

    private ContextEngine(Pal pal, Engine.MonitoringMode mode, Store st) {
        this.pal = pal;
        this.mode = mode;
        this.st = st;
        this.exec = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, TAG);
            t.setDaemon(true);
            return t;
        });
    }

    /**
     * The app's backend (the accounts' identity service) changed a user's password: the user's
     * later starts take the new one.
     */
    public static void PasswordChanged(String user, String password) {
        synchronized (LOCK) {
            Store st = stores.get(user);
            if (st != null) {
                st.password = password;
            }
        }
    }

    /**
     * The app's backend changed a user's username: the user's later starts under the new one keep
     * what was kept for them.
     */
    public static void UsernameChanged(String user, String newUser) {
        synchronized (LOCK) {
            Store st = stores.remove(user);
            if (st != null) {
                st.user = newUser;
                try {
                    st.me.put("username", newUser);
                } catch (JSONException e) {
                    Diag.w(TAG, "Username not changed", e);
                }
                stores.put(newUser, st);
            }
        }
    }

    /**
     * Starts an engine for the auth manager's user. The first start of a user keeps the
     * password (or the one the app's backend changed it to, PasswordChanged); a later start with
     * another one fails with 401. In AUTOMATIC and MANUAL modes the engine receives the device's
     * locations.
     */
    public static void Build(ClassLoader loader, Pal pal, Data data, AuthenticationManager authMgr,
                             Engine.MonitoringMode mode, final BuildCb cb) {
        String user = authMgr.UserId();
        String password = authMgr instanceof DefaultAuthenticationManager
                ? ((DefaultAuthenticationManager) authMgr).Password() : null;
        Store st;
        try {
            Seed();
            BackendDispatcher.Account account = BackendStandIn.state() == null ? null : BackendStandIn.state().account(user);
            synchronized (LOCK) {
                st = stores.get(user);
                if (st == null) {
                    st = new Store(user, password, account);
                    // An id names one account: one of an earlier identity server's accounts that
                    // had it (a server started afresh gives its ids anew) is gone.
                    final int id = st.Id();
                    stores.values().removeIf(other -> other.Id() == id);
                    stores.put(user, st);
                } else if (st.password != null && !st.password.equals(password)) {
                    throw new Refused(UNAUTHORIZED, "Wrong password");
                }
            }
        } catch (Refused r) {
            ReportAuth(authMgr, AuthenticationListener.Status._pwd_invalid_, r.getMessage());
            cb.OnFail(r.code, r.getMessage());
            return;
        } catch (Exception e) {
            Diag.e(TAG, "Engine data unavailable", e);
            cb.OnFail(1, "Engine data unavailable: " + e);
            return;
        }
        final ContextEngine eng = new ContextEngine(pal, mode, st);
        File dir = new File(pal.resPath, "diag");
        diagDir = dir.isDirectory() || dir.mkdirs() ? dir : null;
        eng.StartFences();
        if (mode != Engine.MonitoringMode.UNMONITORED) {
            eng.StartFixes();
        }
        ReportAuth(authMgr, AuthenticationListener.Status._authenticated_, "");
        eng.Later(() -> cb.OnSuccess(eng));
    }

    private static void ReportAuth(AuthenticationManager authMgr, AuthenticationListener.Status status, String msg) {
        if (authMgr instanceof DefaultAuthenticationManager) {
            ((DefaultAuthenticationManager) authMgr).Report(status, msg);
        }
    }

    /** True while the engine runs; a stopped engine accepts no operation. */
    public boolean LockActivation() {
        return !stopped;
    }

    public void UnlockActivation() {
    }

    public void Stop() {
        stopped = true;
        diagDir = null;
        StopFixes();
        exec.shutdown();
    }

    public void LoggedIn() {
        synchronized (LOCK) {
            st.loggedIn = true;
        }
    }

    /** Stops receiving locations; the listener hears when it is done. */
    public void LoggedOut(final LogoutListener l) {
        synchronized (LOCK) {
            st.loggedIn = false;
        }
        StopFixes();
        Later(l::onLoggedOut);
    }

    /** Forgets the user and all that was kept for them, and so does the app's backend (where it runs). */
    public void DeleteAccount(CompletionListener l) {
        // The backend is reached outside the engine's lock, which the backend takes when it tells
        // the engine of a change.
        Later(() -> {
            synchronized (LOCK) {
                stores.remove(st.user);
            }
            if (BackendStandIn.state() != null) {
                BackendStandIn.state().deleteAccount(st.user);
            }
            l.OnSuccess();
        });
    }

    //endregion

    //region Listeners

    /** `mask` holds one bit per activity type (1 << Activity.TRANSPORTATION, ...) the listener hears. */
    public void RegisterActivityListener(int mask, final ActivityListener l) {
        activityListeners.put(l, mask);
        Later(l::RegisterSucceeded);
    }

    public void UnregisterActivityListener(ActivityListener l) {
        activityListeners.remove(l);
    }

    public void RegisterLomaListener(final LocationListener l) {
        lomaListeners.addIfAbsent(l);
        Later(l::RegisterSucceeded);
    }

    public void UnregisterLomaListener(LocationListener l) {
        lomaListeners.remove(l);
    }

    public void RegisterTelematicsAlarmListener(final TelematicsAlarmListener l) {
        alarmListeners.addIfAbsent(l);
        Later(l::RegisterSucceeded);
    }

    public void UnregisterTelematicsAlarmListener(TelematicsAlarmListener l) {
        alarmListeners.remove(l);
    }

    public void RegisterTelematicsEventListener(final TelematicsEventListener l) {
        eventListeners.addIfAbsent(l);
        Later(l::RegisterSucceeded);
    }

    public void UnregisterTelematicsEventListener(TelematicsEventListener l) {
        eventListeners.remove(l);
    }

    /** The engine's data is in memory, so it is synchronized at once: the listener hears that. */
    public void RegisterEngineEvent(final EngineEventListener l) {
        engineListeners.addIfAbsent(l);
        Later(() -> l.OnEvent(0));
    }

    public void UnregisterEngineEvent(EngineEventListener l) {
        engineListeners.remove(l);
    }

    /** Tells the listeners whose mask holds TRANSPORTATION (the type of every trip) of a trip's event. */
    private void NotifyActivity(int type, Drive trip) {
        final ActivityEvent event = new ActivityEvent(type, trip);
        ArrayList<Map.Entry<ActivityListener, Integer>> entries;
        synchronized (activityListeners) {
            entries = new ArrayList<>(activityListeners.entrySet());
        }
        for (Map.Entry<ActivityListener, Integer> entry : entries) {
            if ((entry.getValue() & (1 << Activity.TRANSPORTATION)) != 0) {
                final ActivityListener l = entry.getKey();
                Later(() -> l.OnEvent(event));
            }
        }
    }

    private void NotifyEngine(final int type) {
        for (final EngineEventListener l : engineListeners) {
            Later(() -> l.OnEvent(type));
        }
    }

    //endregion

    //region Settings

    public int CurrentActivityType() {
        synchronized (LOCK) {
            return ActiveTrips().isEmpty() && DetectedTrip() == null ? Engine.ActivityType.STATIONARY.ordinal() : Engine.ActivityType.TRANSPORTATION.ordinal();
        }
    }

    public void WifiUploadDelay(int seconds) {
        synchronized (LOCK) {
            st.wifiUploadDelay = seconds;
        }
    }

    public int WifiUploadDelay() {
        synchronized (LOCK) {
            return st.wifiUploadDelay;
        }
    }

    public void InitialTripUploadDelay(int seconds) {
        synchronized (LOCK) {
            st.initialTripUploadDelay = seconds;
        }
    }

    public int InitialTripUploadDelay() {
        synchronized (LOCK) {
            return st.initialTripUploadDelay;
        }
    }

    public void TripUpdateUploadDelay(int seconds) {
        synchronized (LOCK) {
            st.tripUpdateUploadDelay = seconds;
        }
    }

    public int TripUpdateUploadDelay() {
        synchronized (LOCK) {
            return st.tripUpdateUploadDelay;
        }
    }

    public boolean IsMonitoringDrives() {
        synchronized (LOCK) {
            return st.monitoring && mode != Engine.MonitoringMode.UNMONITORED;
        }
    }

    public void MonitorDrives(boolean monitor) {
        synchronized (LOCK) {
            st.monitoring = monitor;
        }
    }

    public boolean IsSynchronized() {
        return !stopped;
    }

    public int GetActivityRate() {
        synchronized (LOCK) {
            return st.rate;
        }
    }

    public void SetActivityRate(int rate) {
        synchronized (LOCK) {
            st.rate = rate;
        }
    }

    public String GetActivityLabel() {
        synchronized (LOCK) {
            return st.label;
        }
    }

    /** The label goes with the trips started from now on. */
    public void SetActivityLabel(String label) {
        synchronized (LOCK) {
            st.label = label == null ? "" : label;
        }
    }

    public void PutDevice(final String pushToken, CompletionListener l) {
        Do(l, () -> {
            if (pushToken == null || pushToken.isEmpty()) {
                throw new Refused(BAD_REQUEST, "No push token");
            }
            st.pushToken = pushToken;
        });
    }

    /**
     * The feature switches of the user's organizations: each organization's own, and as the
     * general list those of any of them.
     */
    public void QueryClientConfigs(QueryHandler<ArrayList<ClientConfig>> h) {
        Answer(h, () -> {
            JSONObject config = new JSONObject();
            JSONArray all = new JSONArray();
            JSONArray orgs = new JSONArray();
            Set<String> seen = new HashSet<>();
            for (JSONObject org : MyOrgs()) {
                JSONArray ids = org.optJSONArray("clientConfigs");
                JSONArray entries = new JSONArray();
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    entries.put(new JSONObject().put("id", ids.getString(i)));
                    if (seen.add(ids.getString(i))) {
                        all.put(new JSONObject().put("id", ids.getString(i)));
                    }
                }
                orgs.put(new JSONObject().put("orgId", org.getInt("id")).put("clientConfigs", entries));
            }
            config.put("clientConfigs", all).put("orgs", orgs);
            ArrayList<ClientConfig> list = new ArrayList<>();
            list.add(new ClientConfig(config.toString()));
            return list;
        });
    }

    /** Compares the SDK's version with the newest and the oldest usable ones of the seed. */
    public void CheckSdkUpdateStatus(QueryHandler<ArrayList<SdkUpdateStatus>> h) {
        Answer(h, () -> {
            JSONObject sdk = seed.getJSONObject("sdk");
            String current = sdk.getString("currentSdkVersion");
            String minimal = sdk.getString("minimalSdkVersion");
            JSONObject status = new JSONObject()
                    .put("currentSdkVersion", current)
                    .put("minimalSdkVersion", minimal)
                    .put("updateAvailable", CompareVersions(pal.sdkVersion, current) < 0)
                    .put("updateMandatory", CompareVersions(pal.sdkVersion, minimal) < 0);
            ArrayList<SdkUpdateStatus> list = new ArrayList<>();
            list.add(new SdkUpdateStatus(status.toString()));
            return list;
        });
    }

    static int CompareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long va = i < pa.length ? Long.parseLong(pa[i]) : 0;
            long vb = i < pb.length ? Long.parseLong(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    //endregion

    //region Locations and trips

    private void StartFixes() {
        Context ctx = pal.httpClient.ctx;
        fixSource = LocationServices.getFusedLocationProviderClient(ctx);
        try {
            fixSource.requestLocationUpdates(
                    new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1000L).build(),
                    fixListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            Diag.w(TAG, "No location permission");
        }
    }

    private void StopFixes() {
        if (fixSource != null) {
            fixSource.removeLocationUpdates(fixListener);
            fixSource = null;
        }
    }

    /**
     * A device location: kept, handed to the location listeners, and added to each trip in
     * progress, whose distance and bounds grow with it; in automatic mode, it may start or end a
     * drive.
     */
    private void OnFix(android.location.Location fix) {
        if (stopped) {
            return;
        }
        final ArrayList<Drive> updated = new ArrayList<>();
        final Location loc;
        final Location prev;
        synchronized (LOCK) {
            List<JSONObject> active = ActiveTrips();
            JSONObject detected = DetectedTrip();
            if (detected != null) {
                active.add(detected);
            }
            prev = st.locations.isEmpty() ? null : st.locations.get(st.locations.size() - 1);
            TimeZone tz = TimeZone.getDefault();
            loc = new Location(fix.getLatitude(), fix.getLongitude(), fix.getAltitude(), fix.getBearing(),
                    fix.getSpeed(), fix.getAccuracy(), active.isEmpty() ? Activity.OTHER : Activity.TRANSPORTATION,
                    fix.getTime(), new SimpleTimeZone(tz.getOffset(fix.getTime()), tz.getID()), "");
            st.locations.add(loc);
            try {
                for (JSONObject trip : active) {
                    AddPoint(trip, loc);
                    updated.add(ToDrive(trip));
                }
            } catch (JSONException e) {
                Diag.w(TAG, "Trip point not added", e);
            }
        }
        for (final LocationListener l : lomaListeners) {
            Later(() -> l.OnLocationUpdated(loc));
        }
        for (Drive trip : updated) {
            NotifyActivity(ActivityEvent.ACTIVITY_UPDATED, trip);
        }
        if (mode == Engine.MonitoringMode.AUTOMATIC && prev != null && (fix.hasSpeed() || loc.ts > prev.ts)) {
            Detect(fix.hasSpeed() ? fix.getSpeed() : Haversine(prev.lat, prev.lng, loc.lat, loc.lng) * 1000 / (loc.ts - prev.ts), prev, loc);
        }
    }

    /** Automatic mode: speeds (m/s) from which the device is in a vehicle, and below which it is still. */
    private static final double VEHICLE_MPS = 7, STILL_MPS = 0.5;
    /** Automatic mode: how long the locations keep vehicle speed before a drive starts, and stay still before it ends. */
    private static final long DRIVE_START_MS = 30000, DRIVE_END_MS = 180000;
    /** Radius of the stationary fence, in meters. */
    private static final float STATIONARY_FENCE_M = 100;
    /**
     * Automatic mode: the time of the location where the device was last still; the time from which
     * the drive being told has moved (the still location it left), how long its locations have kept
     * vehicle speed, and the times from which the device has stayed below vehicle speed, and been
     * still; -1 when it has not. Whether the stationary fence is set where it stays.
     */
    private long stillAt = -1, movingSince = -1, fastMs, slowSince = -1, stillSince = -1;
    private boolean stationary;

    /**
     * Automatic mode, at each location with the device's speed since the one before: while drives
     * are monitored and no trip is in progress, a drive starts once the locations have kept
     * vehicle speed for DRIVE_START_MS in all, from the last still location the device left; short
     * dips below it are part of the drive, a stay below it for DRIVE_END_MS drops it. Once they have
     * been still for DRIVE_END_MS, the detected drive ends where they became still, and is analyzed,
     * and the stationary fence is set where the device stays. Walking pace starts nothing.
     */
    private void Detect(double mps, Location prev, Location loc) {
        long start = -1;
        long end = -1;
        String ended = null;
        boolean fence = false;
        synchronized (LOCK) {
            JSONObject drive = DetectedTrip();
            boolean mayStart = drive == null && ActiveTrips().isEmpty() && st.monitoring;
            if (mps >= VEHICLE_MPS) {
                slowSince = -1;
                if (movingSince < 0) {
                    movingSince = stillAt >= 0 ? stillAt : prev.ts;
                    fastMs = 0;
                }
                fastMs += loc.ts - prev.ts;
            } else if (slowSince < 0) {
                slowSince = prev.ts;
            }
            if (!mayStart || slowSince >= 0 && loc.ts - slowSince >= DRIVE_END_MS) {
                movingSince = -1;
            }
            if (mps >= STILL_MPS) {
                stillSince = -1;
                stationary = false;
            } else {
                stillAt = loc.ts;
                if (stillSince < 0) {
                    stillSince = prev.ts;
                }
            }
            if (movingSince >= 0 && fastMs >= DRIVE_START_MS) {
                start = movingSince;
                movingSince = -1;
            } else if (stillSince >= 0 && loc.ts - stillSince >= DRIVE_END_MS) {
                ended = drive == null ? null : drive.optString("id");
                end = stillSince;
                fence = !stationary;
                stationary = true;
            }
        }
        if (start >= 0) {
            StartTrip(false, start);
        }
        if (ended != null) {
            StopTrip(ended, end);
        }
        if (fence) {
            pal.fncMgr.SetStationaryFences(Collections.singletonList(
                    new Fence(loc.lat, loc.lng, STATIONARY_FENCE_M, false, true, 0, "stationary")), fencesSet);
        }
    }

    private static void AddPoint(JSONObject trip, Location loc) throws JSONException {
        JSONArray points = trip.getJSONArray("mapPoints");
        if (points.length() > 0) {
            JSONArray last = points.getJSONArray(points.length() - 1);
            trip.put("distanceMeters", trip.getDouble("distanceMeters")
                    + Haversine(last.getDouble(0), last.getDouble(1), loc.lat, loc.lng));
            trip.put("northEastLat", Math.max(trip.getDouble("northEastLat"), loc.lat));
            trip.put("northEastLng", Math.max(trip.getDouble("northEastLng"), loc.lng));
            trip.put("southWestLat", Math.min(trip.getDouble("southWestLat"), loc.lat));
            trip.put("southWestLng", Math.min(trip.getDouble("southWestLng"), loc.lng));
        } else {
            trip.put("northEastLat", loc.lat).put("northEastLng", loc.lng);
            trip.put("southWestLat", loc.lat).put("southWestLng", loc.lng);
        }
        points.put(new JSONArray().put(loc.lat).put(loc.lng));
        trip.put("endTime", Math.max(trip.getLong("endTime"), loc.ts));
    }

    /** At most `limit` of the kept locations between the two times, newest first. */
    public void QueryLocations(final long begin, final long end, final int limit, QueryHandler<ArrayList<Location>> h) {
        Answer(h, () -> {
            ArrayList<Location> list = new ArrayList<>();
            for (int i = st.locations.size() - 1; i >= 0 && list.size() < limit; i--) {
                Location loc = st.locations.get(i);
                if (loc.ts >= begin && loc.ts <= end) {
                    list.add(loc);
                }
            }
            return list;
        });
    }

    private List<JSONObject> ActiveTrips() {
        ArrayList<JSONObject> active = new ArrayList<>();
        for (JSONObject trip : st.trips.values()) {
            if ("InProgress".equals(trip.optString("state")) && trip.optBoolean("manual")) {
                active.add(trip);
            }
        }
        return active;
    }

    /** The drive detected in automatic mode that is in progress, or null. */
    private JSONObject DetectedTrip() {
        for (JSONObject trip : st.trips.values()) {
            if ("InProgress".equals(trip.optString("state")) && !trip.optBoolean("manual")) {
                return trip;
            }
        }
        return null;
    }

    private static Drive ToDrive(JSONObject trip) {
        try {
            return new Drive(trip.toString());
        } catch (JSONException e) {
            throw new Refused(BAD_REQUEST, "Bad trip " + e);
        }
    }

    public ArrayList<Drive> QueryActiveManualTrips() {
        synchronized (LOCK) {
            ArrayList<Drive> drives = new ArrayList<>();
            for (JSONObject trip : ActiveTrips()) {
                drives.add(ToDrive(trip));
            }
            return drives;
        }
    }

    /** Starts a manual trip; its id. */
    public String StartManualTrip() {
        return StartTrip(true, System.currentTimeMillis());
    }

    /**
     * Starts a trip, manual or detected, at `start`; its id. The locations received from then on
     * are its first ones. It records the current vehicle and the activity label.
     */
    private String StartTrip(boolean manual, long start) {
        JSONObject trip;
        Drive started;
        synchronized (LOCK) {
            try {
                String tz = TZ.TzToStr(TimeZone.getDefault());
                trip = new JSONObject()
                        .put("id", UUID.randomUUID().toString())
                        .put("manual", manual)
                        .put("startTime", start).put("endTime", start)
                        .put("startTimeZone", tz).put("endTimeZone", tz)
                        .put("state", "InProgress").put("analysisState", "Pending")
                        .put("mapPoints", new JSONArray()).put("distanceMeters", 0.0)
                        .put("northEastLat", 0.0).put("northEastLng", 0.0)
                        .put("southWestLat", 0.0).put("southWestLng", 0.0)
                        .put("startAddress", "").put("endAddress", "")
                        .put("contextId", "").put("tripCategoryId", "")
                        .put("activityLabel", st.label);
                JSONObject vehicle = st.currentVehicle == null ? null : st.vehicles.get(st.currentVehicle);
                if (vehicle != null) {
                    trip.put("vehiclePersonal", new JSONObject().put("id", vehicle.getString("id"))
                            .put("vehicleClassId", vehicle.optString("vehicleClassId")));
                }
                for (int i = 0; i < st.locations.size(); i++) {
                    Location l = st.locations.get(i);
                    if (l.ts >= start) {
                        st.locations.set(i, new Location(l.lat, l.lng, l.alt, l.bea, l.spd, l.acc, Activity.TRANSPORTATION, l.ts, l.tz, l.address));
                        AddPoint(trip, l);
                    }
                }
            } catch (JSONException e) {
                Diag.e(TAG, "Trip not started", e);
                return null;
            }
            st.trips.put(trip.optString("id"), trip);
            started = ToDrive(trip);
        }
        NotifyActivity(ActivityEvent.ACTIVITY_STARTED, started);
        return trip.optString("id");
    }

    /** Starts a manual trip unless one is in progress already (then null). */
    public String StartSingleManualTrip() {
        synchronized (LOCK) {
            if (!ActiveTrips().isEmpty()) {
                return null;
            }
        }
        return StartManualTrip();
    }

    public void StopManualTrip(String uuid) {
        StopTrip(uuid, System.currentTimeMillis());
    }

    /**
     * Ends a trip in progress at `end` (or its last location's time, if later; a detected drive
     * first drops its locations after `end`): it is stopped, then analyzed (its distance and
     * bounds come from its locations), and the drives are synchronized.
     */
    private void StopTrip(String uuid, long end) {
        Drive stoppedTrip;
        Drive analyzed;
        final List<TelematicsEvent> events = new ArrayList<>();
        final List<TelematicsAlarmRule> rules = new ArrayList<>();
        synchronized (LOCK) {
            JSONObject trip = st.trips.get(uuid);
            if (trip == null || !"InProgress".equals(trip.optString("state"))) {
                Diag.w(TAG, "No manual trip in progress with id " + uuid);
                return;
            }
            try {
                if (!trip.optBoolean("manual")) {
                    trip.put("mapPoints", new JSONArray()).put("distanceMeters", 0.0).put("endTime", trip.getLong("startTime"));
                    for (Location l : st.locations) {
                        if (l.ts >= trip.getLong("startTime") && l.ts <= end) {
                            AddPoint(trip, l);
                        }
                    }
                }
                trip.put("endTime", Math.max(trip.getLong("endTime"), end));
                trip.put("state", "Complete");
                stoppedTrip = ToDrive(trip);
                Analyze(trip);
                RaiseJobs(trip);
                trip.put("state", "Analyzed").put("analysisState", "Succeeded");
                analyzed = ToDrive(trip);
                for (JSONObject e : Objects(trip.optJSONArray("events"))) {
                    events.add(new TelematicsEvent(new JSONObject(e.toString())));
                }
                for (JSONObject org : MyOrgs()) {
                    for (JSONObject rule : Objects(org.optJSONArray("telematicsAlarmRules"))) {
                        rules.add(new TelematicsAlarmRule(new JSONObject(rule.toString())));
                    }
                }
            } catch (JSONException e) {
                Diag.e(TAG, "Trip not stopped", e);
                return;
            }
        }
        NotifyActivity(ActivityEvent.ACTIVITY_STOPPED, stoppedTrip);
        NotifyActivity(ActivityEvent.ACTIVITY_FINALIZED, analyzed);
        NotifyTelematics(events, rules);
        NotifyEngine(1);
    }

    /**
     * A trip's telematics events, to the event listeners; and each event that meets an active
     * rule of the user's organizations that alerts the driver (the rule's type, at least its
     * threshold and duration), with that rule, to the alarm listeners.
     */
    private void NotifyTelematics(List<TelematicsEvent> events, List<TelematicsAlarmRule> rules) {
        for (final TelematicsEvent event : events) {
            for (final TelematicsEventListener l : eventListeners) {
                Later(() -> l.OnEvent(event));
            }
            for (final TelematicsAlarmRule rule : rules) {
                TelematicsAlarmRule.Condition condition = rule.getCondition();
                if (rule.isActive() && rule.isAlertDriver() && condition.getType() == event.getType()
                        && event.getSeverity() >= condition.getMinThreshold() && event.getDuration() >= condition.getMinDurMs()) {
                    for (final TelematicsAlarmListener l : alarmListeners) {
                        Later(() -> l.OnEvent(event, rule));
                    }
                }
            }
        }
    }

    /** Acceleration, in m/s², from which a change of speed or a turn counts as an event. */
    private static final double HARSH_MPS2 = 2.5;

    /**
     * The analysis of a stopped trip, from the device's locations received while it ran: each
     * change of speed between two steps that reaches HARSH_MPS2 is an ACCEL or BRAKE event, each
     * turn whose sideways acceleration (speed times the rate of turn) reaches it a LEFT or RIGHT
     * event, at the location between the two steps, with that acceleration as its severity. The
     * score of each kind loses 5 points an event; "cool" is their mean, "alert" (speeding and
     * phone use, which locations can't tell) is 100, and "total" the mean of the two. A trip of
     * fewer than three locations gets neither.
     */
    private void Analyze(JSONObject trip) throws JSONException {
        List<Location> fixes = new ArrayList<>();
        for (Location loc : st.locations) {
            if (loc.state == Activity.TRANSPORTATION && loc.ts >= trip.getLong("startTime") && loc.ts <= trip.getLong("endTime")) {
                fixes.add(loc);
            }
        }
        if (fixes.size() < 3) {
            return;
        }
        JSONArray events = new JSONArray();
        int[] counts = new int[3];
        for (int i = 1; i + 1 < fixes.size(); i++) {
            Location a = fixes.get(i - 1), b = fixes.get(i), c = fixes.get(i + 1);
            double t1 = (b.ts - a.ts) / 1000.0, t2 = (c.ts - b.ts) / 1000.0;
            if (t1 <= 0 || t2 <= 0) {
                continue;
            }
            double v1 = Haversine(a.lat, a.lng, b.lat, b.lng) / t1, v2 = Haversine(b.lat, b.lng, c.lat, c.lng) / t2;
            double along = (v2 - v1) / ((t1 + t2) / 2);
            double turn = Bearing(b, c) - Bearing(a, b);
            turn = (turn + 540) % 360 - 180;
            double sideways = (v1 + v2) / 2 * Math.toRadians(turn) / ((t1 + t2) / 2);
            if (Math.abs(along) >= HARSH_MPS2) {
                events.put(Event(trip, along > 0 ? "ACCEL" : "BRAKE", b, along, (long) ((t1 + t2) * 500)));
                counts[along > 0 ? 0 : 1]++;
            }
            if (v1 > 0 && v2 > 0 && Math.abs(sideways) >= HARSH_MPS2) {
                events.put(Event(trip, sideways > 0 ? "RIGHT" : "LEFT", b, sideways, (long) ((t1 + t2) * 500)));
                counts[2]++;
            }
        }
        double acceleration = Math.max(0, 100 - 5 * counts[0]);
        double deceleration = Math.max(0, 100 - 5 * counts[1]);
        double cornering = Math.max(0, 100 - 5 * counts[2]);
        double cool = (acceleration + deceleration + cornering) / 3;
        trip.put("events", events);
        trip.put("score", new JSONObject().put("total", (cool + 100) / 2).put("cool", cool).put("alert", 100)
                .put("acceleration", acceleration).put("deceleration", deceleration).put("cornering", cornering)
                .put("phoneHandling", 100).put("speeding", 100));
    }

    /** The direction from one location to the next, in degrees clockwise from north. */
    private static double Bearing(Location from, Location to) {
        double lat1 = Math.toRadians(from.lat), lat2 = Math.toRadians(to.lat);
        double dLng = Math.toRadians(to.lng - from.lng);
        return Math.toDegrees(Math.atan2(Math.sin(dLng) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng)));
    }

    private static JSONObject Event(JSONObject trip, String type, Location at, double mps2, long durMs) throws JSONException {
        return new JSONObject().put("id", NextId()).put("type", type).put("tripId", trip.getString("id"))
                .put("lat", at.lat).put("lng", at.lng).put("time", at.ts).put("timeZone", trip.getString("startTimeZone"))
                .put("severity", Math.round(Math.abs(mps2) * 100) / 100.0).put("dur", durMs).put("label", "");
    }

    public void StopAllManualTrips() {
        ArrayList<String> ids = new ArrayList<>();
        synchronized (LOCK) {
            for (JSONObject trip : ActiveTrips()) {
                ids.add(trip.optString("id"));
            }
        }
        for (String id : ids) {
            StopManualTrip(id);
        }
    }

    /** At most `limit` trips started between the two times, newest first. */
    public void QueryTrips(final long start, final long end, final int limit, QueryHandler<ArrayList<Drive>> h) {
        Answer(h, () -> {
            ArrayList<JSONObject> found = new ArrayList<>();
            for (JSONObject trip : st.trips.values()) {
                long t = trip.getLong("startTime");
                if (t >= start && t <= end) {
                    found.add(trip);
                }
            }
            Collections.sort(found, (a, b) -> Long.compare(b.optLong("startTime"), a.optLong("startTime")));
            ArrayList<Drive> drives = new ArrayList<>();
            for (int i = 0; i < found.size() && i < limit; i++) {
                drives.add(ToDrive(found.get(i)));
            }
            return drives;
        });
    }

    /** The trip with this id, as a list of one (none when unknown). */
    public void QueryTrip(final String uuid, QueryHandler<ArrayList<Drive>> h) {
        Answer(h, () -> {
            ArrayList<Drive> drives = new ArrayList<>();
            JSONObject trip = st.trips.get(uuid);
            if (trip != null) {
                drives.add(ToDrive(trip));
            }
            return drives;
        });
    }

    /** Tags a trip with its context, e.g. "BUSINESS". */
    public void TagTrip(final String uuid, final String context, CompletionListener l) {
        Do(l, () -> Trip(uuid).put("contextId", context));
    }

    private JSONObject Trip(String uuid) {
        JSONObject trip = st.trips.get(uuid);
        if (trip == null) {
            throw new Refused(NOT_FOUND, "No trip " + uuid);
        }
        return trip;
    }

    /** The telematics event with this id, of any of the user's trips, as a list of one (none when unknown). */
    public void GetTelematicsEvent(final long id, QueryHandler<ArrayList<TelematicsEvent>> h) {
        Answer(h, () -> {
            ArrayList<TelematicsEvent> events = new ArrayList<>();
            for (JSONObject trip : st.trips.values()) {
                for (JSONObject e : Objects(trip.optJSONArray("events"))) {
                    if (e.optLong("id") == id) {
                        // With its trip, which TelematicsEvent.getDrive reads.
                        events.add(new TelematicsEvent(new JSONObject(e.toString()).put("trip", trip.toString())));
                    }
                }
            }
            return events;
        });
    }

    public void GetTripTelematicsEvents(final String tripId, QueryHandler<ArrayList<TelematicsEvent>> h) {
        Answer(h, () -> {
            ArrayList<TelematicsEvent> events = new ArrayList<>();
            JSONObject trip = st.trips.get(tripId);
            for (JSONObject e : Objects(trip == null ? null : trip.optJSONArray("events"))) {
                events.add(new TelematicsEvent(new JSONObject(e.toString())));
            }
            return events;
        });
    }

    /** The trip's score, when it has one. */
    public void GetTripScore(final String uuid, QueryHandler<ArrayList<DriveScore>> h) {
        Answer(h, () -> {
            ArrayList<DriveScore> scores = new ArrayList<>();
            JSONObject score = Trip(uuid).optJSONObject("score");
            if (score != null) {
                scores.add(new DriveScore(new JSONObject(score.toString())));
            }
            return scores;
        });
    }

    /**
     * The distance driven in each region between the two times: each step between two locations
     * of a trip counts for the region (of the seed) that holds its midpoint.
     */
    public void GetTripStateAggregate(final long start, final long end, QueryHandler<ArrayList<TripStateAggregate>> h) {
        Answer(h, () -> {
            LinkedHashMap<String, Double> meters = new LinkedHashMap<>();
            HashMap<String, String> names = new HashMap<>();
            List<JSONObject> regions = Objects(seed.optJSONArray("regions"));
            for (JSONObject trip : st.trips.values()) {
                long t = trip.getLong("startTime");
                if (t < start || t > end) {
                    continue;
                }
                JSONArray pts = trip.getJSONArray("mapPoints");
                for (int i = 1; i < pts.length(); i++) {
                    JSONArray a = pts.getJSONArray(i - 1);
                    JSONArray b = pts.getJSONArray(i);
                    double lat = (a.getDouble(0) + b.getDouble(0)) / 2;
                    double lng = (a.getDouble(1) + b.getDouble(1)) / 2;
                    for (JSONObject region : regions) {
                        JSONObject box = region.getJSONObject("bounds");
                        if (lat >= box.getDouble("south") && lat <= box.getDouble("north")
                                && lng >= box.getDouble("west") && lng <= box.getDouble("east")) {
                            String id = region.getString("id");
                            double d = Haversine(a.getDouble(0), a.getDouble(1), b.getDouble(0), b.getDouble(1));
                            meters.put(id, (meters.containsKey(id) ? meters.get(id) : 0) + d);
                            names.put(id, region.getString("label"));
                            break;
                        }
                    }
                }
            }
            ArrayList<TripStateAggregate> list = new ArrayList<>();
            for (Map.Entry<String, Double> entry : meters.entrySet()) {
                list.add(new TripStateAggregate(entry.getKey(), names.get(entry.getKey()), entry.getValue()));
            }
            return list;
        });
    }

    /** The distance of all the user's trips, in meters. */
    public void GetTripTotalDistance(QueryHandler<Double> h) {
        Answer(h, () -> TripDistance(0, Long.MAX_VALUE));
    }

    /** The distance of the trips started this week (from Monday 00:00), in meters. */
    public void GetTripWeeklyDistance(QueryHandler<Double> h) {
        Answer(h, () -> TripDistance(WeekStart(System.currentTimeMillis()), Long.MAX_VALUE));
    }

    private double TripDistance(long from, long to) {
        double sum = 0;
        for (JSONObject trip : st.trips.values()) {
            long t = trip.optLong("startTime");
            if (t >= from && t < to) {
                sum += trip.optDouble("distanceMeters", 0);
            }
        }
        return sum;
    }

    //endregion

    //region Identity

    public void GetMyIdentity(QueryHandler<String> h) {
        List(h, () -> new JSONArray().put(MyIdentity()));
    }

    /** The user's identity as others see it: no personal info, with the organization data. */
    private JSONObject MyIdentity() throws JSONException {
        JSONObject out = new JSONObject()
                .put("id", st.Id())
                .put("privateKeys", st.me.getJSONArray("privateKeys"))
                .put("phones", st.me.getJSONArray("phones"))
                .put("addresses", st.me.getJSONArray("addresses"))
                .put("files", st.me.getJSONArray("files"));
        JSONArray profiles = new JSONArray();
        JSONArray fields = new JSONArray();
        for (JSONObject org : MyOrgs()) {
            int orgId = org.getInt("id");
            JSONObject profile = st.profiles.get(orgId);
            profiles.put(new JSONObject().put("org", OrgRef(orgId))
                    .put("jobTitle", profile == null ? "" : profile.optString("jobTitle"))
                    .put("externalId", st.user));
            for (JSONObject config : Objects(org.optJSONArray("orgFieldConfigs"))) {
                JSONObject c = new JSONObject(config.toString()).put("org", OrgRef(orgId));
                JSONObject value = new JSONObject();
                Object v = st.fieldValues.get(config.getInt("id"));
                if (v != null) {
                    value.put("data", v);
                }
                fields.put(new JSONObject().put("identityOrgFieldConfig", c).put("value", value));
            }
        }
        return out.put("orgProfiles", profiles).put("orgFields", fields);
    }

    /**
     * The personal info of each requested identity (the request maps ids to private keys) that
     * one of the given keys opens.
     */
    public void GetPersonalInfo(final String requestJson, QueryHandler<String> h) {
        List(h, () -> {
            JSONObject req = new JSONObject(requestJson);
            JSONArray out = new JSONArray();
            for (Iterator<String> it = req.keys(); it.hasNext(); ) {
                String key = it.next();
                JSONObject person = Person(Integer.parseInt(key));
                if (person == null) {
                    continue;
                }
                JSONArray asked = req.getJSONArray(key);
                JSONArray keys = person.optJSONArray("privateKeys");
                boolean open = false;
                for (int i = 0; keys != null && i < keys.length() && !open; i++) {
                    for (int j = 0; j < asked.length() && !open; j++) {
                        open = keys.getString(i).equals(asked.getString(j));
                    }
                }
                if (open) {
                    out.put(new JSONObject().put("id", person.getInt("id"))
                            .put("firstName", person.optString("firstName"))
                            .put("lastName", person.optString("lastName"))
                            .put("title", person.optString("title"))
                            .put("username", person.optString("username")));
                }
            }
            return out;
        });
    }

    /** A person of the seed or a user, by identity id; null when unknown. */
    private static JSONObject Person(int id) {
        for (Store s : stores.values()) {
            if (s.Id() == id) {
                return s.me;
            }
        }
        for (JSONObject p : Objects(seed.optJSONArray("identities"))) {
            if (p.optInt("id") == id) {
                return p;
            }
        }
        return null;
    }

    /** A reference to an identity, with the keys that open its personal info. */
    private static JSONObject Ref(int id) throws JSONException {
        JSONObject ref = new JSONObject().put("id", id);
        JSONObject person = Person(id);
        if (person != null) {
            ref.put("privateKeys", person.optJSONArray("privateKeys"));
        }
        return ref;
    }

    /** Sets the fields the request holds. */
    public void UpdateMyIdentity(final String infoJson, CompletionListener l) {
        Do(l, () -> {
            JSONObject info = new JSONObject(infoJson);
            for (Iterator<String> it = info.keys(); it.hasNext(); ) {
                String key = it.next();
                st.me.put(key, info.get(key));
            }
        });
    }

    /** Adds the phone, or replaces the one with its number; a primary phone makes the others not. */
    public void SetMyIdentityPhone(final String phoneJson, CompletionListener l) {
        Do(l, () -> {
            JSONObject phone = new JSONObject(phoneJson);
            if (phone.optString("phone").isEmpty()) {
                throw new Refused(BAD_REQUEST, "No phone number");
            }
            JSONArray phones = st.me.getJSONArray("phones");
            JSONArray next = new JSONArray();
            for (JSONObject p : Objects(phones)) {
                if (!p.optString("phone").equals(phone.optString("phone"))) {
                    if (phone.optBoolean("isPrimary")) {
                        p.put("isPrimary", false);
                    }
                    next.put(p);
                }
            }
            st.me.put("phones", next.put(phone));
        });
    }

    public void DeleteMyIdentityPhone(final String number, CompletionListener l) {
        Do(l, () -> Remove(st.me.getJSONArray("phones"), "phone", number, "No phone " + number));
    }

    /** Adds an address (to one of the user's organizations, when it names one); its id. */
    public void CreateMyIdentityAddress(final String addressJson, QueryHandler<Integer> h) {
        Answer(h, () -> {
            JSONObject address = new JSONObject(addressJson);
            int orgId = address.optJSONObject("org") == null ? 0 : address.getJSONObject("org").optInt("id");
            if (orgId != 0) {
                address.put("org", OrgRef(Member(orgId)));
            } else {
                address.remove("org");
            }
            int id = NextId();
            st.me.getJSONArray("addresses").put(address.put("id", id));
            return id;
        });
    }

    /** Replaces the fields of an address; its id and organization stay. */
    public void UpdateMyIdentityAddress(final int addressId, final String addressJson, CompletionListener l) {
        Do(l, () -> {
            JSONObject address = Find(st.me.getJSONArray("addresses"), "id", addressId, "No address " + addressId);
            JSONObject fields = new JSONObject(addressJson);
            for (Iterator<String> it = fields.keys(); it.hasNext(); ) {
                String key = it.next();
                if (!key.equals("id") && !key.equals("org")) {
                    address.put(key, fields.get(key));
                }
            }
        });
    }

    public void DeleteMyIdentityAddress(final int addressId, CompletionListener l) {
        Do(l, () -> Remove(st.me.getJSONArray("addresses"), "id", addressId, "No address " + addressId));
    }

    public void PutMyJobTitle(final int orgId, final String title, CompletionListener l) {
        Do(l, () -> {
            Member(orgId);
            JSONObject profile = st.profiles.get(orgId);
            if (profile == null) {
                st.profiles.put(orgId, profile = new JSONObject());
            }
            profile.put("jobTitle", title);
        });
    }

    /**
     * The value of a custom field of one of the user's organizations; it must be of the field's
     * type, and for a list field one of its values.
     */
    public void SetMyIdentityOrgField(final int fieldId, final Object value, CompletionListener l) {
        Do(l, () -> {
            JSONObject config = null;
            for (JSONObject org : MyOrgs()) {
                for (JSONObject c : Objects(org.optJSONArray("orgFieldConfigs"))) {
                    if (c.getInt("id") == fieldId) {
                        config = c;
                    }
                }
            }
            if (config == null) {
                throw new Refused(NOT_FOUND, "No field " + fieldId);
            }
            String type = config.getString("customFieldTypeId");
            CheckType(type, value);
            if (type.equals("Enum")) {
                JSONArray values = config.getJSONObject("configuration").optJSONArray("values");
                boolean listed = false;
                for (int i = 0; values != null && i < values.length(); i++) {
                    listed |= values.getString(i).equals(value);
                }
                if (!listed) {
                    throw new Refused(BAD_REQUEST, value + " is not a value of field " + fieldId);
                }
            }
            st.fieldValues.put(fieldId, value);
        });
    }

    /** Values of Boolean, Date (epoch ms), Number and Text or Enum fields and tasks. */
    private static void CheckType(String type, Object value) {
        boolean ok;
        switch (type) {
            case "Boolean": ok = value instanceof Boolean; break;
            case "Date": ok = value instanceof Long; break;
            case "Number": ok = value instanceof Double; break;
            case "Text":
            case "Enum": ok = value instanceof String; break;
            default: ok = false;
        }
        if (!ok) {
            throw new Refused(BAD_REQUEST, value + " is no " + type + " value");
        }
    }

    /** Attaches a local file to a job of the user or to the user's identity; the attachment. */
    public void SetAttachment(final boolean toJob, final String path, final String contentType, final String title,
                              final int objectId, QueryHandler<String> h) {
        List(h, () -> {
            File file = new File(path);
            if (!file.isFile()) {
                throw new Refused(BAD_REQUEST, "No file " + path);
            }
            JSONObject attachment = new JSONObject().put("id", NextId()).put("title", title)
                    .put("contentType", contentType).put("url", file.toURI().toString())
                    .put("createdAt", System.currentTimeMillis());
            JSONObject wrapped = new JSONObject().put("file", attachment);
            if (toJob) {
                JSONObject job = MyJob(objectId);
                job.getJSONArray("files").put(wrapped);
                AddLog(job, "addedFile", null, new JSONObject().put("title", title));
            } else {
                FilesOf(objectId).put(wrapped);
            }
            return new JSONArray().put(attachment);
        });
    }

    public void DeleteAttachment(final boolean fromJob, final int attachmentId, final int objectId, CompletionListener l) {
        Do(l, () -> {
            JSONArray files = fromJob ? MyJob(objectId).getJSONArray("files") : FilesOf(objectId);
            for (int i = 0; i < files.length(); i++) {
                if (files.getJSONObject(i).getJSONObject("file").getInt("id") == attachmentId) {
                    files.remove(i);
                    return;
                }
            }
            throw new Refused(NOT_FOUND, "No attachment " + attachmentId);
        });
    }

    /**
     * The files of an identity that the user may attach to: the user's own, or one that the jobs
     * of the user's organizations name, a person of the seed or a vehicle identity; every member
     * of the organization sees them.
     */
    private JSONArray FilesOf(int identityId) throws JSONException {
        if (identityId == st.Id()) {
            return st.me.getJSONArray("files");
        }
        for (JSONObject person : Objects(seed.optJSONArray("identities"))) {
            if (person.optInt("id") == identityId && IsMember(person.optInt("orgId"))) {
                if (!person.has("files")) {
                    person.put("files", new JSONArray());
                }
                return person.getJSONArray("files");
            }
        }
        for (JSONObject vehicle : vehicleIdentities) {
            if (vehicle.getInt("id") == identityId && IsMember(vehicle.getJSONObject("org").getInt("id"))) {
                return vehicle.getJSONArray("files");
            }
        }
        throw new Refused(NOT_FOUND, "No identity " + identityId);
    }

    //endregion

    //region Organizations and groups

    private static JSONObject SeedOrg(int orgId) {
        for (JSONObject org : Objects(seed.optJSONArray("orgs"))) {
            if (org.optInt("id") == orgId) {
                return org;
            }
        }
        return null;
    }

    private static JSONObject OrgRef(int orgId) throws JSONException {
        JSONObject org = SeedOrg(orgId);
        return new JSONObject().put("id", orgId).put("name", org == null ? "" : org.optString("name"));
    }

    /** The organizations of the groups the user is in. */
    private List<JSONObject> MyOrgs() {
        ArrayList<JSONObject> orgs = new ArrayList<>();
        for (JSONObject org : Objects(seed.optJSONArray("orgs"))) {
            for (JSONObject group : Objects(seed.optJSONArray("groups"))) {
                if (group.optInt("orgId") == org.optInt("id") && st.groups.contains(group.optInt("id"))) {
                    orgs.add(org);
                    break;
                }
            }
        }
        return orgs;
    }

    /** `orgId` when the user is a member of it, else refused. */
    private int Member(int orgId) {
        for (JSONObject org : MyOrgs()) {
            if (org.optInt("id") == orgId) {
                return orgId;
            }
        }
        throw new Refused(FORBIDDEN, "Not a member of organization " + orgId);
    }

    private List<JSONObject> MyGroups() {
        ArrayList<JSONObject> groups = new ArrayList<>();
        for (JSONObject group : Objects(seed.optJSONArray("groups"))) {
            if (st.groups.contains(group.optInt("id"))) {
                groups.add(group);
            }
        }
        return groups;
    }

    public void QueryOrgs(QueryHandler<String> h) {
        List(h, () -> {
            JSONArray out = new JSONArray();
            for (JSONObject org : MyOrgs()) {
                out.put(new JSONObject().put("id", org.getInt("id")).put("name", org.getString("name"))
                        .put("contactName", org.optString("contactName"))
                        .put("contactPhone", org.optString("contactPhone"))
                        .put("contactEmail", org.optString("contactEmail")));
            }
            return out;
        });
    }

    public void QueryGroups(QueryHandler<String> h) {
        List(h, () -> {
            JSONArray out = new JSONArray();
            for (JSONObject group : MyGroups()) {
                out.put(GroupOut(group));
            }
            return out;
        });
    }

    private static JSONObject GroupOut(JSONObject group) throws JSONException {
        return new JSONObject().put("id", group.getInt("id")).put("name", group.getString("name"))
                .put("org", OrgRef(group.getInt("orgId")));
    }

    /** Joins the group whose join code this is (in any letter case). */
    public void JoinGroup(final String code, CompletionListener l) {
        Do(l, () -> {
            for (JSONObject group : Objects(seed.optJSONArray("groups"))) {
                if (code != null && group.optString("joinCode").equalsIgnoreCase(code.trim())) {
                    st.groups.add(group.getInt("id"));
                    return;
                }
            }
            throw new Refused(NOT_FOUND, "No group with code " + code);
        });
    }

    /** Leaves all groups of the organization; its schedule and override go with them. */
    public void LeaveOrg(final int orgId, CompletionListener l) {
        Do(l, () -> {
            Member(orgId);
            for (JSONObject group : Objects(seed.optJSONArray("groups"))) {
                if (group.optInt("orgId") == orgId) {
                    st.groups.remove(group.getInt("id"));
                }
            }
            st.schedules.remove(orgId);
            st.overrides.remove(orgId);
        });
    }

    //endregion

    //region Schedules

    /**
     * The user's schedule for each of the user's organizations: the one the user set, else the
     * work hours the organization's office set for its drivers (from the seed).
     */
    public void GetSchedules(QueryHandler<String> h) {
        List(h, () -> {
            JSONArray out = new JSONArray();
            for (JSONObject org : MyOrgs()) {
                JSONObject schedule = st.schedules.get(org.getInt("id"));
                if (schedule == null) {
                    schedule = OrgSchedule(org, "schedule-" + st.Id() + "-");
                }
                if (schedule != null) {
                    out.put(schedule);
                }
            }
            return out;
        });
    }

    /** The schedule each of the user's organizations suggests (from the seed). */
    public void GetExpectedSchedules(QueryHandler<String> h) {
        List(h, () -> {
            JSONArray out = new JSONArray();
            for (JSONObject org : MyOrgs()) {
                JSONObject schedule = OrgSchedule(org, "schedule-");
                if (schedule != null) {
                    out.put(schedule);
                }
            }
            return out;
        });
    }

    /** The organization's work hours of the seed as a schedule whose id derives from idPrefix; null without any. */
    private static JSONObject OrgSchedule(JSONObject org, String idPrefix) throws Exception {
        JSONObject s = org.optJSONObject("schedule");
        if (s == null) {
            return null;
        }
        JSONArray entries = new JSONArray();
        JSONArray days = s.getJSONArray("days");
        for (int i = 0; i < days.length(); i++) {
            entries.put(new JSONObject().put("dayOfWeekId", days.getString(i)).put("start", s.getString("start"))
                    .put("end", s.getString("end")).put("isActive", true));
        }
        return new JSONObject()
                .put("id", UUID.nameUUIDFromBytes((idPrefix + org.getInt("id")).getBytes("UTF-8")).toString())
                .put("orgId", org.getInt("id")).put("label", s.getString("label")).put("isActive", true)
                .put("time", 0).put("timeZone", s.getString("timeZone")).put("scheduleEntries", entries);
    }

    /** The user's schedule for one of the user's organizations, replacing the one before. */
    public void SetSchedule(final String scheduleJson, CompletionListener l) {
        Do(l, () -> {
            JSONObject schedule = new JSONObject(scheduleJson);
            st.schedules.put(Member(schedule.optInt("orgId")), schedule);
        });
    }

    public void GetScheduleOverrides(QueryHandler<String> h) {
        List(h, () -> new JSONArray(st.overrides.values()));
    }

    /** Overrides the organization's schedule with a duty state from now on. */
    public void OverrideSchedule(final int orgId, final String state, CompletionListener l) {
        Do(l, () -> st.overrides.put(Member(orgId), new JSONObject()
                .put("id", UUID.randomUUID().toString())
                .put("orgs", new JSONArray().put(new JSONObject().put("orgId", orgId)))
                .put("time", System.currentTimeMillis())
                .put("eventTypeId", state)));
    }

    public void ClearScheduleOverride(final int orgId, CompletionListener l) {
        Do(l, () -> st.overrides.remove(Member(orgId)));
    }

    //endregion

    //region Vehicles

    public void GetRegions(QueryHandler<String> h) {
        List(h, () -> seed.getJSONArray("regions"));
    }

    /** The makes named in the language, or in English when the seed has none in it. */
    public void GetVehicleMakes(final String language, QueryHandler<String> h) {
        List(h, () -> {
            JSONObject makes = seed.getJSONObject("vehicleMakes");
            String lang = makes.has(language) ? language : "en";
            JSONArray names = makes.getJSONArray(lang);
            JSONArray out = new JSONArray();
            for (int i = 0; i < names.length(); i++) {
                out.put(new JSONObject().put("make", names.getString(i)).put("language", lang));
            }
            return out;
        });
    }

    public void QueryVehicleClasses(QueryHandler<String> h) {
        List(h, () -> seed.getJSONArray("vehicleClasses"));
    }

    /**
     * The user's vehicles. The fleet's service gives every driver a vehicle: a user without any
     * gets one first, current, of the catalogue's first class.
     */
    public void QueryVehicles(QueryHandler<String> h) {
        List(h, () -> {
            if (st.vehicles.isEmpty()) {
                String id = UUID.randomUUID().toString();
                st.vehicles.put(id, new JSONObject().put("id", id).put("label", "")
                        .put("vehicleClassId", seed.getJSONArray("vehicleClasses").getJSONObject(0).getString("id"))
                        .put("isActive", true).put("isDefault", true));
                st.currentVehicle = id;
            }
            return new JSONArray(st.vehicles.values());
        });
    }

    public void AddVehicle(final String vehicleJson, CompletionListener l) {
        Do(l, () -> PutVehicle(vehicleJson));
    }

    private JSONObject PutVehicle(String vehicleJson) throws JSONException {
        JSONObject vehicle = new JSONObject(vehicleJson);
        String id = vehicle.optString("id");
        if (id.isEmpty()) {
            throw new Refused(BAD_REQUEST, "Vehicle without id");
        }
        st.vehicles.put(id, vehicle);
        return vehicle;
    }

    /** Makes the vehicle the current (default) one; new trips record it. */
    public void SetCurrVehicle(final String vehicleJson, CompletionListener l) {
        Do(l, () -> {
            JSONObject current = PutVehicle(vehicleJson);
            for (JSONObject v : st.vehicles.values()) {
                v.put("isDefault", v == current);
            }
            st.currentVehicle = current.getString("id");
        });
    }

    public void PostVehicleType(final String typeJson, CompletionListener l) {
        Do(l, () -> st.vehicleType = new JSONObject(typeJson));
    }

    /**
     * Registers a vehicle of one of the user's organizations by its VIN (11 to 17 letters and
     * digits); the model year comes from a 17-character VIN. A VIN already registered in the
     * organization gives the vehicle registered then.
     */
    public void RegisterVehicleIdentity(final String vin, final int orgId, final String label, final String externalId,
                                        QueryHandler<String> h) {
        List(h, () -> {
            Member(orgId);
            String v = vin == null ? "" : vin.trim().toUpperCase(Locale.US);
            if (!v.matches("[A-Z0-9]{11,17}")) {
                throw new Refused(BAD_REQUEST, "Bad VIN " + vin);
            }
            for (JSONObject identity : vehicleIdentities) {
                if (identity.getString("vin").equals(v) && identity.getJSONObject("org").getInt("id") == orgId) {
                    return new JSONArray().put(identity);
                }
            }
            JSONObject identity = new JSONObject().put("id", NextId()).put("vin", v).put("label", label)
                    .put("externalId", externalId).put("year", ModelYear(v)).put("org", OrgRef(orgId))
                    .put("files", new JSONArray()).put("privateKeys", new JSONArray().put("pk-" + UUID.randomUUID()));
            vehicleIdentities.add(identity);
            return new JSONArray().put(identity);
        });
    }

    /** The model year coded by the 10th character of a 17-character VIN, at most next year; 0 if none. */
    static int ModelYear(String vin) {
        int i = vin.length() == 17 ? "ABCDEFGHJKLMNPRSTVWXY123456789".indexOf(vin.charAt(9)) : -1;
        if (i < 0) {
            return 0;
        }
        int year = 1980 + i;
        int latest = Calendar.getInstance().get(Calendar.YEAR) + 1;
        while (year + 30 <= latest) {
            year += 30;
        }
        return year;
    }

    /** The vehicles of those of the organizations the user is in whose VIN contains the text. */
    public void SearchVehicleIdentity(final String vin, final String orgIdsJson, int page, int pageSize,
                                      PaginatedQueryHandler<String> h) {
        Page(h, page, pageSize, () -> {
            Set<Integer> orgIds = Ints(new JSONArray(orgIdsJson));
            String text = vin == null ? "" : vin.trim().toUpperCase(Locale.US);
            JSONArray out = new JSONArray();
            for (JSONObject identity : vehicleIdentities) {
                int orgId = identity.getJSONObject("org").getInt("id");
                if (orgIds.contains(orgId) && IsMember(orgId) && identity.getString("vin").contains(text)) {
                    out.put(identity);
                }
            }
            return out;
        });
    }

    private boolean IsMember(int orgId) {
        try {
            Member(orgId);
            return true;
        } catch (Refused r) {
            return false;
        }
    }

    //endregion

    //region Jobs

    private JSONObject MyJob(int jobId) {
        JSONObject job = st.jobs.get(jobId);
        if (job == null) {
            throw new Refused(NOT_FOUND, "No job " + jobId);
        }
        return job;
    }

    private JSONObject Template(int templateId) {
        for (JSONObject t : Objects(seed.optJSONArray("jobTemplates"))) {
            if (t.optInt("id") == templateId) {
                return t;
            }
        }
        throw new Refused(NOT_FOUND, "No job template " + templateId);
    }

    /** The job templates of the organizations (of the user's when the list is empty). */
    public void GetJobTemplates(final String orgIdsJson, int page, int pageSize, PaginatedQueryHandler<String> h) {
        Page(h, page, pageSize, () -> {
            Set<Integer> orgIds = Ints(new JSONArray(orgIdsJson));
            JSONArray out = new JSONArray();
            for (JSONObject t : Objects(seed.optJSONArray("jobTemplates"))) {
                int orgId = t.getInt("orgId");
                if ((orgIds.isEmpty() || orgIds.contains(orgId)) && IsMember(orgId)) {
                    JSONObject template = new JSONObject(t.toString()).put("org", OrgRef(orgId));
                    if (t.has("assigneeId")) {
                        template.put("assigneeIdentity", Ref(t.getInt("assigneeId")));
                    }
                    out.put(template);
                }
            }
            return out;
        });
    }

    /**
     * Creates a job from a template of one of the user's organizations, assigned to `identityId`,
     * created by the user and dispatched by the organization's dispatcher; its tasks are the
     * template's, without values. Its id.
     */
    public void CreateJob(final int identityId, final int templateId, final long dueMs, QueryHandler<Integer> h) {
        Answer(h, () -> NewJob(identityId, templateId, dueMs));
    }

    /** CreateJob's work, under the engine's lock. */
    private int NewJob(int identityId, int templateId, long dueMs) throws JSONException {
        JSONObject t = Template(templateId);
        int orgId = Member(t.getInt("orgId"));
        long now = System.currentTimeMillis();
        int id = NextId();
        JSONObject job = new JSONObject()
                .put("id", id).put("jobTemplateId", templateId)
                .put("title", t.optString("title")).put("description", t.optString("description"))
                .put("jobTypeId", t.optString("jobTypeId", "job"))
                .put("jobPriorityId", t.optString("jobPriorityId", "Medium"))
                .put("jobProgressId", "Backlog")
                .put("org", OrgRef(orgId))
                .put("createdAt", now).put("updatedAt", now)
                .put("timeEstimateMinutes", t.optInt("timeEstimateMinutes"))
                .put("hasTimeEstimate", t.optInt("timeEstimateMinutes") > 0)
                .put("isSchedulable", t.optBoolean("isSchedulable"))
                .put("creatorIdentity", Ref(st.Id()))
                .put("jobAssignees", new JSONArray().put(new JSONObject().put("identity", Ref(identityId))))
                .put("files", new JSONArray()).put("jobLinks", new JSONArray())
                .put("tags", new JSONArray()).put("addresses", new JSONArray());
        if (dueMs > 0) {
            job.put("dueDate", dueMs);
        }
        // What else the office set on the template (colours, flags, addresses) goes to the job
        // as it is; its customer by reference.
        for (Iterator<String> keys = t.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!Arrays.asList("id", "orgId", "tasks", "assigneeId", "customerId", "triggerEventTypes").contains(key)) {
                job.put(key, t.get(key));
            }
        }
        if (t.has("customerId")) {
            job.put("customerIdentity", Ref(t.getInt("customerId"))).put("hasCustomer", true);
        }
        for (JSONObject p : Objects(seed.optJSONArray("identities"))) {
            if (p.optInt("orgId") == orgId && p.optBoolean("dispatcher")) {
                job.put("dispatcherIdentity", Ref(p.getInt("id")));
            }
        }
        HashMap<Integer, Integer> taskIds = new HashMap<>();
        JSONArray tasks = new JSONArray();
        for (JSONObject tt : Objects(t.optJSONArray("tasks"))) {
            JSONObject task = new JSONObject(tt.toString());
            taskIds.put(tt.getInt("id"), NextId());
            task.put("id", taskIds.get(tt.getInt("id"))).put("jobTemplateTaskId", tt.getInt("id"))
                    .put("value", new JSONObject());
            tasks.put(task);
        }
        for (JSONObject task : Objects(tasks)) {
            JSONObject nestedIn = task.optJSONObject("nestedIn");
            if (nestedIn != null && taskIds.containsKey(nestedIn.optInt("id"))) {
                nestedIn.put("id", taskIds.get(nestedIn.optInt("id")));
            }
        }
        job.put("tasks", tasks);
        st.jobs.put(id, job);
        AddLog(job, "created", null, null);
        return id;
    }

    /**
     * The jobs that the office's rules raise from a stopped trip's telematics events: a template
     * of one of the user's organizations that lists an event's type in "triggerEventTypes" gives
     * the user a job, triggered by the trip's first event of those types.
     */
    private void RaiseJobs(JSONObject trip) throws JSONException {
        for (JSONObject t : Objects(seed.optJSONArray("jobTemplates"))) {
            Set<String> types = Strings(t.optJSONArray("triggerEventTypes"));
            if (types.isEmpty() || !IsMember(t.optInt("orgId"))) {
                continue;
            }
            for (JSONObject e : Objects(trip.optJSONArray("events"))) {
                if (types.contains(e.optString("type"))) {
                    MyJob(NewJob(st.Id(), t.getInt("id"), 0))
                            .put("jobTriggerEvent", new JSONObject(e.toString()).put("__typename", "TelematicsEvent"));
                    break;
                }
            }
        }
    }

    /**
     * The user's jobs, newest first: those with the filter's ids, or those matching its query,
     * hierarchy, update kind, templates, progresses and priorities.
     */
    public void GetJobs(final String filterJson, int page, int pageSize, PaginatedQueryHandler<String> h) {
        Page(h, page, pageSize, () -> {
            JSONObject f = new JSONObject(filterJson);
            ArrayList<JSONObject> found = new ArrayList<>();
            JSONArray ids = f.optJSONArray("ids");
            if (ids != null) {
                for (int i = 0; i < ids.length(); i++) {
                    JSONObject job = st.jobs.get(ids.getInt(i));
                    if (job != null) {
                        found.add(job);
                    }
                }
            } else {
                String query = f.optString("query").trim().toLowerCase(Locale.ROOT);
                Set<Integer> templates = Ints(f.optJSONArray("jobTemplateIds"));
                Set<String> progresses = Strings(f.optJSONArray("jobProgressIds"));
                Set<String> priorities = Strings(f.optJSONArray("jobPriorityIds"));
                for (JSONObject job : st.jobs.values()) {
                    Job j = new Job(job);
                    if (!query.isEmpty() && !(j.Title() + "\n" + j.Description()).toLowerCase(Locale.ROOT).contains(query)) continue;
                    if (f.has("isSub") && f.getBoolean("isSub") != IsLinked(job, false)) continue;
                    if (f.has("isParent") && f.getBoolean("isParent") != IsLinked(job, true)) continue;
                    if (f.has("isSystemAutoUpdate") && f.getBoolean("isSystemAutoUpdate") != j.IsSystemAutoUpdate()) continue;
                    if (!templates.isEmpty() && !templates.contains(j.JobTemplateId())) continue;
                    if (!progresses.isEmpty() && !progresses.contains(Job.ProgressId(j.Progress()))) continue;
                    if (!priorities.isEmpty() && !priorities.contains(Job.PriorityId(j.Priority()))) continue;
                    found.add(job);
                }
                Collections.sort(found, (a, b) -> Long.compare(b.optLong("createdAt"), a.optLong("createdAt")) != 0
                        ? Long.compare(b.optLong("createdAt"), a.optLong("createdAt"))
                        : Integer.compare(b.optInt("id"), a.optInt("id")));
            }
            JSONArray out = new JSONArray();
            for (JSONObject job : found) {
                out.put(WithFiles(job));
            }
            return out;
        });
    }

    /** The job with the files that its people and its vehicle have now. */
    private static JSONObject WithFiles(JSONObject job) throws JSONException {
        JSONObject copy = new JSONObject(job.toString());
        for (String key : new String[]{"creatorIdentity", "customerIdentity", "dispatcherIdentity"}) {
            JSONObject ref = copy.optJSONObject(key);
            JSONObject person = ref == null ? null : Person(ref.optInt("id"));
            if (person != null && person.has("files")) {
                ref.put("files", person.getJSONArray("files"));
            }
        }
        JSONObject entity = copy.optJSONObject("entityIdentity");
        for (JSONObject vehicle : vehicleIdentities) {
            if (entity != null && vehicle.getInt("id") == entity.optInt("id")) {
                entity.put("files", vehicle.getJSONArray("files"));
            }
        }
        return copy;
    }

    /** Whether the job is the parent (subject) or a sub job (object) of a "ParentOf" link. */
    private static boolean IsLinked(JSONObject job, boolean asParent) {
        for (JSONObject link : Objects(job.optJSONArray("jobLinks"))) {
            JSONObject side = link.optJSONObject(asParent ? "subjectJob" : "objectJob");
            if ("ParentOf".equals(link.optString("jobLinkTypeId")) && side != null && side.optInt("id") == job.optInt("id")) {
                return true;
            }
        }
        return false;
    }

    public void GetJobsUndoneCount(final QueryHandlerCount h) {
        Later(() -> {
            int count = 0;
            synchronized (LOCK) {
                for (JSONObject job : st.jobs.values()) {
                    if (new Job(job).Progress() != Job.Progress.done) {
                        count++;
                    }
                }
            }
            h.Result(count);
        });
    }

    /** The history of the user's jobs in the organizations, newest first, of the listed jobs (any if none). */
    public void GetJobLogs(final String orgIdsJson, final String jobIdsJson, int page, int pageSize,
                           PaginatedQueryHandler<String> h) {
        Page(h, page, pageSize, () -> {
            Set<Integer> orgIds = Ints(new JSONArray(orgIdsJson));
            Set<Integer> jobIds = Ints(new JSONArray(jobIdsJson));
            JSONArray out = new JSONArray();
            for (int i = st.logs.size() - 1; i >= 0; i--) {
                JSONObject log = st.logs.get(i);
                int orgId = log.getJSONObject("org").getInt("id");
                int jobId = log.getJSONObject("job").getInt("id");
                if ((orgIds.isEmpty() || orgIds.contains(orgId)) && (jobIds.isEmpty() || jobIds.contains(jobId))) {
                    out.put(log);
                }
            }
            return out;
        });
    }

    /** Adds an entry to the job's history, by the user, now. */
    private void AddLog(JSONObject job, String action, JSONObject before, JSONObject after) throws JSONException {
        long now = System.currentTimeMillis();
        JSONObject log = new JSONObject().put("id", NextId()).put("actionType", action)
                .put("job", Summary(job)).put("org", job.getJSONObject("org"))
                .put("createdAt", now).put("time", now).put("updatedAt", now)
                .put("signedInIdentity", Ref(st.Id()))
                .put("transactionUUID", UUID.randomUUID().toString());
        if (before != null) {
            log.put("valueBefore", before);
        }
        if (after != null) {
            log.put("valueAfter", after);
        }
        st.logs.add(log);
        job.put("updatedAt", now);
    }

    /** The job without its tasks and links, as logs and links name it. */
    private static JSONObject Summary(JSONObject job) throws JSONException {
        JSONObject s = new JSONObject(job.toString());
        s.remove("tasks");
        s.remove("jobLinks");
        s.remove("files");
        return s;
    }

    /** Deletes a job of the user, and the links of other jobs to it. */
    public void DeleteJob(final int jobId, CompletionListener l) {
        Do(l, () -> {
            MyJob(jobId);
            st.jobs.remove(jobId);
            st.jobComments.remove(jobId);
            for (JSONObject job : st.jobs.values()) {
                JSONArray links = job.getJSONArray("jobLinks");
                for (int i = links.length() - 1; i >= 0; i--) {
                    JSONObject link = links.getJSONObject(i);
                    if (link.getJSONObject("subjectJob").getInt("id") == jobId
                            || link.getJSONObject("objectJob").getInt("id") == jobId) {
                        links.remove(i);
                    }
                }
            }
        });
    }

    /** Links the subject job to the object job (both get the link), replacing a link of the same kind. */
    public void SetJobLink(final int objectJobId, final int subjectJobId, final String linkTypeId, final double order,
                           CompletionListener l) {
        Do(l, () -> {
            if (new JobLink(new JSONObject().put("jobLinkTypeId", linkTypeId)).LinkType() == JobLink.LinkType.unknown) {
                throw new Refused(BAD_REQUEST, "Unknown link type " + linkTypeId);
            }
            JSONObject subject = MyJob(subjectJobId);
            JSONObject object = MyJob(objectJobId);
            JSONObject link = new JSONObject().put("jobLinkTypeId", linkTypeId).put("order", order)
                    .put("subjectJob", Summary(subject)).put("objectJob", Summary(object));
            for (JSONObject job : new JSONObject[]{subject, object}) {
                JSONArray links = job.getJSONArray("jobLinks");
                for (int i = links.length() - 1; i >= 0; i--) {
                    JSONObject old = links.getJSONObject(i);
                    if (old.optString("jobLinkTypeId").equals(linkTypeId)
                            && old.getJSONObject("subjectJob").getInt("id") == subjectJobId
                            && old.getJSONObject("objectJob").getInt("id") == objectJobId) {
                        links.remove(i);
                    }
                }
                links.put(link);
            }
        });
    }

    public void UpdateJobProgress(final int jobId, final String progressId, CompletionListener l) {
        Do(l, () -> {
            JSONObject job = MyJob(jobId);
            JSONObject before = new JSONObject().put("jobProgressId", job.optString("jobProgressId"));
            job.put("jobProgressId", progressId);
            AddLog(job, "changedProgress", before, new JSONObject().put("jobProgressId", progressId));
        });
    }

    /** How the job ended; the history has no entry for it. */
    public void UpdateJobState(final int jobId, final String stateId, CompletionListener l) {
        Do(l, () -> MyJob(jobId).put("jobStateId", stateId).put("updatedAt", System.currentTimeMillis()));
    }

    /** The first time a job is seen goes into its history. */
    public void UpdateJobIsView(final int jobId, final boolean viewed, CompletionListener l) {
        Do(l, () -> {
            JSONObject job = MyJob(jobId);
            boolean was = job.optBoolean("isViewed");
            job.put("isViewed", viewed);
            if (viewed && !was) {
                AddLog(job, "viewed", null, null);
            }
        });
    }

    /** One of the job's times: dueDate, startTime, startTimeEstimate, endTime or endTimeEstimate. */
    public void UpdateJobTime(final int jobId, final String key, final long ms, CompletionListener l) {
        Do(l, () -> {
            JSONObject job = MyJob(jobId);
            boolean had = job.has(key);
            JSONObject before = new JSONObject().put(key, job.optLong(key));
            job.put(key, ms);
            String name = Character.toUpperCase(key.charAt(0)) + key.substring(1);
            AddLog(job, (had ? "changed" : "added") + name, before, new JSONObject().put(key, ms));
        });
    }

    /**
     * The value of a job's task, found by its template task id, else by its title; the value must
     * be of the task's type.
     */
    public void UpdateJobTask(final int jobId, final int templateTaskId, final String title, final Object value,
                              CompletionListener l) {
        Do(l, () -> {
            JSONObject job = MyJob(jobId);
            JSONObject task = null;
            for (JSONObject t : Objects(job.getJSONArray("tasks"))) {
                if (t.optInt("jobTemplateTaskId") == templateTaskId && templateTaskId != 0) {
                    task = t;
                    break;
                }
                if (task == null && title != null && title.equals(t.optString("title"))) {
                    task = t;
                }
            }
            if (task == null) {
                throw new Refused(NOT_FOUND, "No task " + templateTaskId + " " + title + " in job " + jobId);
            }
            CheckType(task.optString("jobTaskTypeId"), value);
            JSONObject before = new JSONObject(task.toString());
            boolean had = task.getJSONObject("value").has("data");
            task.put("value", new JSONObject().put("data", value));
            AddLog(job, had ? "changedTaskValue" : "addedTaskValue", before, new JSONObject(task.toString()));
        });
    }

    /** The vehicle identity (of one of the user's organizations) the job is done with. */
    public void UpdateJobVehicle(final int jobId, final int vehicleId, CompletionListener l) {
        Do(l, () -> {
            JSONObject job = MyJob(jobId);
            JSONObject vehicle = null;
            for (JSONObject identity : vehicleIdentities) {
                if (identity.getInt("id") == vehicleId && IsMember(identity.getJSONObject("org").getInt("id"))) {
                    vehicle = identity;
                }
            }
            if (vehicle == null) {
                throw new Refused(NOT_FOUND, "No vehicle " + vehicleId);
            }
            JSONObject old = job.optJSONObject("entityIdentity");
            job.put("entityIdentity", new JSONObject(vehicle.toString())).put("hasEntity", true);
            JSONObject after = new JSONObject().put("id", vehicleId).put("label", vehicle.optString("label"));
            AddLog(job, old == null ? "addedVehicle" : "changedVehicle",
                    old == null ? null : new JSONObject().put("id", old.optInt("id")).put("label", old.optString("label")),
                    after);
        });
    }

    //endregion

    //region Comments

    /**
     * The comments, oldest first, on a job of the user, or on a known identity (a person or a
     * vehicle) in one of the user's organizations; refused when either is unknown.
     */
    private List<JSONObject> Comments(boolean onJob, int objectId, int orgId) throws JSONException {
        if (onJob) {
            MyJob(objectId);
            if (!st.jobComments.containsKey(objectId)) {
                st.jobComments.put(objectId, new ArrayList<>());
            }
            return st.jobComments.get(objectId);
        }
        Member(orgId);
        boolean known = Person(objectId) != null;
        for (JSONObject identity : vehicleIdentities) {
            known |= identity.getInt("id") == objectId;
        }
        if (!known) {
            throw new Refused(NOT_FOUND, "No identity " + objectId);
        }
        String key = orgId + "/" + objectId;
        if (!identityComments.containsKey(key)) {
            identityComments.put(key, new ArrayList<>());
        }
        return identityComments.get(key);
    }

    /** The comments on a job or on an identity in the organization `orgId`, newest first. */
    public void GetComments(final boolean onJob, final int objectId, final int orgId, int page, int pageSize,
                            PaginatedQueryHandler<String> h) {
        Page(h, page, pageSize, () -> {
            List<JSONObject> comments = Comments(onJob, objectId, orgId);
            JSONArray out = new JSONArray();
            for (int i = comments.size() - 1; i >= 0; i--) {
                out.put(comments.get(i));
            }
            return out;
        });
    }

    /** A comment by the user, now; one on a job also goes into its history. */
    public void AddComment(final boolean onJob, final int objectId, final int orgId, final String text,
                           CompletionListener l) {
        Do(l, () -> {
            if (text == null || text.trim().isEmpty()) {
                throw new Refused(BAD_REQUEST, "No comment text");
            }
            List<JSONObject> comments = Comments(onJob, objectId, orgId);
            JSONObject comment = new JSONObject().put("id", NextId()).put("body", text)
                    .put("time", System.currentTimeMillis()).put("isResolved", false)
                    .put("creatorIdentityId", st.Id()).put("creatorIdentity", Ref(st.Id()));
            if (!onJob) {
                comment.put("subjectIdentityId", objectId).put("subjectIdentity", Ref(objectId));
            }
            comments.add(comment);
            if (onJob) {
                AddLog(MyJob(objectId), "addedComment", null, new JSONObject().put("body", text));
            }
        });
    }

    //endregion

    //region Alerts, scores, directions

    /** An alert of the user to the user's organizations, with the last known location. */
    public void SendAlert(final String type, final String message, CompletionListener l) {
        Do(l, () -> {
            List<JSONObject> orgs = MyOrgs();
            if (orgs.isEmpty()) {
                throw new Refused(FORBIDDEN, "No organization to alert");
            }
            JSONArray orgIds = new JSONArray();
            for (JSONObject org : orgs) {
                orgIds.put(org.getInt("id"));
            }
            JSONObject alert = new JSONObject().put("id", NextId()).put("type", type).put("message", message)
                    .put("time", System.currentTimeMillis()).put("orgIds", orgIds);
            if (!st.locations.isEmpty()) {
                Location last = st.locations.get(st.locations.size() - 1);
                alert.put("lat", last.lat).put("lng", last.lng);
            }
            st.alerts.add(alert);
        });
    }

    /** The figures of a trip's score (Analyze) that the user's weekly scores carry. */
    private static final String[] FIGURES = {"total", "cool", "alert", "acceleration", "deceleration", "cornering", "phoneHandling", "speeding"};

    /** Driving past this time in one trip counts towards the IVMS fatigue figure: four hours. */
    private static final long FATIGUE_MS = 4 * 3600000L;

    /**
     * The user's own score of each week in which the user drove analyzed trips, newest week first,
     * by its start (WeekStart): each figure of the trips' scores, weighted by the trips' distances;
     * with the time driven ("drivenMs") and the part of it past FATIGUE_MS in a trip ("tiredMs").
     * A week without such trips has no entry.
     */
    private static Map<Long, JSONObject> WeeklyScores(Store st) throws JSONException {
        Map<Long, JSONObject> weeks = new java.util.TreeMap<>(Collections.reverseOrder());
        for (JSONObject trip : st.trips.values()) {
            JSONObject score = trip.optJSONObject("score");
            double meters = trip.optDouble("distanceMeters", 0);
            if (score == null || meters <= 0) {
                continue;
            }
            long weekStart = WeekStart(trip.getLong("startTime"));
            JSONObject week = weeks.get(weekStart);
            if (week == null) {
                weeks.put(weekStart, week = new JSONObject().put("meters", 0.0).put("drivenMs", 0L).put("tiredMs", 0L));
            }
            double before = week.getDouble("meters");
            for (String figure : FIGURES) {
                week.put(figure, (week.optDouble(figure, 0) * before + score.getDouble(figure) * meters) / (before + meters));
            }
            long driven = trip.getLong("endTime") - trip.getLong("startTime");
            week.put("meters", before + meters).put("drivenMs", week.getLong("drivenMs") + driven)
                    .put("tiredMs", week.getLong("tiredMs") + Math.max(0, driven - FATIGUE_MS));
        }
        return weeks;
    }

    /**
     * The score report: the user's weekly scores (WeeklyScores), each with the distance of the
     * user's trips in its week and the week before's total, cool and alert scores where that week
     * has one; and the user's groups with the user's rank in each (Rank) in the newest of those
     * weeks (or this week), and their figures (from the seed).
     */
    public void GetDriveScoreReports(QueryHandler<String> h) {
        List(h, () -> {
            JSONObject scores = seed.getJSONObject("scores");
            Map<Long, JSONObject> weeks = WeeklyScores(st);
            JSONArray weekly = new JSONArray();
            for (Map.Entry<Long, JSONObject> week : weeks.entrySet()) {
                long weekStart = week.getKey();
                JSONObject score = new JSONObject().put("week", WeekLabel(weekStart)).put("tripCategoryId", "0")
                        .put("tripDistanceMetersWeeklySum", TripDistance(weekStart, weekStart + 7L * 86400000L));
                for (String figure : FIGURES) {
                    score.put(figure, week.getValue().getDouble(figure));
                }
                JSONObject last = weeks.get(WeekStart(weekStart - 86400000L));
                if (last != null) {
                    score.put("lastTotal", last.getDouble("total")).put("lastCool", last.getDouble("cool"))
                            .put("lastAlert", last.getDouble("alert"));
                }
                weekly.put(score);
            }
            long rankWeek = weeks.isEmpty() ? WeekStart(System.currentTimeMillis()) : weeks.keySet().iterator().next();
            JSONArray groups = new JSONArray();
            JSONArray ranks = new JSONArray();
            for (JSONObject group : MyGroups()) {
                groups.put(GroupOut(group));
                ranks.put(Rank(group.getInt("id"), rankWeek, false));
            }
            JSONObject report = new JSONObject().put("driveScores", weekly).put("groups", groups)
                    .put("ranks", ranks)
                    .put("stats", OfMyGroups(scores.optJSONArray("stats")));
            return new JSONArray().put(report);
        });
    }

    /**
     * The app's backend (its scoring service) fills an account's accuscore figures, 0 to 1000,
     * from the user's weekly scores (WeeklyScores) of this week and the week before: the total,
     * "distracted" from the alert score (speeding, phone use) and "aggressive" from the cool score
     * (harsh changes of speed and turns). A week without trips gives 0.
     */
    public static void Accuscore(BackendDispatcher.Account account) {
        synchronized (LOCK) {
            Store st = stores.get(account.username);
            try {
                Map<Long, JSONObject> weeks = st == null ? Collections.<Long, JSONObject>emptyMap() : WeeklyScores(st);
                long weekStart = WeekStart(System.currentTimeMillis());
                JSONObject current = weeks.get(weekStart), last = weeks.get(WeekStart(weekStart - 86400000L));
                account.currentTotal = PerMille(current, "total");
                account.currentDistracted = PerMille(current, "alert");
                account.currentAggressive = PerMille(current, "cool");
                account.lastWeekTotal = PerMille(last, "total");
                account.lastWeekDistracted = PerMille(last, "alert");
                account.lastWeekAggressive = PerMille(last, "cool");
            } catch (JSONException e) {
                Diag.e(TAG, "Accuscore not worked out", e);
            }
        }
    }

    private static int PerMille(JSONObject week, String figure) {
        return week == null ? 0 : (int) Math.round(week.optDouble(figure, 0) * 10);
    }

    /**
     * The user's rank in a group in a week: 1 plus the number of the group's drivers that the
     * engine holds whose figure that week is better (the drive total, higher first; or the IVMS
     * total, lower first; a driver without trips that week has none, the worst), and the number of
     * those drivers, the user among them.
     */
    private JSONObject Rank(int groupId, long weekStart, boolean ivms) throws JSONException {
        double mine = RankFigure(st, weekStart, ivms);
        int rank = 1;
        int drivers = 0;
        for (Store other : stores.values()) {
            if (other.groups.contains(groupId)) {
                drivers++;
                rank += RankFigure(other, weekStart, ivms) > mine ? 1 : 0;
            }
        }
        return new JSONObject().put("groupId", groupId).put("rank", rank).put("totalDrivers", drivers);
    }

    /** A driver's figure of a week to rank by, higher is better (Rank). */
    private static double RankFigure(Store st, long weekStart, boolean ivms) throws JSONException {
        JSONObject w = WeeklyScores(st).get(weekStart);
        return w == null ? -Double.MAX_VALUE : ivms ? -Ivms(w).getDouble("total") : w.getDouble("total");
    }

    private JSONArray OfMyGroups(JSONArray items) {
        JSONArray out = new JSONArray();
        for (JSONObject item : Objects(items)) {
            if (st.groups.contains(item.optInt("groupId"))) {
                out.put(item);
            }
        }
        return out;
    }

    /**
     * The user's weekly IVMS scores (in-vehicle monitoring, 0 to 9, lower is better), newest
     * first, from the user's weekly scores (WeeklyScores), with the user's distance of each week:
     * braking, acceleration and time of speed are what the deceleration, acceleration and
     * speeding scores lose from 100, scaled to 9; fatigue is the share of the time driven past
     * FATIGUE_MS in a trip, scaled to 9; the total is the mean of the four.
     */
    public void GetIvmsScoresPersonal(int page, int pageSize, PaginatedQueryHandler<String> h) {
        Page(h, page, pageSize, () -> {
            JSONArray out = new JSONArray();
            for (Map.Entry<Long, JSONObject> week : WeeklyScores(st).entrySet()) {
                long weekStart = week.getKey();
                out.put(Ivms(week.getValue()).put("week", WeekLabel(weekStart)).put("tripCategoryId", "0")
                        .put("totalDistanceMeters", TripDistance(weekStart, weekStart + 7L * 86400000L)));
            }
            return out;
        });
    }

    /** The IVMS figures of a weekly score (GetIvmsScoresPersonal). */
    private static JSONObject Ivms(JSONObject w) throws JSONException {
        double braking = (100 - w.getDouble("deceleration")) * 9 / 100;
        double acceleration = (100 - w.getDouble("acceleration")) * 9 / 100;
        double timeOfSpeed = (100 - w.getDouble("speeding")) * 9 / 100;
        double fatigue = w.getLong("drivenMs") > 0 ? 9.0 * w.getLong("tiredMs") / w.getLong("drivenMs") : 0;
        return new JSONObject().put("total", (braking + acceleration + timeOfSpeed + fatigue) / 4).put("braking", braking)
                .put("acceleration", acceleration).put("timeOfSpeed", timeOfSpeed).put("fatigue", fatigue);
    }

    /**
     * The IVMS scores of the user's groups (from the seed), with the user's rank in each (Rank),
     * for one of the weeks GetIvmsScoresPersonal gives.
     */
    public void GetIvmsScoresGroup(final String week, QueryHandler<String> h) {
        List(h, () -> {
            JSONArray out = new JSONArray();
            long known = -1;
            for (long weekStart : WeeklyScores(st).keySet()) {
                known = WeekLabel(weekStart).equals(week) ? weekStart : known;
            }
            if (known < 0) {
                return out;
            }
            for (JSONObject g : Objects(seed.getJSONObject("scores").optJSONArray("ivmsGroups"))) {
                for (JSONObject group : MyGroups()) {
                    if (group.getInt("id") == g.getInt("groupId")) {
                        JSONObject rank = Rank(group.getInt("id"), known, true);
                        out.put(new JSONObject(g.toString()).put("week", week).put("orgId", group.getInt("orgId"))
                                .put("teamName", group.getString("name")).put("groupSize", rank.getInt("totalDrivers"))
                                .put("rank", rank.getInt("rank")));
                    }
                }
            }
            return out;
        });
    }

    /**
     * A route through the stops ([latitude, longitude] pairs, at least two): straight segments,
     * each as long as the great-circle distance and driven at ROUTE_SPEED_MPS.
     */
    public void GetDirections(final String stopsJson, QueryHandler<String> h) {
        List(h, () -> {
            JSONArray stops = new JSONArray(stopsJson);
            if (stops.length() < 2) {
                throw new Refused(BAD_REQUEST, "Directions need two stops");
            }
            double total = 0;
            double north = -90, south = 90, east = -180, west = 180;
            JSONArray segments = new JSONArray();
            for (int i = 0; i < stops.length(); i++) {
                double lat = stops.getJSONArray(i).getDouble(0);
                double lng = stops.getJSONArray(i).getDouble(1);
                north = Math.max(north, lat);
                south = Math.min(south, lat);
                east = Math.max(east, lng);
                west = Math.min(west, lng);
                if (i + 1 < stops.length()) {
                    JSONArray next = stops.getJSONArray(i + 1);
                    double d = Haversine(lat, lng, next.getDouble(0), next.getDouble(1));
                    total += d;
                    segments.put(new JSONObject().put("instruction", "Drive to stop " + (i + 2)).put("roadName", "")
                            .put("startLoc", new JSONArray().put(lat).put(lng)).put("length", d)
                            .put("duration", Math.round(d / ROUTE_SPEED_MPS * 1000)));
                }
            }
            JSONObject route = new JSONObject().put("length", total)
                    .put("duration", Math.round(total / ROUTE_SPEED_MPS * 1000))
                    .put("startAddress", "").put("endAddress", "")
                    .put("mapLocations", stops).put("segments", segments)
                    .put("north", north).put("south", south).put("east", east).put("west", west);
            return new JSONArray().put(route);
        });
    }

    /** Great-circle distance in meters. */
    static double Haversine(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(a));
    }

    //endregion

    //region Geofences

    public void GetGeoFenceCollections(int page, int pageSize, PaginatedQueryHandler<String> h) {
        Page(h, page, pageSize, () -> new JSONArray(st.collections.values()));
    }

    /** Creates the collection, or renames it; the collection. */
    public void SetGeoFenceCollection(final String id, final String name, QueryHandler<String> h) {
        List(h, () -> {
            JSONObject collection = new JSONObject().put("id", id).put("name", name);
            st.collections.put(id, collection);
            return new JSONArray().put(collection);
        });
    }

    /**
     * Stores fences of the user's collections, replacing those with the same ids, and, for a job
     * (jobId not 0), makes the top fence (the one without a parent) the job's geofence; them, as
     * stored. The platform layer then watches the user's fences as they are now.
     */
    public void SetGeoFences(final int jobId, final String fencesJson, QueryHandler<String> h) {
        List(h, () -> {
            JSONObject job = jobId != 0 ? MyJob(jobId) : null;
            JSONArray fences = new JSONArray(fencesJson);
            long now = System.currentTimeMillis();
            for (JSONObject fence : Objects(fences)) {
                if (!st.collections.containsKey(fence.optString("geoFenceCollectionId"))) {
                    throw new Refused(NOT_FOUND, "No collection " + fence.optString("geoFenceCollectionId"));
                }
            }
            JSONArray out = new JSONArray();
            for (JSONObject fence : Objects(fences)) {
                fence.put("createdAt", now);
                st.fences.put(fence.getString("id"), fence);
                if (job != null && fence.optString("parentId").isEmpty()) {
                    job.put("geoFence", new JSONObject().put("id", fence.getString("id")))
                            .put("geoFenceCollection", new JSONObject().put("id", fence.getString("geoFenceCollectionId")));
                }
            }
            for (JSONObject fence : Objects(fences)) {
                out.put(WithChildren(fence));
            }
            SetFences();
            return out;
        });
    }

    /** The fences of the collections, types and ids the filter lists (any, for an empty list). */
    public void GetGeoFences(final String filterJson, int page, int pageSize, PaginatedQueryHandler<String> h) {
        Page(h, page, pageSize, () -> {
            JSONObject f = new JSONObject(filterJson);
            Set<String> collections = Strings(f.optJSONArray("geoFenceCollectionIds"));
            Set<String> types = Strings(f.optJSONArray("geoFenceTypeIds"));
            Set<String> ids = Strings(f.optJSONArray("ids"));
            JSONArray out = new JSONArray();
            for (JSONObject fence : st.fences.values()) {
                if ((collections.isEmpty() || collections.contains(fence.optString("geoFenceCollectionId")))
                        && (types.isEmpty() || types.contains(fence.optString("geoFenceTypeId")))
                        && (ids.isEmpty() || ids.contains(fence.optString("id")))) {
                    out.put(WithChildren(fence));
                }
            }
            return out;
        });
    }

    /** The platform layer's answer to a set of fences: 0 when it watches them. */
    private final FenceMgrCallback fencesSet = new FenceMgrCallback(0) {
        @Override
        public void Callback(int res) {
            if (res != 0) {
                Diag.w(TAG, "Fences not set");
            }
        }
    };

    /** The engine's listener of the fences it sets with the platform layer. */
    private final NativeFenceListener fenceListener = new NativeFenceListener(0) {
        @Override
        public void OnEvent(FenceEvent event) {
            if (!stopped) {
                Diag.i(TAG, (event.type == FenceEvent.Enter ? "Entered fence " : event.type == FenceEvent.Exit
                        ? "Left fence " : "Dwelt in fence ") + event.fence.id);
            }
        }

        /** Listeners are told apart by their objects. */
        @Override
        public int compareTo(Object other) {
            return Integer.compare(System.identityHashCode(this), System.identityHashCode(other));
        }
    };

    /**
     * Registers the engine's fence listener with the platform layer, for the user's fences and
     * the stationary fence, and sets the user's fences.
     */
    private void StartFences() {
        pal.fncMgr.RegisterNativeFenceListener(fenceListener);
        pal.fncMgr.RegisterNativeStationaryFenceListener(fenceListener);
        synchronized (LOCK) {
            SetFences();
        }
    }

    /** Hands the user's circle fences (entry and exit) to the platform layer, which watches them. */
    private void SetFences() {
        ArrayList<Fence> circles = new ArrayList<>();
        for (JSONObject fence : st.fences.values()) {
            JSONObject g = fence.optJSONObject("geometry");
            JSONArray center = g == null ? null : g.optJSONArray("coordinates");
            if (center != null && "Circle".equals(g.optString("type"))) {
                circles.add(new Fence(center.optDouble(1), center.optDouble(0), (float) g.optDouble("radius"),
                        true, true, 0, fence.optString("id")));
            }
        }
        pal.fncMgr.SetFences(circles, fencesSet);
    }

    private JSONObject WithChildren(JSONObject fence) throws JSONException {
        JSONArray children = new JSONArray();
        for (JSONObject child : st.fences.values()) {
            if (child.optString("parentId").equals(fence.getString("id"))) {
                children.put(child);
            }
        }
        return new JSONObject(fence.toString()).put("children", children);
    }

    //endregion

    //region Answers

    interface Query<T> {
        T Run() throws Exception;
    }

    interface Action {
        void Run() throws Exception;
    }

    /** Runs on the engine's thread; nothing runs once the engine is stopped. */
    private void Later(Runnable r) {
        try {
            exec.execute(r);
        } catch (RejectedExecutionException e) {
            Diag.w(TAG, "Engine stopped, answer dropped");
        }
    }

    /** Answers `h` with the query's result, computed under the lock, or with its refusal. */
    private <T> void Answer(final QueryHandler<T> h, final Query<? extends T> q) {
        Later(() -> {
            T result;
            try {
                synchronized (LOCK) {
                    result = q.Run();
                }
            } catch (Refused r) {
                h.OnFail(r.code, r.getMessage());
                return;
            } catch (Exception e) {
                Diag.e(TAG, "Query failed", e);
                h.OnFail(BAD_REQUEST, e.toString());
                return;
            }
            h.Result(result);
        });
    }

    /** As Answer, with the JSON text of the array. */
    private void List(QueryHandler<String> h, final Query<JSONArray> q) {
        Answer(h, () -> q.Run().toString());
    }

    /** As List, one page (from 1) of `pageSize` items; at least one page, empty when nothing is found. */
    private void Page(final PaginatedQueryHandler<String> h, final int page, final int pageSize, final Query<JSONArray> q) {
        Later(() -> {
            JSONArray slice = new JSONArray();
            int total;
            try {
                if (page < 1 || pageSize < 1) {
                    throw new Refused(BAD_REQUEST, "Bad page " + page + " of " + pageSize);
                }
                synchronized (LOCK) {
                    JSONArray all = q.Run();
                    total = all.length();
                    for (int i = (page - 1) * pageSize; i < total && i < page * pageSize; i++) {
                        slice.put(all.get(i));
                    }
                }
            } catch (Refused r) {
                h.OnFail(r.code, r.getMessage());
                return;
            } catch (Exception e) {
                Diag.e(TAG, "Query failed", e);
                h.OnFail(BAD_REQUEST, e.toString());
                return;
            }
            h.Result(page, Math.max(1, (total + pageSize - 1) / pageSize), total, slice.toString());
        });
    }

    /** Runs the action under the lock, then tells `l` of its success or refusal. */
    private void Do(final CompletionListener l, final Action a) {
        Later(() -> {
            try {
                synchronized (LOCK) {
                    a.Run();
                }
            } catch (Refused r) {
                l.OnFail(r.code, r.getMessage());
                return;
            } catch (Exception e) {
                Diag.e(TAG, "Request failed", e);
                l.OnFail(BAD_REQUEST, e.toString());
                return;
            }
            l.OnSuccess();
        });
    }

    //endregion

    //region JSON and time helpers

    private static List<JSONObject> Objects(JSONArray arr) {
        ArrayList<JSONObject> list = new ArrayList<>();
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o != null) {
                list.add(o);
            }
        }
        return list;
    }

    private static Set<Integer> Ints(JSONArray arr) {
        HashSet<Integer> set = new HashSet<>();
        for (int i = 0; arr != null && i < arr.length(); i++) {
            set.add(arr.optInt(i));
        }
        return set;
    }

    private static Set<String> Strings(JSONArray arr) {
        HashSet<String> set = new HashSet<>();
        for (int i = 0; arr != null && i < arr.length(); i++) {
            set.add(arr.optString(i));
        }
        return set;
    }

    /** The element of `arr` whose `key` is `value`, else refused with `missing`. */
    private static JSONObject Find(JSONArray arr, String key, Object value, String missing) {
        for (JSONObject o : Objects(arr)) {
            if (String.valueOf(value).equals(o.optString(key))) {
                return o;
            }
        }
        throw new Refused(NOT_FOUND, missing);
    }

    private static void Remove(JSONArray arr, String key, Object value, String missing) {
        for (int i = 0; i < arr.length(); i++) {
            if (String.valueOf(value).equals(arr.optJSONObject(i).optString(key))) {
                arr.remove(i);
                return;
            }
        }
        throw new Refused(NOT_FOUND, missing);
    }

    private static Calendar IsoCalendar(long ms) {
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setMinimalDaysInFirstWeek(4);
        c.setTimeInMillis(ms);
        return c;
    }

    /** Monday 00:00 (device time) of the week of `ms`. */
    static long WeekStart(long ms) {
        Calendar c = IsoCalendar(ms);
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The ISO week of `ms`, e.g. "2024-W05". */
    static String WeekLabel(long ms) {
        Calendar c = IsoCalendar(ms);
        return String.format(Locale.US, "%d-W%02d", c.getWeekYear(), c.get(Calendar.WEEK_OF_YEAR));
    }

    //endregion
}
