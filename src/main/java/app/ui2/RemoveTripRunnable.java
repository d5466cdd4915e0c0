/*
 * Removes the trip with a given UUID from the trips fragment's adapter and refreshes the list. If
 * the removal leaves the adapter empty, it posts ShowEmptyTripsRunnable so the fragment shows its
 * empty state.
 */
package app.ui2;

import com.talvolia.datamodel.BWTrip;

import java.util.Objects;
import java.util.UUID;

public final class RemoveTripRunnable implements Runnable {

    public final TripsFragment fragment;
    public final UUID tripId;

    public RemoveTripRunnable(TripsFragment fragment, UUID tripId) {
        this.fragment = fragment;
        this.tripId = tripId;
    }

    @Override
    public final void run() {

        // A null id or a missing adapter makes the run do nothing.
        if (this.tripId != null) {

            if (this.fragment.tripAdapter != null) {

                BWTrip trip = null;

                // A linear search by id that skips null items and stops at the first match, so
                // only one trip is removed even if ids repeat.
                for (int i = 0; i < this.fragment.tripAdapter.getCount(); i++) {

                    BWTrip item = this.fragment.tripAdapter.getItem(i);

                    if (item != null && item.getId().equals(this.tripId)) {
                        trip = item;
                        break;
                    }
                }

                if (trip != null) {

                    this.fragment.tripAdapter.remove(trip);
                    this.fragment.tripAdapter.notifyDataSetChanged();

                    // Only a removal that leaves zero items triggers the empty state. When no trip
                    // matched, neither the list nor the view changes.
                    if (this.fragment.tripAdapter.getCount() == 0) {
                        TripsFragment fragment = this.fragment;
                        Objects.requireNonNull(fragment);
                        fragment.runOnUiThreadSafe(new ShowEmptyTripsRunnable(fragment));
                    }
                }
            }
        }
    }
}
