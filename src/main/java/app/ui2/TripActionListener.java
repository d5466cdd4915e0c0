/*
 * Implements TripService.ActivityObserver and keeps the adapter, trip and view holder it was built
 * with in final fields; the class adds no methods of its own.
 */
package app.ui2;

import app.service.TripService;

import com.talvolia.datamodel.BWTrip;

public final class TripActionListener implements TripService.ActivityObserver {

    public final TripCardAdapter parent;
    public final BWTrip trip;
    public final TripCardAdapter.TripViewHolder callback;

    public TripActionListener(TripCardAdapter parent, BWTrip trip, TripCardAdapter.TripViewHolder callback) {
        this.parent = parent;
        this.trip = trip;
        this.callback = callback;
    }
}
