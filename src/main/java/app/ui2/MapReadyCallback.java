package app.ui2;

import android.view.View;

import maps.MapController;
import maps.MapReadyListener;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Hands a ready map, together with its view's size, to the image loader.
 */
public final class MapReadyCallback implements MapReadyListener {
    public final ImageLoader imageLoader;
    public final SupportMapFragment mapFragment;

    public MapReadyCallback(ImageLoader imageLoader, SupportMapFragment mapFragment) {
        this.imageLoader = imageLoader;
        this.mapFragment = mapFragment;
    }

    @Override
    public void onMapReady(MapController mapController) {
        View mapView = mapFragment.getView();
        // A view that is not laid out yet has zero size. Setup is then skipped entirely, and the
        // loader never receives the controller.
        if (mapView == null || mapView.getWidth() <= 0 || mapView.getHeight() <= 0) {
            return;
        }

        mapController.getDescriptor().setEnabled(false);
        mapController.initialize();
        mapController.configureUi();
        // Controller and size are assigned before setupMap runs.
        this.imageLoader.mapController = mapController;
        this.imageLoader.mapWidth = mapView.getWidth();
        this.imageLoader.mapHeight = mapView.getHeight();
        this.imageLoader.setupMap();
    }
}
