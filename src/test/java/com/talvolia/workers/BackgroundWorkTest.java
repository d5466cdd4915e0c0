package com.talvolia.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;

import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.trackers.Trackers;

import com.mivaren.context.CompletionListener;
import com.mivaren.context.FleetManager;
import com.mivaren.context.QueryHandler;
import com.mivaren.context.Vehicle;
import com.talvolia.common.BWApplication;
import com.talvolia.datamodel.BWTrip;
import com.talvolia.datamodel.BWVehicle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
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
 * The background work as the app schedules it once the engine runs for a signed-in driver
 * (StartupRunnable, the settings' monitoring switch), run by WorkManager on a phone with network
 * and a charged battery.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkTest {
    private final BWApplication app = (BWApplication) RuntimeEnvironment.getApplication();
    private final Device device = new Device();

    @Before
    public void signedInDriver() throws ReflectiveOperationException {
        // A new process has no WorkManager yet, nor its constraint trackers; Robolectric keeps
        // their singletons between tests.
        for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            Field singleton = WorkManagerImpl.class.getDeclaredField(name);
            singleton.setAccessible(true);
            singleton.set(null, null);
        }
        Trackers.setInstance(null);
        // What a phone has and Robolectric's device lacks: the app's process named after its
        // package (WorkManager runs work only there), a network that reaches the internet
        // (validated), and a battery, here charged enough.
        app.getApplicationInfo().processName = app.getPackageName();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        device.grantMonitoringPermissions();
        Accounts.signedIn(app, "driver-" + UUID.randomUUID() + "@example.com", "Secret-123");
    }

    @After
    public void stopEngine() {
        device.stopEngine();
    }

    private DatabaseService database() {
        return (DatabaseService) ServiceFactory.getInstance(app).getService(15);
    }

    /** The app starts the engine for the driver, and its start-up steps run. */
    private void startEngine() {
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

    @Test
    public void theSyncUpWorkPushesAVehicleAddedOfflineToTheFleet() {
        database().writeTransaction(new SaveVehicleTask(new BWVehicle(UUID.randomUUID(), "Van 7", "van", true, true, 0), 0));

        startEngine();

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
                fleet.set(new ArrayList<>());
            }
        });
        device.waitFor("the fleet's vehicles", () -> fleet.get() != null);
        assertEquals(1, fleet.get().size());
        assertEquals("Van 7", fleet.get().get(0).Label());
    }

    @Test
    public void theTripWorkKeepsOnlyTheLatestThirtyTrips() {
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

        device.waitFor("the oldest trips to go", () -> database().getTrip(ids.get(0)) == null);
        assertNull(database().getTrip(ids.get(1)));
        List<?> kept = database().readTransaction(new RecentTripsQuery(database(), 100));
        assertEquals(30, kept.size());
        assertEquals(ids.get(31), ((BWTrip) kept.get(0)).getId());
    }

    @Test
    public void theMonitorModeWorkTurnsMonitoringBackOnAtTheTimeChosen() {
        startEngine();
        // The driver turns monitoring off until a time (the settings' switch, MonitorDialogTask).
        long until = System.currentTimeMillis() + 1000;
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

        device.waitFor("monitoring to come back",
                () -> DriveMonitor.currentMode(app) == DriveMonitor.MonitorMode.AUTOMATIC && !app.isStarting);
        // The work runs five seconds after the time chosen.
        assertTrue(System.currentTimeMillis() >= until + 5000);
    }
}
