/*
 * Deletes every ttTrip row stored with isDummy = 1, the value TripSaveAction writes for a dummy
 * trip. Returns true only if at least one row was removed.
 */
package app.service;

import android.database.sqlite.SQLiteDatabase;

import java.util.Objects;

import app.db.TripReader;

public final class DummyTripDeleter implements DatabaseService.WriteCallback {
    @Override
    public boolean write() {
        TripReader td = DatabaseService.tripDao; SQLiteDatabase db = DatabaseService.database;
        // Throws NullPointerException if DatabaseService.tripDao is unset, even though the delete
        // itself uses only the database handle.
        Objects.requireNonNull(td);
        int rows = db.delete("ttTrip", "isDummy = 1", null);
        return rows > 0;
    }
}
