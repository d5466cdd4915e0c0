package app.map;

import android.graphics.Bitmap;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import app.mapview.GoogleMapEventAdapter;

/**
 * The app's handle on a ready Google map (kept in delegate): markers, lines and camera moves for
 * the trip cards, the journey planner and the map tiles, the set-up each of those screens gives
 * its map, and the listeners they hang on it.
 */
public final class MapController {

    /** Street level: the zoom a trip card's map starts at before its route is fitted. */
    public static final float DEFAULT_ZOOM = 15.0f;

    public final GoogleMap delegate;

    public MapController(GoogleMap delegate) {
        this.delegate = delegate;
    }

    /** Hears the end of a camera animation, or that another move cut it short. */
    public interface AnimationCallback extends GoogleMap.CancelableCallback {
    }

    public interface MapLoadedListener {
        void onMapLoaded();
    }

    public interface SnapshotListener {
        void onSnapshot(Bitmap bitmap);
    }

    /**
     * Supplies the info windows of a map's event markers. The views are built by the map's
     * InfoWindowAdapterWrapper (through InfoWindowAdapterStub) for an ActivityReference.
     */
    public interface MapEventListener {
    }

    /**
     * Hears that the map's camera starts to move. What the listener does is carried out by the
     * GoogleMapEventAdapter that setGoogleMapListener hangs on the map (CameraMoveStartedListenerStub).
     */
    public interface GoogleMapListener {
    }

    public Marker addMarker(MarkerOptions options) {
        return delegate.addMarker(options);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return delegate.addPolyline(options);
    }

    /** Removes every marker and line. */
    public void clear() {
        delegate.clear();
    }

    public void moveCamera(CameraUpdate update) {
        delegate.moveCamera(update);
    }

    public void animateCamera(CameraUpdate update) {
        delegate.animateCamera(update);
    }

    public void animateCamera(CameraUpdate update, AnimationCallback callback) {
        delegate.animateCamera(update, callback);
    }

    /** callback may be null. */
    public void animateCamera(CameraUpdate update, int durationMs, AnimationCallback callback) {
        delegate.animateCamera(update, durationMs, callback);
    }

    public UiSettings getUiSettings() {
        return delegate.getUiSettings();
    }

    /** The blue dot of the device's location; the caller must hold the location permission. */
    public void setMyLocationEnabled(boolean enabled) {
        delegate.setMyLocationEnabled(enabled);
    }

    public void setOnMapLoadedListener(final MapLoadedListener listener) {
        delegate.setOnMapLoadedCallback(listener::onMapLoaded);
    }

    public void takeSnapshot(final SnapshotListener listener) {
        delegate.snapshot(listener::onSnapshot);
    }

    public void setGoogleMapListener(GoogleMapListener listener) {
        delegate.setOnCameraMoveStartedListener(new GoogleMapEventAdapter(listener));
    }

    // Set-ups of the screens' maps.

    /**
     * Journey planner: the camera stays north up and flat, because the route is framed with a
     * padding worked out for that view; compass, rotate and tilt gestures are off.
     */
    public void prepareCamera() {
        UiSettings ui = delegate.getUiSettings();
        ui.setCompassEnabled(false);
        ui.setRotateGesturesEnabled(false);
        ui.setTiltGesturesEnabled(false);
    }

    /** Journey planner: the user pans and zooms to look along the route. */
    public void prepareGestures() {
        UiSettings ui = delegate.getUiSettings();
        ui.setScrollGesturesEnabled(true);
        ui.setZoomGesturesEnabled(true);
    }

    /** Trip cards: the road map, without the toolbar (a tap on the card opens the trip). */
    public void applyStyle() {
        delegate.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        delegate.getUiSettings().setMapToolbarEnabled(false);
    }

    /** Trip cards: street level before the route is fitted. */
    public void zoomToDefault() {
        delegate.moveCamera(CameraUpdateFactory.zoomTo(DEFAULT_ZOOM));
    }

    /**
     * Map tiles: the map is a still picture, so no gesture, control or button works on it.
     */
    public void setupUiSettings() {
        UiSettings ui = delegate.getUiSettings();
        ui.setAllGesturesEnabled(false);
        ui.setZoomControlsEnabled(false);
        ui.setCompassEnabled(false);
        ui.setMyLocationButtonEnabled(false);
        ui.setMapToolbarEnabled(false);
    }

    /**
     * Map tiles: no camera or info window listener stays on a map that only draws tiles, so a
     * reused map reports nothing.
     */
    public void setupListeners() {
        delegate.setOnCameraMoveStartedListener(null);
        delegate.setInfoWindowAdapter(null);
    }

    /** Trip thumbnails: the road map, without the location dot. */
    public void initialize() {
        delegate.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        delegate.setMyLocationEnabled(false);
    }

    /** Trip thumbnails: the same still-picture settings as the map tiles. */
    public void configureUi() {
        setupUiSettings();
    }
}
