package app.ui2;

/**
 * Shows the trips screen's empty state once its last trip is gone.
 */
public final class ShowEmptyTripsRunnable implements Runnable {

    public final TripsFragment fragment;

    public ShowEmptyTripsRunnable(final TripsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.showNoTrips();
    }
}
