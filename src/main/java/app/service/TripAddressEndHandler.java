/*
 * Receives the resolved end address for a trip shown in a row. The address is applied only if the
 * holder still refers to the same trip object. In that case the displayed text is updated through
 * runIfActive, the trip's end address is set, and a TripStartTask is run through Executors with
 * the trip.
 */
package app.service;

import com.talvolia.datamodel.BWTrip;

import java.util.Objects;

import app.core.Executors;
import app.ui2.RowUpdateSource;
import app.ui2.SetTextRunnable;

public final class TripAddressEndHandler implements AddressResolver.AddressListener {
    public final AddressResolver.AddressTarget callback;

    public TripAddressEndHandler(AddressResolver.AddressTarget callback) {
        this.callback = callback;
    }

    @Override
    public void onAddress(String addr) {
        if (callback != null) {
            RowUpdateSource p = (RowUpdateSource) callback;
            // Passes only when p.trip and p.holder.trip are the same object. A result for a trip
            // the holder no longer shows is dropped.
            if (!(p.trip != p.holder.trip)) {
                p.owner.activity.runIfActive(new SetTextRunnable(p, addr));
                p.trip.setEndAddress(addr);
                TripService tripService = p.owner.tripService;
                BWTrip t = p.trip;
                // Throws NullPointerException before anything is scheduled if the owner has no
                // trip service.
                Objects.requireNonNull(tripService);
                if (t != null)
                    Executors.execute(new TripStartTask(tripService, t));
            }
        }
    }

    /**
     * A missing address changes nothing, so the row keeps its current text.
     */
    @Override
    public void onNoAddress() {
    }
}
