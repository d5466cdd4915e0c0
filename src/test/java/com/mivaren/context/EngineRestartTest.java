/*
 * Checks that a monitoring engine comes back after the system kills its service. The test plays
 * the system itself, since Robolectric starts no services alone. waitFor drives the main looper
 * and turns each service start or stop the app requests into a ServiceController, kept in the
 * services map by class name. engineStoppedBySystem starts the engine, then destroys
 * ContextService's controller without any stop request. Each test then waits for
 * ContextService.State() to reach Running: once after the ten-second wait, once after a moving
 * location fix. The @After method destroys the engine through the same loop.
 */
package com.mivaren.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * A monitoring engine whose service the system stopped (as it does to free memory) comes back:
 * from the restart work ten seconds later, or at once when the device starts moving in a vehicle
 * (activity recognition).
 */
@RunWith(RobolectricTestRunner.class)
public class EngineRestartTest {
    /**
     * The Robolectric application for the running test, used for permissions, service intents and
     * system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** The services that run, by class, as the system runs them. */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    @Before
    public void permissions() {
        // Granted before each test, so both permissions are in place before Engine.Init runs.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION);
    }

    @After
    public void stopEngine() {
        // Destroy answers through the callback. waitFor must keep the looper and service queue
        // running for that answer to come, and its stop intents remove the controllers from the
        // map.
        CountDownLatch stopped = new CountDownLatch(1);
        Engine.Destroy(app, stopped::countDown);
        waitFor(() -> stopped.getCount() == 0, 10000);
    }

    /** Starts the engine in a monitored mode, then the system stops its service. */
    private void engineStoppedBySystem() {
        // A one-element array, because the anonymous listener cannot assign a local variable.
        final boolean[] started = {false};
        // A random driver name, so each test works with a new user.
        Engine.Init(app, "test-device", "driver-" + UUID.randomUUID(), "secret", Engine.MonitoringMode.AUTOMATIC,
                null, null, new CompletionListener() {
                    @Override
                    public void OnSuccess() {
                        started[0] = true;
                    }

                    // A failure is ignored here. It then shows up as the timeout on the next line,
                    // with the engine's state in the message.
                    @Override
                    public void OnFail(int code, String msg) {
                    }
                });
        // While this waits, waitFor creates ContextService from the start intent that Init sends,
        // which puts its controller into the map.
        waitFor(() -> started[0], 10000);
        // Destroying the controller with no stopService call is how the system's kill is mimicked.
        // remove throws a NullPointerException if the service was never started through waitFor.
        services.remove(ContextService.class.getName()).destroy();
        assertEquals(ContextService.State.Stopped, ContextService.State());
    }

    @Test
    public void theRestartWorkBringsTheEngineBackTenSecondsLater() {
        engineStoppedBySystem();
        // Taken right after the kill, as the start of the interval checked below.
        long stoppedAt = System.currentTimeMillis();

        // The 20 s budget leaves room beyond the ten-second restart.
        waitFor(() -> ContextService.State() == ContextService.State.Running, 20000);
        // Fails if the engine came back in less than 10000 ms, so an instant restart does not pass
        // as the scheduled one.
        assertTrue(System.currentTimeMillis() - stoppedAt >= 10000);
    }

    @Test
    public void drivingOffBringsTheEngineBackAtOnce() {
        engineStoppedBySystem();

        // A single GPS fix is enough to set off the restart here.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.5017);
        fix.setLongitude(-73.5673);
        // Location speed is in metres per second, so 15 is 54 km/h, a vehicle's speed.
        fix.setSpeed(15f);
        fix.setTime(System.currentTimeMillis());
        // The shadow LocationManager passes the fix to listeners registered with it. The looper
        // work in waitFor then runs what the engine posts.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        // The 5 s budget is half of the ten seconds the other test demands, so only the immediate
        // path can meet it.
        waitFor(() -> ContextService.State() == ContextService.State.Running, 5000);
    }

    /**
     * Runs the system's part until done says so, for at most the given time: the main looper, and
     * the services that the app starts or stops.
     */
    private void waitFor(BooleanSupplier done, long millis) {
        // The condition is checked before each round, so a condition already true returns at once
        // without running anything.
        long deadline = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Not done within " + millis + " ms; the engine is " + ContextService.State());
            }
            // Each round moves the paused main looper forward by 10 ms and runs whatever falls
            // due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Intent intent;
            // Drains every pending start. A class seen for the first time is created by reflection
            // from the intent's component name. A known one gets another onStartCommand on its
            // existing controller.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                String name = intent.getComponent().getClassName();
                ServiceController<? extends Service> service = services.get(name);
                if (service == null) {
                    try {
                        @SuppressWarnings("unchecked")
                        Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
                        // create() runs onCreate once. Later starts of the same class reuse this
                        // controller.
                        service = Robolectric.buildService(type, intent).create();
                    } catch (ClassNotFoundException e) {
                        throw new AssertionError(e);
                    }
                    services.put(name, service);
                }
                // Flags 0 and startId 1 are passed for every start.
                service.withIntent(intent).startCommand(0, 1);
            }
            // Stops are handled after starts in the same round. A stop for a class with no
            // controller is ignored.
            while ((intent = shadowOf(app).getNextStoppedService()) != null) {
                ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
                if (service != null) {
                    service.destroy();
                }
            }
        }
    }
}
