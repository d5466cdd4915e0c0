/*
 * Map ready callback for a trip card: it enables gestures, styles and zooms the map, stores the
 * map and the map view's width and height on the view holder, shows the play button, and draws the
 * route only if the holder still shows this trip.
 */
package app.ui2;

import android.view.View;

import com.talvolia.datamodel.BWTrip;

import app.map.MapController;
import app.map.MapReadyListener;

public final class TripMapReadyCallback implements MapReadyListener {
    public final TripCardAdapter parent;
    public final MapFragment listener;
    public final TripCardAdapter.TripViewHolder state;
    public final BWTrip trip;

    public TripMapReadyCallback(TripCardAdapter parent, MapFragment listener, TripCardAdapter.TripViewHolder state, BWTrip trip) {
        this.parent = parent;
        this.listener = listener;
        this.state = state;
        this.trip = trip;
    }

    @Override
    public void onMapReady(final MapController map) {
        map.getUiSettings().setAllGesturesEnabled(true);

        map.applyStyle();
        map.zoomToDefault();

        final View view = listener.getView();
        // Without a view the holder keeps its earlier map and size values and no route is drawn.
        if (view == null) {
            return;
        }

        state.mapFragment = map;
        state.mapIndex = view.getWidth();
        state.mapRequestId = view.getHeight();

        state.playButton.setVisibility(View.VISIBLE);

        // The holder may already show another trip
        if (state.trip != trip) return;

        // The zoom value is a quarter of the smaller view side: a 400 by 300 view gives 0.25 * 300
        // = 75.
        int zoomLevel = (int) (0.25d * Math.min(state.mapIndex, state.mapRequestId));
        TripCardAdapter.drawTripRoute(parent, map, state.mapIndex, state.mapRequestId, zoomLevel, trip);
        TripCardAdapter.updateTripMap(parent, state, zoomLevel);
    }
}
