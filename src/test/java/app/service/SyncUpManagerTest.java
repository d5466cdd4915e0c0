/*
 * Checks that SyncUpManager.runSyncUp uploads a locally stored vehicle and schedule and marks them
 * synced when the engine runs, and leaves both unsynced when it does not. Each test starts from a
 * reset, migrated database. Only the first test starts the engine, and tearDown calls stopEngine
 * after both tests.
 */
package app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWSchedule;
import com.talvolia.datamodel.BWVehicle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/** The periodic upload: vehicles and schedules changed offline go to the fleet and count as synced. */
@RunWith(RobolectricTestRunner.class)
public class SyncUpManagerTest {
    private DatabaseService database;
    private SyncUpManager syncUp;

    @Before
    public void setUp() {
        // reset comes first so that the database built next replaces any database left by an
        // earlier test.
        Services.reset();
        database = Services.database();
        syncUp = new SyncUpManager();
        syncUp.database = database;
    }

    @After
    public void tearDown() {
        Services.stopEngine();
    }

    /** Runs the upload and gives 1 for success, -1 for failure. */
    private int runSyncUp() {
        // 0 means there is no answer yet. The callbacks set 1 or -1, and the wait ends once either
        // value arrives, or fails after 10 s.
        AtomicInteger result = new AtomicInteger();
        syncUp.runSyncUp(new SyncUpManager.SyncUpCallback() {
            @Override
            public void onSuccess() {
                result.set(1);
            }

            @Override
            public void onFail() {
                result.set(-1);
            }
        });
        Services.await(() -> result.get() != 0, true);
        return result.get();
    }

    private List<BWVehicle> unsyncedVehicles() {
        return database.readTransaction(new UnsyncedVehicleLoader());
    }

    private void storeOfflineChanges(int orgId) {
        database.writeTransaction(new SaveVehicleTask(new BWVehicle(UUID.randomUUID(), "Van 7", "van", true, true, 0), 0));
        database.writeTransaction(new ScheduleSaveTask(new BWSchedule(orgId, false, "Days", 0, BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_USE_WORK_HOURS), 0));
    }

    @Test
    public void offlineChangesReachTheFleetAndCountAsSynced() {
        Services.startEngine("driver@example.com");
        OrganizationService organizations = Services.organizations(database);
        // If queryOrgs fails, orgs becomes -1, so the wait for 1 times out after 10 s.
        AtomicInteger orgs = new AtomicInteger();
        organizations.queryOrgs(new OrganizationService.ResultCallback() {
            @Override
            public void onFailure(String message) {
                orgs.set(-1);
            }

            @Override
            public void onSuccess() {
                orgs.set(1);
            }
        });
        Services.await(orgs::get, 1);
        // The offline changes are stored for the first organization the query returned.
        storeOfflineChanges(organizations.getOrganizations().get(0).getId());

        assertEquals(1, runSyncUp());

        assertTrue(unsyncedVehicles().isEmpty());
        // A getSynced value of 1 marks the stored schedule as uploaded; the second test expects 0
        // for the same setup without the engine.
        assertEquals(1, database.getSchedules(false).get(0).getSynced());
    }

    @Test
    public void withoutTheFleetTheChangesStayPending() {
        // No engine is started here, so the organization that the schedule needs is saved locally
        // with id 5 instead of being queried.
        database.writeTransaction(new OrganizationSaver(new BWOrganization(5, "Fleet", "", "", "")));
        storeOfflineChanges(5);

        assertEquals(-1, runSyncUp());

        assertEquals(1, unsyncedVehicles().size());
        assertEquals(0, database.getSchedules(false).get(0).getSynced());
    }
}
