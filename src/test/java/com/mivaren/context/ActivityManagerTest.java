package com.mivaren.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ActivityManagerTest {

    @After
    public void stopEngine() {
        Engines.stop();
    }

    @Test
    public void aManualTripStartedAndStoppedIsFoundByQueryTrips() {
        Engines.start("driver-" + UUID.randomUUID());
        long before = System.currentTimeMillis();

        UUID trip = ActivityManager.StartManualTrip();
        assertEquals(trip, ActivityManager.ActiveManualDrives().get(0).Id());
        ActivityManager.StopManualTrip(trip);

        Engines.Answer<ArrayList<Drive>> drives = new Engines.Answer<>();
        ActivityManager.GetDrives(new Date(before), new Date(System.currentTimeMillis() + 1000), drives);
        Drive drive = drives.get().get(0);

        assertEquals(trip, drive.Id());
        assertEquals(Activity.ANALYZED, drive.State());
        assertTrue(drive.StartTime() >= before && drive.EndTime() >= drive.StartTime());
        assertTrue(ActivityManager.ActiveManualDrives().isEmpty());
    }
}
