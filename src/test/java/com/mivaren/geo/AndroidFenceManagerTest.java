package com.mivaren.geo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fences set through the SDK's fence manager are watched by the device's location service, and
 * each crossing comes back through FenceReceiver to the engine's fence listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidFenceManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void crossingAFenceIsToldToTheEngineAsEnterThenExit() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AndroidFenceManager manager = new AndroidFenceManager(app);
        final List<FenceEvent> events = new ArrayList<>();
        // The engine's side of the listener and of the callback is native; here they record.
        manager.RegisterNativeFenceListener(new NativeFenceListener(1) {
            @Override
            public void OnEvent(FenceEvent event) {
                events.add(event);
            }

            @Override
            public int compareTo(Object other) {
                return other == this ? 0 : 1;
            }
        });
        final int[] status = {-1};
        manager.SetFences(Collections.singletonList(new Fence(45.5017, -73.5673, 100f, true, true, 0, "depot")),
                new FenceMgrCallback(1) {
                    @Override
                    public void Callback(int res) {
                        status[0] = res;
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, status[0]);

        drive(45.5200, -73.5673, 1000);
        drive(45.5018, -73.5672, 2000);
        drive(45.5200, -73.5673, 3000);

        assertEquals(2, events.size());
        assertEquals(FenceEvent.Enter, events.get(0).type);
        assertEquals("depot", events.get(0).fence.id);
        assertEquals(45.5018, events.get(0).location.lat, 1e-9);
        assertEquals(FenceEvent.Exit, events.get(1).type);
        assertEquals(45.5200, events.get(1).location.lat, 1e-9);
    }

    /** The device reports a location, and the app runs what it is sent. */
    private void drive(double lat, double lng, long time) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5f);
        fix.setTime(time);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
