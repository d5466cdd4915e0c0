/*
 * Shared compiled DELETE that removes a journey's point rows whose type is anything other than 3,
 * keeping its route rows.
 */
package app.journeys.store;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteOtherPointsQuery extends SharedSQLiteStatement {

    public DeleteOtherPointsQuery(final RoomDatabase db) {
        super(db);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM JourneyPointEntity WHERE journey_id=? AND type!=3";
    }

}
