/*
 * Reads the newest trips from the trip table, up to a limit. Each row goes through TripReader, and
 * organizations are attached before the list is returned.
 */
package app.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import app.db.TripColumns;
import app.db.TripReader;

import java.util.ArrayList;

public final class RecentTripsQuery implements DatabaseService.ReadCallback {
    public final DatabaseService databaseService;
    public final long limit;

    public RecentTripsQuery(DatabaseService databaseService, long limit) {
        this.databaseService = databaseService;
        this.limit = limit;
    }

    @Override
    public final <T> T read() {
        TripReader tripDao = DatabaseService.tripDao;
        SQLiteDatabase database = DatabaseService.database;
        ArrayList trips = new ArrayList<>();
        // Trips are sorted by end time, newest first, with ties broken by higher id. The limit is
        // passed as SQL text, so 5 gives at most five rows.
        Cursor cursor = database.query("ttTrip", TripColumns.tripColumns, null, null, null, null, "endTime DESC, id DESC", String.valueOf(this.limit));
        // An empty cursor yields an empty list rather than null.
        if (cursor.moveToFirst()) {
            do {
                trips.add(tripDao.readTrip(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Runs even for an empty list, and after the cursor is closed.
        DatabaseService.addOrganizationsToTrips(this.databaseService, trips);
        return (T) trips;
    }
}
