package com.mivaren.context;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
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
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

/**
 * The engine in a monitored mode, started as the app starts it (Engine.Init, which starts
 * ContextService in the foreground), records the locations the device reports.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceLocationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void phone() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The foreground service the engine runs in, as the system runs it. */
    private ServiceController<ContextService> service;

    @After
    public void stopEngine() {
        CountDownLatch stopped = new CountDownLatch(1);
        Engine.Destroy(app, stopped::countDown);
        // The system destroys the service once the engine has asked it to stop.
        long deadline = System.currentTimeMillis() + 10000;
        while (shadowOf(app).getNextStoppedService() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        service.destroy();
        Engines.await(stopped);
    }

    @Test
    public void aLocationOfTheDeviceReachesTheEngine() {
        Engines.Answer<Object> started = new Engines.Answer<>();
        Engine.Init(app, "test-device", "driver-" + UUID.randomUUID(), "secret", Engine.MonitoringMode.AUTOMATIC,
                null, null, started);
        // The system runs the foreground service that the start asked for.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ContextService.class.getName(), service.getComponent().getClassName());
        this.service = Robolectric.buildService(ContextService.class, service).create().startCommand(0, 1);
        started.get();

        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.5017);
        fix.setLongitude(-73.5673);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        android.location.LocationManager device =
                (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(device).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        Engines.Answer<ArrayList<Location>> recorded = new Engines.Answer<>();
        LocationManager.QueryLocations(fix.getTime() - 1000, fix.getTime() + 1000, 10, recorded);
        ArrayList<Location> locations = recorded.get();
        assertEquals(1, locations.size());
        assertEquals(45.5017, locations.get(0).lat, 1e-9);
        assertEquals(-73.5673, locations.get(0).lng, 1e-9);
    }
}
