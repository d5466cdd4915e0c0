/*
 * Starts the engine for a new driver, records a manual trip, and checks that GetDrives returns
 * that trip as analyzed, with its times in order and the time zone it started in. The @After hook
 * stops the engine and restores the default time zone that the test changes.
 */
package com.mivaren.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ActivityManagerTest {

    /**
     * Captured at construction so that the zone changes below do not carry over into later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void stopEngine() {
        Engines.stop();
        TimeZone.setDefault(zone);
    }

    @Test
    public void aManualTripStartedAndStoppedIsFoundByQueryTrips() {
        Engines.start("driver-" + UUID.randomUUID());
        long before = System.currentTimeMillis();

        // Started in Kathmandu, the trip keeps that zone after the phone's zone changes.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kathmandu"));
        UUID trip = ActivityManager.StartManualTrip();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        assertEquals(trip, ActivityManager.ActiveManualDrives().get(0).Id());
        ActivityManager.StopManualTrip(trip);

        Engines.Answer<ArrayList<Drive>> drives = new Engines.Answer<>();
        ActivityManager.GetDrives(new Date(before), new Date(System.currentTimeMillis() + 1000), drives);
        Drive drive = drives.get().get(0);

        assertEquals(trip, drive.Id());
        assertEquals(Activity.ANALYZED, drive.State());
        assertTrue(drive.StartTime() >= before && drive.EndTime() >= drive.StartTime());
        // Asia/Kathmandu is UTC+5:45, which is (5 × 60 + 45) × 60000 = 20,700,000 ms; the UTC zone
        // set afterwards would give 0.
        assertEquals((5 * 60 + 45) * 60000, drive.StartTimeZone().getRawOffset());
        assertTrue(ActivityManager.ActiveManualDrives().isEmpty());
    }
}
