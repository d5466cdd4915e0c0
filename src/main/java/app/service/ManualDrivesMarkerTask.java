/*
 * Background task that reads up to limit recent trips from the database and flags those currently
 * tracked as active manual drives. It then passes the list to the callback. The query runs first,
 * inside a read transaction, and the flags are set on those trip objects before delivery.
 */
package app.service;

import app.core.Executors;
import com.talvolia.datamodel.BWTrip;
import com.mivaren.context.Activity;
import com.mivaren.context.ActivityManager;
import com.mivaren.context.Drive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ManualDrivesMarkerTask implements Executors.Task {
    public final TripService.TripListCallback callback;
    public final int limit;
    public final TripService tripService;

    public ManualDrivesMarkerTask(TripService tripService, int limit, TripService.TripListCallback callback) {
        this.tripService = tripService;
        this.limit = limit;
        this.callback = callback;
    }

    @Override
    public final void run() {
        DatabaseService database = this.tripService.database;
        // For example, limit 10 reads at most the ten trips with the latest end time.
        List<BWTrip> trips = (List) database.readTransaction(new RecentTripsQuery(database, (long) this.limit));
        ArrayList<BWTrip> recentTrips = new ArrayList();
        // An ArrayList result is used as is, other lists are copied, and a null result becomes an
        // empty list.
        if (trips instanceof ArrayList) {
            recentTrips = (ArrayList) trips;
        } else if (trips != null) {
            recentTrips.addAll(trips);
        }
        ArrayList<Drive> manualDrives = ActivityManager.ActiveManualDrives();
        if (manualDrives != null) {
            Iterator iterator = manualDrives.iterator();
            while (iterator.hasNext()) {
                Activity manualDrive = (Drive) iterator.next();
                // A trip is flagged when its id equals the drive's Id().
                for (BWTrip trip : recentTrips) {
                    if (trip.getId().equals(manualDrive.Id())) {
                        trip.setManualMonitoring(true);
                        // Each drive flags at most one trip; the loop stops at the first match.
                        break;
                    }
                }
            }
        }
        // The callback always runs, even with an empty list.
        this.callback.onTripsLoaded(recentTrips);
    }
}
