package app.journeys.store;

import com.talvolia.journeys.db.JourneyDB;

import java.util.List;
import java.util.Map;

/**
 * Runnable that replaces stored journey points, journey by journey, inside one database
 * transaction. For each entry of the map it checks that the journey row exists, compares how many
 * points of the chosen kind are stored against how many were given, and only when the counts
 * differ deletes that kind and inserts the given list. The otherPoints flag picks the kind, route
 * points or other points, for the whole run.
 */
public final class SyncJourneyPointsTask implements Runnable {

    public final JourneyDB db;

    /**
     * Maps a journey id to the full set of points to store for it under the chosen kind.
     */
    public final Map<String, List<JourneyPointEntity>> pointsByJourney;

    /**
     * true replaces points whose type is not 3, false replaces the type 3 route points.
     */
    public final boolean otherPoints;

    public SyncJourneyPointsTask(final JourneyDB db,
                                 final Map<String, List<JourneyPointEntity>> pointsByJourney,
                                 final boolean otherPoints) {
        this.db = db;
        this.pointsByJourney = pointsByJourney;
        this.otherPoints = otherPoints;
    }

    @Override
    public final void run() {
        // A single transaction covers every journey, so a failure on any one rolls back the whole
        // sync.
        db.runInTransaction(new Runnable() {
            @Override
            public final void run() {
                for (final String journeyKey : pointsByJourney.keySet()) {
                    final List<JourneyPointEntity> points = pointsByJourney.get(journeyKey);
                    // A key mapped to null is skipped and leaves that journey's points untouched.
                    if (points == null) {
                        continue;
                    }

                    final JourneyEntity journey = db.journeyDao()
                            .findById(journeyKey);
                    // Points are written only for journeys that already have a row in the journey
                    // table.
                    if (journey == null) {
                        continue;
                    }

                    // The check compares only counts: with 4 stored and 4 given, nothing changes
                    // even if coordinates differ; with 4 stored and 5 given, the 4 are deleted and
                    // the 5 inserted.
                    if (otherPoints) {
                        if (db.journeyPointDao()
                                .findOtherPoints(journeyKey)
                                .size() == points.size()) {
                            continue;
                        }

                        // replace all non-route points
                        db.journeyPointDao()
                                .deleteOtherPoints(journeyKey);
                        // Inserted exactly as given, so each point's own journeyId and type decide
                        // where it lands.
                        db.journeyPointDao()
                                .insertPoints(points);

                    } else {
                        // Same count-only check as above, applied to the journey's route points.
                        if (db.journeyPointDao()
                                .findRoutePoints(journeyKey)
                                .size() == points.size()) {
                            continue;
                        }

                        // replace all route points
                        db.journeyPointDao()
                                .deleteRoutePoints(journeyKey);
                        // Deleting first means the new route replaces the old one instead of being
                        // merged into it.
                        db.journeyPointDao()
                                .insertPoints(points);
                    }
                }
            }
        });
    }

}
