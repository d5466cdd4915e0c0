/*
 * Runnable that calls clearAllTables on the given journey database when run.
 */
package app.journeys.store;

import com.talvolia.journeys.db.JourneyDB;

public final class DbMaintenanceTask implements Runnable {

    public final JourneyDB db;

    public DbMaintenanceTask(final JourneyDB db) {
        this.db = db;
    }

    @Override
    public final void run() {
        db.clearAllTables();
    }

}
