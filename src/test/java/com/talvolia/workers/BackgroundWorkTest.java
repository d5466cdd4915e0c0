/*
 * Starts the engine for a newly signed-in driver and checks the work that follows. That covers the
 * foreground monitoring notification and restart work, a telematics alarm from simulated GPS
 * fixes, and a stop for an SDK update while charging on Wi-Fi. It also covers syncing a vehicle
 * saved offline, trimming stored trips, and monitoring turned back on by MonitorModeWorker2.
 * signedInDriver runs before each test and stopEngine after, so every test begins with a stopped
 * engine. Data that start-up should act on is written to the database before startEngine is
 * called.
 */
package com.talvolia.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;


import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.aware360.iDriveAware.R;
import com.mivaren.context.ActivityManager;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.ContextService;
import com.mivaren.context.FleetManager;
import com.mivaren.context.QueryHandler;
import com.mivaren.context.Vehicle;
import com.talvolia.activities.JobLogsActivity;
import com.talvolia.activities.SettingsActivity;
import com.talvolia.common.BWApplication;
import com.talvolia.datamodel.BWTrip;
import com.talvolia.datamodel.BWVehicle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import app.core.DriveMonitor;
import app.service.DatabaseService;
import app.service.RecentTripsQuery;
import app.service.SaveVehicleTask;
import app.service.ServiceFactory;
import app.service.UnsyncedVehicleLoader;
import start.Accounts;
import start.Device;

