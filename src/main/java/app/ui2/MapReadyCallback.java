/*
 * Finishes map setup once the map view has a real size, then gives the trip card adapter the
 * controller and the view's pixel size and asks it to load its pending trips. When the size is
 * still zero, onMapReady calls itself again from a one-shot layout listener.
 */
package app.ui2;

import android.view.View;

import app.map.MapController;
import app.map.MapReadyListener;

import com.google.android.gms.maps.SupportMapFragment;

public final class MapReadyCallback implements MapReadyListener {
    public final TripCardAdapter imageLoader;
    public final SupportMapFragment mapFragment;

    public MapReadyCallback(TripCardAdapter imageLoader, SupportMapFragment mapFragment) {
        this.imageLoader = imageLoader;
        this.mapFragment = mapFragment;
    }

    @Override
    public void onMapReady(final MapController mapController) {
        View mapView = mapFragment.getView();
        // A view that is not laid out yet has zero size. Setup is then deferred until the view
        // has been laid out.
        if (mapView == null || mapView.getWidth() <= 0 || mapView.getHeight() <= 0) {
            // With no view at all no listener can be added, so this callback returns without ever
            // doing the setup.
            if (mapView != null) {
                mapView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                            int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // The listener removes itself first, so a later layout pass cannot run
                        // setup twice; the repeated call checks the size again and may add a new
                        // listener if it is still zero.
                        v.removeOnLayoutChangeListener(this);
                        MapReadyCallback.this.onMapReady(mapController);
                    }
                });
            }
            return;
        }

        mapController.getUiSettings().setAllGesturesEnabled(false);
        mapController.initialize();
        mapController.configureUi();
        // Controller and size are assigned before the queued thumbnails load.
        this.imageLoader.mapCallback = mapController;
        // The adapter gets the measured width and height of the map view, for example 1080 by 400
        // pixels.
        this.imageLoader.mapWidth = mapView.getWidth();
        this.imageLoader.mapHeight = mapView.getHeight();
        this.imageLoader.loadPendingTrips();
    }
}
