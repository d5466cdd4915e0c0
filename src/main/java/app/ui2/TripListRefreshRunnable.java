package app.ui2;

import com.talvolia.datamodel.BWTrip;

import java.util.ArrayList;

/**
 * Shows the given trips in the trips list, or, with null, ends the list's loading state on the
 * trips it already holds.
 */
public final class TripListRefreshRunnable implements Runnable {

    public final TripsFragment fragment;

    public final ArrayList<BWTrip> trips;

    public TripListRefreshRunnable(final TripsFragment fragment, final ArrayList<BWTrip> trips) {
        this.fragment = fragment;
        this.trips = trips;
    }

    @Override
    public final void run() {
        fragment.showTrips(trips);
    }
}
