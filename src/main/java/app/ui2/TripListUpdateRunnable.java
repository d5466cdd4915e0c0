/*
 * Inserts or replaces one trip in the trips list by id, then redraws the list and posts
 * TripListRefreshRunnable.
 */
package app.ui2;

import com.talvolia.datamodel.BWTrip;

public final class TripListUpdateRunnable implements Runnable {
    public final TripsFragment owner;
    public final BWTrip trip;

    public TripListUpdateRunnable(TripsFragment owner, BWTrip trip) {
        this.owner = owner;
        this.trip = trip;
    }

    @Override
    public final void run() {
        // Does nothing for a null trip or before the adapter exists.
        if (this.trip != null && this.owner.tripAdapter != null) {
            int index = -1;
            BWTrip current = null;
            for (int i = 0; i < this.owner.tripAdapter.getCount(); i++) {
                current = (BWTrip) this.owner.tripAdapter.getItem(i);
                // Ids are compared with equals, so each listed trip must have a non-null id.
                if (current != null && current.getId().equals(this.trip.getId())) {
                    index = i;
                    break;
                }
            }
            // A new trip is added and the whole list is re-sorted. A known trip keeps its slot:
            // with [A, B, C] and a new copy of B, B is removed from index 1 and the copy is
            // inserted there, without sorting.
            if (index < 0) {
                this.owner.tripAdapter.add(this.trip);
                this.owner.tripAdapter.sort(BWTrip.COMPARATOR_REVERSED);
            } else {
                this.owner.tripAdapter.remove(current);
                this.owner.tripAdapter.insert(this.trip, index);
            }
            this.owner.tripAdapter.notifyDataSetChanged();
            this.owner.runOnUiThreadSafe(new TripListRefreshRunnable(this.owner, null));
        }
    }
}
