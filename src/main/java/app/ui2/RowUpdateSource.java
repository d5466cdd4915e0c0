package app.ui2;

import com.talvolia.datamodel.BWTrip;

import app.service.AddressResolver;

/**
 * Fills a trip card's start and end address lines, now or once the reverse geocoder answers
 * (TripAddressStartHandler and TripAddressEndHandler post back through it). An address is written
 * only while the card still shows the trip it was asked for, since cards are recycled.
 */
public final class RowUpdateSource implements AddressResolver.AddressTarget {
    public final TripCardAdapter owner;
    public final BWTrip trip;
    public final TripCardAdapter.TripViewHolder holder;
    /** Shown while an address is being looked up. */
    public final String loadingText;

    public RowUpdateSource(TripCardAdapter owner, BWTrip trip, TripCardAdapter.TripViewHolder holder, String loadingText) {
        this.owner = owner;
        this.trip = trip;
        this.holder = holder;
        this.loadingText = loadingText;
    }

    public void showStartAddress(String text) {
        new RowTextUpdater(this, text).run();
    }

    public void showEndAddress(String text) {
        new SetTextRunnable(this, text).run();
    }
}
