package app.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * Receives a map once it is ready, as the app's MapController. It is what the screens hand to
 * MapView / SupportMapFragment.getMapAsync.
 */
public interface MapReadyListener extends OnMapReadyCallback {

    void onMapReady(MapController map);

    @Override
    default void onMapReady(GoogleMap googleMap) {
        onMapReady(new MapController(googleMap));
    }
}
