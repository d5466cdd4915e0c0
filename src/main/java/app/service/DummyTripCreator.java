/*
 * Builds a sample trip with BWTrip.createDummyTripSF, saves it through the TripService database,
 * logs the save and then calls the optional callback's onSuccess.
 */
package app.service;

import com.talvolia.datamodel.BWTrip;
import com.mivaren.context.Diag;

import app.core.Executors;

public final class DummyTripCreator implements Executors.Task {
    public final TripService tripService;
    public final TripService.TripActionCallback callback;

    public DummyTripCreator(TripService tripService, TripService.TripActionCallback callback) {
        this.tripService = tripService;
        this.callback = callback;
    }

    @Override
    public void run() {
        BWTrip trip = BWTrip.createDummyTripSF();
        tripService.database.saveTrip(trip);
        Diag.i("TripService", "Dummy Trip saved in DB ");
        // The callback runs only after saveTrip returns. It has no error path, so an exception
        // from the save propagates and onSuccess is not called.
        if (callback != null)
            callback.onSuccess();
    }
}
