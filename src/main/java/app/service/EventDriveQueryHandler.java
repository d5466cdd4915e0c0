/*
 * Resolves a telematics event to its drive. When a drive is present, the trip update runs on a
 * background executor, and TripLookupCallback passes the event on only afterwards. A null event,
 * an event with no drive, and a failed query all give onTelematicsEvent(null), so the listener
 * must be non-null.
 */
package app.service;

import app.core.Executors;

import com.mivaren.context.Drive;
import com.mivaren.context.QueryHandler;
import com.mivaren.context.TelematicsEvent;

public final class EventDriveQueryHandler implements QueryHandler {
    public final TripService.TelematicsListener listener;
    public final TripService tripService;


    @Override
    public void Result(Object eventObj) {
        TelematicsEvent event = (TelematicsEvent) eventObj;
        if (event == null) {
            listener.onTelematicsEvent(null);
        } else {
            Drive drive = event.getDrive();
            if (drive == null) {
                listener.onTelematicsEvent(null);
            } else {
                TripService tripService = this.tripService;
                TripLookupCallback callback = new TripLookupCallback(this, event);
                Executors.execute(new TripUpdateTask(tripService, drive, callback));
            }
        }
    }

    @Override
    public void OnFail(int error, String message) {
        listener.onTelematicsEvent(null);
    }


    public EventDriveQueryHandler(TripService tripService, TripService.TelematicsListener listener) {
        this.tripService = tripService;
        this.listener = listener;
    }
}
