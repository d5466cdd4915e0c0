package com.mivaren.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TimeZone;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class FleetManagerTest {

    @After
    public void stopEngine() {
        Engines.stop();
    }

    /** The organization of the user's enrolled group, as FleetManager gives it. */
    private static Organization firstOrg() {
        Engines.Answer<ArrayList<Organization>> orgs = new Engines.Answer<>();
        FleetManager.QueryOrgs(orgs);
        return orgs.get().get(0);
    }

    @Test
    public void jobsCreatedFromATemplateComeBackPageByPageNewestFirst() {
        Engines.start("driver-" + UUID.randomUUID());
        Organization org = firstOrg();

        Engines.Answer<ArrayList<JobTemplate>> templates = new Engines.Answer<>();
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
            FleetManager.CreateJob(42, delivery.Id(), System.currentTimeMillis() + 3600000, created);
            ids[i] = created.get();
        }

        Engines.Answer<ArrayList<Job>> page2 = new Engines.Answer<>();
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
        FleetManager.GetJobTemplates(new ArrayList<>(Collections.singletonList(firstOrg().Id())), 1, 1, templates);
        Engines.Answer<Integer> created = new Engines.Answer<>();
        FleetManager.CreateJob(42, templates.get().get(0).Id(), 0, created);
        int jobId = created.get();
        Engines.Answer<ArrayList<IdentityHuman>> me = new Engines.Answer<>();
        FleetManager.GetMyIdentity(me);
        int myId = me.get().get(0).Id();

        long before = System.currentTimeMillis();
        for (String text : new String[]{"Gate code is 4411", "Left at the back door"}) {
            Engines.Answer<Object> added = new Engines.Answer<>();
            FleetManager.AddJobComment(jobId, text, added);
            added.get();
        }
        Engines.Answer<ArrayList<Comment>> page1 = new Engines.Answer<>();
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
        Schedule schedule = new Schedule(org.Id(), "Early", true, TimeZone.getTimeZone("GMT+02:00"));
        ArrayList<ScheduleEntry> entries = new ArrayList<>();
        entries.add(new ScheduleEntry(ScheduleEntry.DayOfWeek.MONDAY, new Time(6, 0), new Time(14, 30), true));
        schedule.Entries(entries);

        Engines.Answer<Object> set = new Engines.Answer<>();
        FleetManager.SetSchedule(schedule, set);
        set.get();
        Engines.Answer<ArrayList<Schedule>> schedules = new Engines.Answer<>();
        FleetManager.GetSchedules(schedules);
        Schedule back = schedules.get().get(0);

        assertEquals(org.Id(), back.OrgId());
        assertEquals("Early", back.Label());
        assertEquals(2 * 3600000, back.TimeZone().getRawOffset());
        assertEquals(entries, back.Entries());
    }

    @Test
    public void aCallBeforeTheEngineIsStartedFailsWithCode4() {
        Engines.Answer<ArrayList<Organization>> orgs = new Engines.Answer<>();
        FleetManager.QueryOrgs(orgs);

        assertEquals(Integer.valueOf(4), orgs.failCode);
        assertNull(orgs.result);
    }
}
