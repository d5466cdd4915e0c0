/*
 * Deletes the ttTrip rows whose driveId column equals this UUID's String.valueOf form. Returns
 * true only if at least one row was deleted.
 */
package app.service;

import android.database.sqlite.SQLiteDatabase;

import java.util.Objects;
import java.util.UUID;

import app.db.TripReader;

public final class TripDeleteByDriveId implements DatabaseService.WriteCallback {
    public final UUID driveId;

    public TripDeleteByDriveId(UUID driveId) {
        this.driveId = driveId;
    }

    @Override
    public boolean write() {
        TripReader td = DatabaseService.tripDao; SQLiteDatabase db = DatabaseService.database;
        UUID id = driveId;
        Objects.requireNonNull(td);
        // The id is bound as a selection argument rather than spliced into the SQL. A null driveId
        // becomes the text "null" through String.valueOf.
        int rows = db.delete("ttTrip", "driveId = ?",
                new String[]{String.valueOf(id)});
        return rows > 0;
    }
}
