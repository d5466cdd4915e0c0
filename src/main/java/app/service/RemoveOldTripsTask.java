/*
 * A background task that prunes old trips inside a database write transaction through
 * TripRetentionPruner, logs the run and then calls the optional callback's onSuccess; no path here
 * calls onError.
 */
package app.service;

import app.core.Executors;
import com.mivaren.context.Diag;

public final class RemoveOldTripsTask implements Executors.Task {
    public final TripService tripService;
    public final TripService.TripActionCallback callback;
    public RemoveOldTripsTask(final TripService param1, final TripService.TripActionCallback param2)
    { super();
        this.tripService = param1;
        this.callback = param2; }
    
    @Override
    public final void run2() {
        DatabaseService database = this.tripService.database;
        database.writeTransaction(new TripRetentionPruner());
        Diag.i("TripService", "removeOldTrips");
        final TripService.TripActionCallback callback = this.callback;
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
