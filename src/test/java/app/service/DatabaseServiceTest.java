/*
 * Tests DatabaseService's SQLite store, using the static DatabaseService.database handle for raw
 * counts and inserts. Trips are built with fixed UTC zones and random ids, saved, and then pruned,
 * migrated or cleared through the service's own entry points. setUp resets Services and takes the
 * database service from it.
 */
package app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.Cursor;

import app.settings.store.MivarenPrefs;

import com.talvolia.datamodel.BWTrip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/** The local store: trips kept by retention, the version 12 upgrade, and a logout's reset. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseServiceTest {
    private DatabaseService database;

    @Before
    public void setUp() {
        Services.reset();
        database = Services.database();
    }

    /**
     * Only the end time varies: the start is one minute earlier and both ids are random UUIDs, so
     * two trips never collide.
     */
    private static BWTrip trip(long endTime) {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        return new BWTrip(UUID.randomUUID(), "ONDUTY", 1000.0, "A", "B", endTime - 60000L, endTime, tz, tz,
                0, 0, 0, 0, null, UUID.randomUUID().toString(), false, new ArrayList<Integer>(), "", 1, -1, -1, -1);
    }

    /**
     * Counts rows with a raw COUNT(*); the table name is pasted into the SQL, so only the fixed
     * names below are passed.
     */
    private static int count(String table) {
        try (Cursor c = DatabaseService.database.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void pruningKeepsTheThirtyLatestTrips() {
        List<BWTrip> trips = new ArrayList<>();
        // End times 1000 ... 35000 ms: by text "9000" would sort after "35000", so only a numeric
        // order drops the five oldest.
        for (int i = 35; i >= 1; i--) {
            BWTrip trip = trip(i * 1000L);
            trips.add(trip);
            database.saveTrip(trip);
        }

        // Thirty-five trips are saved, so pruning to thirty must remove the five that end at 1000
        // to 5000 ms.
        database.writeTransaction(new TripRetentionPruner());

        assertEquals(30, count("ttTrip"));
        for (BWTrip trip : trips) {
            // An end time of 5000 ms or less marks one of the five oldest trips.
            if (trip.getEndTime() <= 5000L) {
                assertNull(database.getTrip(trip.getId()));
            } else {
                assertNotNull(database.getTrip(trip.getId()));
            }
        }
    }

    @Test
    public void aVersion12DatabaseKeepsItsRows() {
        BWTrip kept = trip(5000L);
        database.saveTrip(kept);
        ContentValues org = new ContentValues();
        org.put("id", 4);
        org.put("name", "Fleet");
        DatabaseService.database.insertOrThrow("organizationTable", null, org);
        ((MivarenPrefs) MivarenPrefs.getInstance(Services.context())).putInt("keyDBVersion", 12);

        // Migrating from version 12 must keep the existing trip and organization rows, unlike
        // DatabaseHelper.onUpgrade from 12 to 13, and must record version 13.
        database.migrate(Services.context());

        assertNotNull(database.getTrip(kept.getId()));
        assertEquals("Fleet", database.getOrganization(4).getName());
        // Read straight from the underlying prefs with a default of 0, so a missing key fails the
        // check.
        assertEquals(13, ((MivarenPrefs) MivarenPrefs.getInstance(Services.context())).prefs.getInt("keyDBVersion", 0));
    }

    @Test
    public void clearingTheSessionEmptiesTheUserTablesOnly() {
        database.saveTrip(trip(5000L));
        ContentValues vehicleClass = new ContentValues();
        vehicleClass.put("id", "class-1");
        DatabaseService.database.insertOrThrow("vehicleClass", null, vehicleClass);
        AuthService authService = Services.auth(database);
        authService.session.setUsername("driver@example.com");

        authService.clearUserSession(false);

        // Trips are emptied, while the vehicleClass row survives the reset.
        assertEquals(0, count("ttTrip"));
        assertEquals(1, count("vehicleClass"));
        assertNull(authService.session.getUsername());
        // The reset leaves keyNeedSyncDown set to true.
        assertEquals(true, ((MivarenPrefs) authService.settings).getBoolean("keyNeedSyncDown", false));
    }
}
