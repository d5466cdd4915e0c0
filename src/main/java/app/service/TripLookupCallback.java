/*
 * Passes the original telematics event to the handler's listener once the trip update finishes.
 * The BWTrip it receives is not forwarded.
 */
package app.service;

import com.talvolia.datamodel.BWTrip;
import com.mivaren.context.TelematicsEvent;

public final class TripLookupCallback implements TripService.TripCallback {

    public final TelematicsEvent event;
    public final EventDriveQueryHandler handler;

    @Override
    public void onTrip(BWTrip trip) {
        final TripService.TelematicsListener listener = handler.listener;
        listener.onTelematicsEvent(event);
    }


    public TripLookupCallback(EventDriveQueryHandler handler, TelematicsEvent event) {
        this.handler = handler;
        this.event = event;
    }
}
