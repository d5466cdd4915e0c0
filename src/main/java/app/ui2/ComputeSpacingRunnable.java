/*
 * Takes a spacing of one quarter of the smaller of the holder's mapIndex and mapRequestId. It
 * draws the trip route on the holder's map fragment, then updates the trip map with the same
 * spacing.
 */
package app.ui2;

public final class ComputeSpacingRunnable implements Runnable {
    public final TripCardAdapter owner;
    public final TripCardAdapter.TripViewHolder holder;

    public ComputeSpacingRunnable(final TripCardAdapter owner, final TripCardAdapter.TripViewHolder vh) {
        this.owner = owner;
        this.holder = vh;
    }

    @Override
    public final void run() {
        double minSize = (double) Math.min(holder.mapIndex, holder.mapRequestId);
        Double.isNaN(minSize);
        // The cast truncates toward zero: 400 and 301 give 75.25, so the spacing is 75.
        int spacing = (int) (minSize * 0.25D);
        TripCardAdapter.drawTripRoute(this.owner, this.holder.mapFragment, this.holder.mapIndex, this.holder.mapRequestId, spacing, this.holder.trip);
        TripCardAdapter.updateTripMap(this.owner, this.holder, spacing);
    }
}
