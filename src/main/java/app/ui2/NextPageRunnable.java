/*
 * Makes the trips fragment show its no-trips state when run.
 */
package app.ui2;

public final class NextPageRunnable implements Runnable {
    public final TripsFragment owner;

    public NextPageRunnable(final TripsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.showNoTrips();
    }
}
