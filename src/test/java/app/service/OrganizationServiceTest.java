package app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.core.Executors;

import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWSchedule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The duty state that OrganizationService derives from the fleet's schedules and overrides. */
@RunWith(RobolectricTestRunner.class)
public class OrganizationServiceTest {
    private DatabaseService database;
    private OrganizationService organizations;

    @Before
    public void setUp() {
        Services.reset();
        database = Services.database();
        organizations = Services.organizations(database);
    }

    @After
    public void tearDown() {
        Services.stopEngine();
    }

    private void refreshSchedules() {
        AtomicInteger done = new AtomicInteger();
        organizations.refreshSchedules(new OrganizationService.ResultCallback() {
            @Override
            public void onFailure(String message) {
                done.set(-1);
            }

            @Override
            public void onSuccess() {
                done.set(1);
            }
        }, false);
        Services.await(done::get, 1);
    }

    @Test
    public void anOverrideDecidesTheDutyOnceTheFleetConfirms() {
        Services.startEngine("driver@example.com");
        refreshSchedules();
        // The fleet suggests its work hours; the driver takes them as the schedule.
        BWSchedule suggested = organizations.staleSchedules.get(0);
        BWSchedule mine = new BWSchedule(suggested.schedule(), false, BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_USE_WORK_HOURS);
        Executors.execute(new ScheduleSaveTask2(organizations, mine));
        // Stored as synced once the fleet has it, so the refresh below reads it back from there.
        awaitStoredState(BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_USE_WORK_HOURS);
        organizations.lastPersonalSync = 0L;
        refreshSchedules();
        BWSchedule schedule = organizations.getSchedules().get(0);
        assertEquals(suggested.getOrgId(), schedule.getOrgId());
        assertEquals(BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_USE_WORK_HOURS, schedule.getState());

        // The confirmed state is stored (so a restart reads it back) after the duty is recomputed.
        // Waiting for it rather than for the duty flag keeps the test apart from the hour it runs
        // at: within the work hours the driver is on duty before the override too.
        organizations.overrideSchedule(schedule, BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_FORCE_ON_DUTY);
        awaitStoredState(BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_FORCE_ON_DUTY);
        assertTrue(organizations.isOnDuty());
        assertEquals(0L, organizations.nextDutySwitch);

        organizations.overrideSchedule(schedule, BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_FORCE_OFF_DUTY);
        awaitStoredState(BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_FORCE_OFF_DUTY);
        assertFalse(organizations.isOnDuty());
    }

    /** Waits until the driver's one stored schedule has this state and the fleet has confirmed it. */
    private void awaitStoredState(BWSchedule.ScheduleStateEnum state) {
        Services.await(() -> {
            List<BWSchedule> stored = database.getSchedules(false);
            return stored.size() == 1 && stored.get(0).getState() == state && stored.get(0).getSynced() == 1;
        }, true);
    }

    @Test
    public void withoutSchedulesTheDriverIsOnDutyAndOnlyAChangeCounts() {
        assertTrue(organizations.updateOnDutyState());
        assertTrue(organizations.isOnDuty());
        assertFalse(organizations.updateOnDutyState());
        assertTrue(organizations.isOnDutyDuring(0L, 1000L));
    }

    @Test
    public void aForcedOffScheduleOutweighsNoneButLosesToAForcedOnOne() {
        organizations.schedules.add(new BWSchedule(1, false, "A", 1, BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_FORCE_OFF_DUTY));
        organizations.updateOnDutyState();
        assertFalse(organizations.isOnDuty());

        organizations.schedules.add(new BWSchedule(2, false, "B", 1, BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_FORCE_ON_DUTY));
        assertTrue(organizations.updateOnDutyState());
        assertTrue(organizations.isOnDuty());
        assertEquals(0L, organizations.nextDutySwitch);
    }

    @Test
    public void anOverrideTheFleetRefusesIsRolledBack() {
        // No engine runs, so the fleet call fails.
        database.writeTransaction(new OrganizationSaver(new BWOrganization(3, "Fleet", "", "", "")));
        BWSchedule schedule = new BWSchedule(3, false, "Days", 1, BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_FORCE_OFF_DUTY);
        organizations.schedules.add(schedule);

        // The fleet call waits until the override has been seen.
        CountDownLatch seen = new CountDownLatch(1);
        ThreadPoolExecutor shared = Executors.pool;
        Executors.pool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        Executors.pool.execute(() -> {
            try {
                seen.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        try {
            organizations.overrideSchedule(schedule, BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_FORCE_ON_DUTY);
            assertEquals(BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_FORCE_ON_DUTY, schedule.getState());
        } finally {
            Executors.pool = shared;
            seen.countDown();
        }

        Services.await(schedule::getState, BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_FORCE_OFF_DUTY);
        assertFalse(organizations.isOnDuty());
    }
}