/**
 * The background work once the app has started the engine for a signed-in driver (StartupRunnable,
 * the settings' monitoring switch): the engine's foreground service, its telematics alarms and
 * SDK update, and the work that WorkManager runs on a phone with network and a charged battery.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkTest {
    /**
     * Cast because the tests call BWApplication's engine and monitor-mode methods and read
     * isStarting.
     */
    private final BWApplication app = (BWApplication) RuntimeEnvironment.getApplication();
    private final Device device = new Device();

    @Before
    public void signedInDriver() {
        device.grantMonitoringPermissions();
        Accounts.signedIn(app, "driver-" + UUID.randomUUID() + "@example.com", "Secret-123");
    }

    @After
    public void stopEngine() {
        // Stops the engine after each test, failed ones included, so its service and work do not
        // carry into the next.
        device.stopEngine();
    }

    private DatabaseService database() {
        return (DatabaseService) ServiceFactory.getInstance(app).getService(15);
    }

    /** The app starts the engine for the driver, and its start-up steps run. */
    private void startEngine() {
        // Holds the outcome reported by the engine's callback. A failure keeps the code and
        // message, so the assertEquals below prints why the start failed.
        AtomicReference<String> result = new AtomicReference<>();
        app.startEngine(true, false, new CompletionListener() {
            @Override
            public void OnSuccess() {
                result.set("started");
            }

            @Override
            public void OnFail(int code, String message) {
                result.set("failed: " + code + " " + message);
            }
        });
        device.waitFor("the engine to start", () -> result.get() != null);
        assertEquals("started", result.get());
    }

    /** The notification shown with this title, once it shows. */
    private Notification notification(String title) {
        // Scans every posted notification on each poll and matches the EXTRA_TITLE extra.
        // String.valueOf keeps a notification without a title from throwing, and when several
        // match, the last one scanned is kept.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AtomicReference<Notification> found = new AtomicReference<>();
        device.waitFor("the notification " + title, () -> {
            for (Notification shown : shadowOf(notifications).getAllNotifications()) {
                if (title.equals(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                    found.set(shown);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    @Test
    public void theEngineMonitorsInTheForegroundAndIsKeptAliveByTheRestartWork() throws Exception {
        startEngine();

        Notification monitoring = notification(app.getString(R.string.app_name));
        assertEquals(app.getString(R.string.monitor_drives), monitoring.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Exactly one entry under this unique name, still ENQUEUED, shows the restart work is
        // registered once and waiting to run.
        List<WorkInfo> restart = WorkManager.getInstance(app).getWorkInfosForUniqueWork("com.mivaren.worker.restart").get();
        assertEquals(1, restart.size());
        assertEquals(WorkInfo.State.ENQUEUED, restart.get(0).getState());
    }

    @Test
    public void aHarshBrakeOnARecordedTripRaisesTheFleetsAlarmAsANotification() {
        startEngine();
        // The trip id is kept so the same trip is stopped after the last fix.
        UUID trip = ActivityManager.StartManualTrip();
        // 20 m/s for two seconds, then 2 m/s: a brake of 18 m/s², past the seed's rule (4 m/s²).
        long start = System.currentTimeMillis();
        // Steps of 0.00018 degrees of latitude are about 20 m one second apart; the last step of
        // 0.000018 degrees is about 2 m.
        double[] lats = {45.5, 45.50018, 45.50036, 45.500378};
        for (int i = 0; i < lats.length; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(lats[i]);
            fix.setLongitude(-73.5673);
            fix.setAccuracy(5f);
            // Wall-clock and elapsed times both advance one second per fix, so speeds taken from
            // either clock agree.
            fix.setTime(start + (i + 1) * 1000L);
            fix.setElapsedRealtimeNanos((i + 1) * 1_000_000_000L);
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            // device.step lets the app handle each fix before the next is simulated.
            device.step();
        }
        ActivityManager.StopManualTrip(trip);

        Notification alarm = notification(app.getString(R.string.Telematics_alarm));
        assertTrue(String.valueOf(alarm.extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith("Harsh braking: "));
    }

    @Test
    public void aNewerSdkStopsTheEngineToUpdateWhileThePhoneChargesStillOnWifi() {
        startEngine();
        // At night: no screen of the app shows (its engine's foreground service runs), the phone
        // lies still on Wi-Fi, and it is plugged in; the seed publishes a newer SDK.
        RunningAppProcessInfo process = new RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE;
        // The shadowed ActivityManager reports only this one process, at foreground-service
        // importance.
        shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // Plugged in at 60 percent with Wi-Fi connected; the test expects this combination to let
        // the engine stop for the newer SDK.
        Device.setBattery(app, 60, true);
        device.waitFor("the engine to stop for the update", () -> ContextService.State() == ContextService.State.Stopped);

        // Unplugged in the morning: monitoring comes back for the same driver.
        Device.setBattery(app, 100, false);
        // Unplugging at full charge must bring the engine back to Running without a new sign-in.
        device.waitFor("the engine to come back", () -> ContextService.State() == ContextService.State.Running);
    }

    @Test
    public void theSyncUpWorkPushesAVehicleAddedOfflineToTheFleet() {
        // Saved before the engine starts, so the vehicle is already in the unsynced list when the
        // start-up work runs.
        database().writeTransaction(new SaveVehicleTask(new BWVehicle(UUID.randomUUID(), "Van 7", "van", true, true, 0), 0));

        startEngine();

        // An empty unsynced list means the sync work ran; the fleet query then confirms the server
        // received the vehicle.
        device.waitFor("the vehicle to be synced",
                () -> ((List<?>) database().readTransaction(new UnsyncedVehicleLoader())).isEmpty());
        AtomicReference<ArrayList<Vehicle>> fleet = new AtomicReference<>();
        FleetManager.QueryVehicles(new QueryHandler<ArrayList<Vehicle>>() {
            @Override
            public void Result(ArrayList<Vehicle> vehicles) {
                fleet.set(vehicles);
            }

            @Override
            public void OnFail(int code, String message) {
                // A failed query sets an empty list, so the wait ends and the size assertion fails
                // instead of timing out.
                fleet.set(new ArrayList<>());
            }
        });
        device.waitFor("the fleet's vehicles", () -> fleet.get() != null);
        assertEquals(1, fleet.get().size());
        assertEquals("Van 7", fleet.get().get(0).Label());
    }

    @Test
    public void theTripWorkKeepsOnlyTheLatestThirtyTrips() {
        // 32 trips a day apart, the first 40 days ago, each ten minutes long (600000 ms). Trip 0
        // is the oldest and trip 31 began nine days ago.
        long day = 24 * 3600 * 1000L;
        long first = System.currentTimeMillis() - 40 * day;
        List<UUID> ids = new ArrayList<>();
        for (int i = 0; i < 32; i++) {
            UUID id = UUID.randomUUID();
            ids.add(id);
            database().saveTrip(new BWTrip(id, "", 1000, "", "", first + i * day, first + i * day + 600000,
                    TimeZone.getDefault(), TimeZone.getDefault(), 0, 0, 0, 0, null, id.toString(), false,
                    new ArrayList<>(), "", 1, 0, 0, 0));
        }

        startEngine();

        // Trimming to thirty must remove exactly the two oldest, ids 0 and 1; the wait watches the
        // first and the next line checks the second.
        device.waitFor("the oldest trips to go", () -> database().getTrip(ids.get(0)) == null);
        assertNull(database().getTrip(ids.get(1)));
        // 100 is above the 30 expected, so the query does not cap the count. The newest trip, id
        // 31, is expected first.
        List<?> kept = database().readTransaction(new RecentTripsQuery(database(), 100));
        assertEquals(30, kept.size());
        assertEquals(ids.get(31), ((BWTrip) kept.get(0)).getId());
    }

    /** The state of the work that turns monitoring back on at the time chosen. */
    private WorkInfo.State monitorModeWork() {
        try {
            // Any failure of the future, or an empty list at get(0), becomes an AssertionError
            // that ends the test.
            return WorkManager.getInstance(app).getWorkInfosForUniqueWork("com.tourmalinelabs.MonitorModeWorker2").get().get(0).getState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theMonitorModeWorkTurnsMonitoringBackOnAtTheTimeChosen() {
        startEngine();
        // The driver turns monitoring off until a time (the settings' switch, MonitorDialogTask).
        long until = System.currentTimeMillis() + 1000;
        // The restart is scheduled one second ahead, before monitoring is turned off.
        MonitorModeWorker2.scheduleRestart(app, until);
        AtomicReference<String> off = new AtomicReference<>();
        app.setMonitorMode(DriveMonitor.MonitorMode.UNMONITORED_FORCED, true, false, new CompletionListener() {
            @Override
            public void OnSuccess() {
                off.set("off");
            }

            @Override
            public void OnFail(int code, String message) {
                off.set("failed: " + code);
            }
        });
        device.waitFor("monitoring to stop", () -> off.get() != null);
        assertEquals("off", off.get());
        assertEquals(DriveMonitor.MonitorMode.UNMONITORED_FORCED, DriveMonitor.currentMode(app));

        // Waits for AUTOMATIC mode and for isStarting to clear, so the engine's own start has
        // finished and not just the mode.
        device.waitFor("monitoring to come back",
                () -> DriveMonitor.currentMode(app) == DriveMonitor.MonitorMode.AUTOMATIC && !app.isStarting);
        // The work runs five seconds after the time chosen, and ends as done, not cancelled.
        assertTrue(System.currentTimeMillis() >= until + 5000);
        // isFinished is true for succeeded, failed and cancelled alike, so the next line narrows
        // it to SUCCEEDED.
        device.waitFor("the work to end", () -> monitorModeWork().isFinished());
        assertEquals(WorkInfo.State.SUCCEEDED, monitorModeWork());

        // The settings then show monitoring without an end.
        device.start();
        // The test opens the app from the launcher and goes to settings, to read the switch's text
        // as the driver sees it.
        device.waitFor(JobLogsActivity.class);
        device.tap(R.id.layout_settings);
        device.waitFor(SettingsActivity.class);
        // describe() supplies the screen's state as the failure message if the monitor_drives text
        // is missing.
        assertTrue(device.describe(), Device.texts(device.top().getWindow().getDecorView()).contains(app.getString(R.string.monitor_drives)));
    }
}
