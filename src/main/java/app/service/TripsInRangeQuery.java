/*
 * Reads every trip whose start and end both fall inside a time window, newest end first, and
 * attaches organizations before returning.
 */
package app.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import app.db.TripColumns;
import app.db.TripReader;

import java.util.ArrayList;

public final class TripsInRangeQuery implements DatabaseService.ReadCallback {
    public final DatabaseService databaseService;
    public final long startTime;
    public final long endTime;

    public TripsInRangeQuery(DatabaseService databaseService, long startTime, long endTime) {
        this.databaseService = databaseService;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public final <T> T read() {
        TripReader tripDao = DatabaseService.tripDao;
        SQLiteDatabase database = DatabaseService.database;
        ArrayList trips = new ArrayList<>();
        // Both bounds are inclusive, and each column goes through castToIntSql before the
        // comparison. With the window 1000 to 2000, a trip from 1500 to 1800 is returned, but one
        // from 1500 to 2500 is not.
        Cursor cursor = database.query("ttTrip", TripColumns.tripColumns,
                tripDao.castToIntSql("startTime") + " >= ? AND " + tripDao.castToIntSql("endTime") + " <= ?",
                new String[]{String.valueOf(this.startTime), String.valueOf(this.endTime)}, null, null, "endTime DESC, id DESC");
        if (cursor.moveToFirst()) {
            do {
                trips.add(tripDao.readTrip(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Organizations are added after the cursor is closed, and also for an empty list.
        DatabaseService.addOrganizationsToTrips(this.databaseService, trips);
        return (T) trips;
    }
}
