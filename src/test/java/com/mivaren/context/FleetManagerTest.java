/*
 * Runs FleetManager's calls against a started engine. Each call gets an Engines.Answer, whose
 * get() waits, running the main looper, until the handler fires, and fails the test on OnFail.
 * Each test starts the engine for a new random user, and the @After method stops it. The tests
 * cover paged jobs and comments (newest first), schedules read back, fence crossings that show up
 * as engine log messages through Diag, and the error code of a call made before any start.
 */
package com.mivaren.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class FleetManagerTest {

    @After
    public void stopEngine() {
        // Runs after every test, including the one that never starts the engine.
        Engines.stop();
    }

    /** The organization of the user's enrolled group, as FleetManager gives it. */
    private static Organization firstOrg() {
        // get() on the list throws if the user has no organization.
        Engines.Answer<ArrayList<Organization>> orgs = new Engines.Answer<>();
        FleetManager.QueryOrgs(orgs);
        return orgs.get().get(0);
    }

    @Test
    public void jobsCreatedFromATemplateComeBackPageByPageNewestFirst() {
        Engines.start("driver-" + UUID.randomUUID());
        Organization org = firstOrg();

        Engines.Answer<ArrayList<JobTemplate>> templates = new Engines.Answer<>();
        // A page size of 100 fetches the templates in one page. The loop keeps the last one titled
        // "Delivery".
        FleetManager.GetJobTemplates(new ArrayList<>(Collections.singletonList(org.Id())), 1, 100, templates);
        JobTemplate delivery = null;
        for (JobTemplate t : templates.get()) {
            if (t.Title().equals("Delivery")) {
                delivery = t;
            }
        }

        int[] ids = new int[3];
        for (int i = 0; i < ids.length; i++) {
            Engines.Answer<Integer> created = new Engines.Answer<>();
            // 42 is the assignee checked later on the job. The due time is 3600000 ms, one hour,
            // ahead.
            FleetManager.CreateJob(42, delivery.Id(), System.currentTimeMillis() + 3600000, created);
            ids[i] = created.get();
        }

        Engines.Answer<ArrayList<Job>> page2 = new Engines.Answer<>();
        // The user is new, so the three jobs just made are all that is counted. With page size 2,
        // three jobs make two pages. Newest first, page 2 holds the one oldest job, ids[0].
        FleetManager.GetJobs("", null, null, false, new ArrayList<Long>(), new ArrayList<Job.Progress>(),
                new ArrayList<Job.Priority>(), 2, 2, page2);
        ArrayList<Job> jobs = page2.get();

        assertEquals(2, page2.page);
        assertEquals(2, page2.pageCount);
        assertEquals(3, page2.total);
        assertEquals(1, jobs.size());
        Job first = jobs.get(0);
        assertEquals(ids[0], first.Id());
        assertEquals("Delivery", first.Title());
        assertEquals(org.Id(), first.OrgId());
        assertEquals(42, first.Assignees().get(0).Id());
        assertEquals(5, first.JobTasks().size());
        assertEquals(Job.Progress.backlog, first.Progress());
    }

    @Test
    public void commentsAddedToAJobAreReadBackNewestFirstOnTheFirstPage() {
        Engines.start("driver-" + UUID.randomUUID());
        Engines.Answer<ArrayList<JobTemplate>> templates = new Engines.Answer<>();
        // Page size 1 returns only the first template, which is all this test needs.
        FleetManager.GetJobTemplates(new ArrayList<>(Collections.singletonList(firstOrg().Id())), 1, 1, templates);
        Engines.Answer<Integer> created = new Engines.Answer<>();
        FleetManager.CreateJob(42, templates.get().get(0).Id(), 0, created);
        int jobId = created.get();
        Engines.Answer<ArrayList<IdentityHuman>> me = new Engines.Answer<>();
        FleetManager.GetMyIdentity(me);
        // The user's own identity id, which should be the creator of each comment.
        int myId = me.get().get(0).Id();

        // Lower bound for the comment's time. The upper bound is read at the assertion.
        long before = System.currentTimeMillis();
        for (String text : new String[]{"Gate code is 4411", "Left at the back door"}) {
            Engines.Answer<Object> added = new Engines.Answer<>();
            FleetManager.AddJobComment(jobId, text, added);
            added.get();
        }
        Engines.Answer<ArrayList<Comment>> page1 = new Engines.Answer<>();
        // Page size 1 over two comments gives pageCount 2. Newest first puts the second comment
        // written on page 1.
        FleetManager.GetJobComments(jobId, 1, 1, page1);
        ArrayList<Comment> comments = page1.get();

        assertEquals(1, page1.page);
        assertEquals(2, page1.pageCount);
        assertEquals(2, page1.total);
        assertEquals(1, comments.size());
        assertEquals("Left at the back door", comments.get(0).Body());
        assertEquals(myId, comments.get(0).CreatorIdentityId());
        assertTrue(comments.get(0).Time() >= before && comments.get(0).Time() <= System.currentTimeMillis());
    }

    @Test
    public void aScheduleSetForAnOrganizationIsReadBackWithItsEntries() {
        Engines.start("driver-" + UUID.randomUUID());
        Organization org = firstOrg();
        // GMT+02:00 has a raw offset of 2 × 3600000 = 7200000 ms, which is the value checked on
        // the way back.
        Schedule schedule = new Schedule(org.Id(), "Early", true, TimeZone.getTimeZone("GMT+02:00"));
        ArrayList<ScheduleEntry> entries = new ArrayList<>();
        entries.add(new ScheduleEntry(ScheduleEntry.DayOfWeek.MONDAY, new Time(6, 0), new Time(14, 30), true));
        schedule.Entries(entries);

        Engines.Answer<Object> set = new Engines.Answer<>();
        FleetManager.SetSchedule(schedule, set);
        set.get();
        Engines.Answer<ArrayList<Schedule>> schedules = new Engines.Answer<>();
        FleetManager.GetSchedules(schedules);
        // The user is new, so the first schedule returned is expected to be the one just set.
        Schedule back = schedules.get().get(0);

        assertEquals(org.Id(), back.OrgId());
        assertEquals("Early", back.Label());
        assertEquals(2 * 3600000, back.TimeZone().getRawOffset());
        // List.equals compares the entries pairwise with ScheduleEntry.equals, in order.
        assertEquals(entries, back.Entries());
    }

    /**
     * The user's fence (a journey's stop, a circle) is handed to the device's location service: as
     * the device drives into it and out again, each crossing comes through the SDK's fence receiver
     * back to the engine, which logs it.
     */
    @Test
    public void aFenceOfTheUserIsEnteredThenLeftAsTheDeviceCrossesIt() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the engine starts and hands the fence on.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Engines.start("driver-" + UUID.randomUUID());
        UUID collection = UUID.randomUUID();
        Engines.Answer<ArrayList<GeoFenceCollection>> created = new Engines.Answer<>();
        // The collection is created first. The fence below names it by its UUID string.
        FleetManager.SetGeoFenceCollection(collection, "Journeys", created);
        created.get();
        UUID depot = UUID.randomUUID();
        // The fence's centre has the same longitude as the fixes. Latitude 45.5018 is 0.0001°
        // (about 11 m) from the centre, and 45.5200 is 0.0183° (about 2 km) north of it.
        GeoFence stop = new GeoFence(depot, "Depot", GeoFence.Type.stop, 1, collection.toString(), null, "1 Front St", 0, 0,
                new GeoFenceGeometry(new GeoFenceGeometry.Circle(new GeoFenceGeometry.Point(45.5017, -73.5673), 100)));
        Engines.Answer<ArrayList<GeoFence>> set = new Engines.Answer<>();
        FleetManager.SetGeoFences(null, new ArrayList<>(Collections.singletonList(stop)), set);
        set.get();

        // A thread-safe list, because the listener may be called from a thread other than the
        // test's.
        List<String> log = new CopyOnWriteArrayList<>();
        LogLstnr listener = (level, tag, message) -> log.add(message);
        Diag.RegisterListener(listener);
        try {
            // Outside, inside, outside: this should give one enter and then one exit.
            for (double lat : new double[]{45.5200, 45.5018, 45.5200}) {
                // Runs the work queued by the fence setup or the previous fix before the next fix
                // comes.
                shadowOf(Looper.getMainLooper()).idle();
                android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
                fix.setLatitude(lat);
                fix.setLongitude(-73.5673);
                fix.setTime(System.currentTimeMillis());
                shadowOf(app.getSystemService(android.location.LocationManager.class)).simulateLocation(fix);
            }
            // Delivers the last crossing before the listener is removed.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Unregistered in finally, so the listener does not outlive the test even when a step
            // throws.
            Diag.UnregisterListener(listener);
        }
        assertTrue(log.toString(), log.contains("Entered fence " + depot));
        // indexOf gives -1 when a message is missing, so this checks both that the exit was logged
        // and that it came after the enter.
        assertTrue(log.toString(), log.indexOf("Left fence " + depot) > log.indexOf("Entered fence " + depot));
    }

    @Test
    public void aCallBeforeTheEngineIsStartedFailsWithCode4() {
        Engines.Answer<ArrayList<Organization>> orgs = new Engines.Answer<>();
        FleetManager.QueryOrgs(orgs);

        // Read straight after the call, with no waiting, so the failure must reach the handler
        // before QueryOrgs returns.
        assertEquals(Integer.valueOf(4), orgs.failCode);
        assertNull(orgs.result);
    }
}
