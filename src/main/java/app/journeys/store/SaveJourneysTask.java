package app.journeys.store;

import com.talvolia.journeys.db.JourneyDB;

import java.util.List;

/**
 * Runnable that upserts a list of journeys in one database transaction.
 */
public final class SaveJourneysTask implements Runnable {

    public final JourneyDB db;

    public final List<JourneyEntity> journeys;

    public SaveJourneysTask(final JourneyDB db,
                            final List<JourneyEntity> journeys) {
        this.db = db;
        this.journeys = journeys;
    }

    @Override
    public final void run() {
        // One outer transaction, so the nested insert and update transactions commit together or
        // not at all.
        db.runInTransaction(new Runnable() {
            @Override
            public final void run() {
                // Each journey is looked up by id first: absent rows are inserted, existing ones
                // updated. If the list holds the same id twice, the second entry updates the row
                // the first one inserted.
                for (final JourneyEntity journey : journeys) {
                    if (db.journeyDao()
                            .findById(journey.id) == null) {
                        // new item
                        db.journeyDao()
                                .insert(journey);
                    } else {
                        // update
                        db.journeyDao()
                                .update(journey);
                    }
                }
            }
        });
    }

}
