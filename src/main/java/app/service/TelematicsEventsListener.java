/*
 * Hands the events from a telematics query to the trip observer for plotting. A null result or a
 * failure plots an empty list, so the observer is called on each path. The observer must be a
 * TripEventPlotter, since every path casts it.
 */
package app.service;

import app.ui2.TripEventPlotter;

import com.mivaren.context.QueryHandler;
import com.mivaren.context.TelematicsEvent;

import java.util.ArrayList;

public final class TelematicsEventsListener implements QueryHandler {
    public final TripService.TripObserver observer;

    @Override
    @SuppressWarnings("unchecked")
    public void Result(Object eventList) {
        ArrayList<TelematicsEvent> arrayList = (ArrayList<TelematicsEvent>) eventList;
        if (arrayList != null) {
            ((TripEventPlotter) observer).plotEvents(arrayList);
        } else {
            ((TripEventPlotter) observer).plotEvents(new ArrayList<TelematicsEvent>());
        }
    }

    @Override
    public void OnFail(int error, String s) {
        ((TripEventPlotter) observer).plotEvents(new ArrayList<TelematicsEvent>());
    }

    public TelematicsEventsListener(TripService.TripObserver observer) {
        this.observer = observer;
    }
}
