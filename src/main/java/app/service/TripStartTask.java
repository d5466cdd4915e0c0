/*
 * Background task that saves one trip through the TripService database.
 */
package app.service;

import app.core.Executors;
import com.talvolia.datamodel.BWTrip;

public final class TripStartTask implements Executors.Task {
    public final BWTrip trip;
    public final TripService tripService;

    public TripStartTask(TripService tripService, BWTrip trip) {
        this.tripService = tripService;
        this.trip = trip;
    }

    @Override
    public final void run() {
        this.tripService.database.saveTrip(this.trip);
    }
}
