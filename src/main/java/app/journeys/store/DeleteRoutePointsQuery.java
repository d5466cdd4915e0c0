/*
 * Shared compiled DELETE that removes only a journey's point rows with type 3, the value PointType
 * gives __route__.
 */
package app.journeys.store;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteRoutePointsQuery extends SharedSQLiteStatement {

    public DeleteRoutePointsQuery(final RoomDatabase db) {
        super(db);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM JourneyPointEntity WHERE journey_id=? AND type=3";
    }

}
