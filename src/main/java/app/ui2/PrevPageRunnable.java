package app.ui2;

public final class PrevPageRunnable implements Runnable {
    public final TripsFragment owner;

    public PrevPageRunnable(final TripsFragment owner) {
        this.owner = owner;
    }

    /**
     * Only shows the loading state; no page is changed here.
     */
    @Override
    public final void run() {
        owner.showLoading();
    }
}
