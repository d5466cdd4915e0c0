/*
 * Checks that DatabaseHelper's upgrade hook empties the local store: rows go into two tables of a
 * real SQLite database under Robolectric, onUpgrade is called directly, and three tables are then
 * counted as empty.
 */
package app.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    /**
     * Reads a table's row count from a single-row COUNT(*) cursor, which try-with-resources closes
     * on return; the table name is pasted into the SQL, so only the fixed names below are passed.
     */
    private static int count(SQLiteDatabase db, String table) {
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void upgradeDiscardsStoredRowsAndRebuildsEveryTable() {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues trip = new ContentValues();
        trip.put("id", "trip-1");
        db.insertOrThrow("ttTrip", null, trip);
        ContentValues vehicleClass = new ContentValues();
        vehicleClass.put("id", "class-1");
        db.insertOrThrow("vehicleClass", null, vehicleClass);
        assertEquals(1, count(db, "ttTrip"));

        // The hook is called directly on the open handle with versions 12 to 13, so the same
        // connection serves the counts that follow.
        helper.onUpgrade(db, 12, 13);

        assertEquals(0, count(db, "ttTrip"));
        assertEquals(0, count(db, "vehicleClass"));
        // organizationTable got no row before the upgrade, so this shows only that the table
        // exists afterwards; a missing table would make the query throw.
        assertEquals(0, count(db, "organizationTable"));
        helper.close();
    }
}
