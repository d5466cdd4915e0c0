/*
 * Receives the resolved start address for a trip shown in a row. If the holder still refers to the
 * same trip, it updates the row text through RowTextUpdater under runIfActive, sets the trip's
 * start address and runs a TripStartTask with the trip through Executors.
 */
package app.service;

import com.talvolia.datamodel.BWTrip;

import java.util.Objects;

import app.core.Executors;
import app.ui2.RowTextUpdater;
import app.ui2.RowUpdateSource;

public final class TripAddressStartHandler implements AddressResolver.AddressListener {
    public final AddressResolver.AddressTarget callback;

    public TripAddressStartHandler(AddressResolver.AddressTarget callback) {
        this.callback = callback;
    }

    @Override
    public void onAddress(String addr) {
        if (callback != null) {
            RowUpdateSource p = (RowUpdateSource) callback;
            // The same-object check makes sure a late address is not written into a trip the
            // holder has since stopped showing.
            if (!(p.trip != p.holder.trip)) {
                p.owner.activity.runIfActive(new RowTextUpdater(p, addr));
                p.trip.setStartAddress(addr);
                TripService tripService = p.owner.tripService;
                BWTrip t = p.trip;
                // Fails with NullPointerException if the trip service is missing, after the start
                // address has already been set in memory.
                Objects.requireNonNull(tripService);
                if (t != null)
                    Executors.execute(new TripStartTask(tripService, t));
            }
        }
    }

    /**
     * Nothing happens when no address is found.
     */
    @Override
    public void onNoAddress() {
    }
}
