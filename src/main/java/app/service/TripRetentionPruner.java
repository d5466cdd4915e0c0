/*
 * Keeps only the 30 ttTrip rows that come first when ordered by endTime descending, and deletes
 * every other row in one statement. Returns true only if something was deleted.
 */
package app.service;

import android.database.sqlite.SQLiteDatabase;

import java.util.Objects;

import app.db.TripReader;

public final class TripRetentionPruner implements DatabaseService.WriteCallback {
    public final long keepCount;

    @Override
    public boolean write() {
        TripReader td = DatabaseService.tripDao; SQLiteDatabase db = DatabaseService.database;
        long keep = keepCount;
        Objects.requireNonNull(td);
        // Example: with 45 rows, the subquery keeps 30 ids and 15 rows are deleted, so the result
        // is true. With 20 rows nothing is deleted, and the result is false.
        int rows = db.delete("ttTrip",
                "id NOT IN (SELECT id FROM ttTrip ORDER BY endTime DESC LIMIT " + keep + ")",
                null);
        return rows > 0;
    }

    public TripRetentionPruner() {
        this.keepCount = 30;
    }
}
