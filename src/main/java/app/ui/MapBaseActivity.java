/*
 * Renders map items off a queue into bitmaps, one at a time, on a SupportMapFragment created in
 * onCreate. loadTile first asks TileCache for an item's stored image in the background. On a miss,
 * MapItemQueueRunnable puts the item on the pending deque, and drawNextItem draws it after
 * onMapReady has supplied the map. Each item is snapshotted once the map has loaded and handed to
 * its callback. The bitmap is also written to the cache, and the next item follows. The running
 * flag, claimed with compareAndSet, lets only one drawing chain run. onStop ends the chain and
 * answers every queued item with null.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.aware360.iDriveAware.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import compat.DrawableLoader;
import app.core.Executors;
import app.journeys.store.JourneyStop;
import app.map.MapController;
import app.map.MapReadyListener;
import app.mapitems.MapItem;
import app.mapitems.MarkerItem;
import app.mapitems.RouteItem;
import app.maputils.BitmapUtils;
import app.markers.MarkerFactory;
import app.tiles.TileCache;
import app.tiles.TileCallback;
import app.tiles.TileEditor;
import app.tiles.TileFetchTask;
import app.tiles.TileLoader;

public abstract class MapBaseActivity extends BaseFragmentActivity implements MapReadyListener {
    public static final int DEFAULT_VALUE = 0;


    public SupportMapFragment mapFragment;
    public View mapView;
    public MapController map;

    public LinearLayout container;

    /**
     * Holds at most 10 items; when full, MapItemQueueRunnable drops the last one and answers it
     * with null before adding the new item at the front.
     */
    public final LinkedBlockingDeque<MapItem> pending =
            new LinkedBlockingDeque<>(10);
    /**
     * True while a draw chain is active; starters must win compareAndSet(false, true), and every
     * exit path of the chain sets it back to false.
     */
    public final AtomicBoolean running = new AtomicBoolean(false);


    // Draws the next queued item on the map and hands its snapshot to the item's callback.
    public final void drawNextItem() {
        // Until onMapReady runs, the chain ends here and clears the flag, so onMapReady can start
        // it again later.
        if (map == null) {
            running.set(false);
            return;
        }

        MapItem p = pending.peek();
        // An empty queue ends the chain and clears the map, leaving nothing from the last item on
        // it.
        if (p == null) {
            running.set(false);
            map.clear();
            return;
        }

        final MapItem item = pending.poll();
        if (map != null) {
            int width = item.width;
            int height = item.height;

            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(width, height);

            // The map view takes the item's own pixel size, so the snapshot comes out at that
            // size.
            mapView.setLayoutParams(params);

            map.clear();

            if (item instanceof MarkerItem) {
                MarkerItem marker = (MarkerItem) item;

                double lat = marker.latitude;
                double lng = marker.longitude;


                MarkerOptions options;
                // Without an icon, a plain default marker is used and zIndex is ignored.
                if (marker.icon == null) {
                    options = new MarkerOptions();
                    options.position(new LatLng(lat, lng));
                } else {
                    options = MarkerFactory.create(this,
                            new LatLng(lat, lng),
                            (int) marker.zIndex, marker.icon);
                }

                map.addMarker(options);

                // About 0.003 degrees on each side of the marker, so latitude 10.0 gives a box
                // from 9.997 to 10.003.
                double smallBoundsMargin = 0.003;
                LatLng southwest = new LatLng(lat - smallBoundsMargin, lng - smallBoundsMargin);
                LatLng northeast = new LatLng(lat + smallBoundsMargin, lng + smallBoundsMargin);
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(northeast);
                builder.include(southwest);
                LatLngBounds bounds = builder.build();


                CameraUpdate update = BitmapUtils.cameraForBounds(
                        bounds,
                        width, height,
                        0);

                map.animateCamera(update);

            } else if (item instanceof RouteItem) {
                RouteItem route = (RouteItem) item;
                ArrayList<JourneyStop> points = route.stops;

                // Each stop gets a marker, with its position i in the list passed where a single
                // marker's zIndex goes.
                for (int i = 0, p_size = points.size(); i < p_size; i++) {
                    JourneyStop point = points.get(i);

                    double stop_lat = point.latitude;
                    double stop_lng = point.longitude;

                    MarkerOptions stop = MarkerFactory.create(this,
                            new LatLng(stop_lat, stop_lng),
                            i,
                            point.pointType);
                    map.addMarker(stop);

                }

                // The polyline and its bounds come from route.points, a separate list from the
                // stops drawn above.
                points = route.points;

                int count = points.size();

                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                PolylineOptions options = new PolylineOptions();
                options.width(10);
                options.color(DrawableLoader.getColor(this, R.color.blue_2));

                for (int i = 0; i < count; i++) {
                    JourneyStop point = points.get(i);
                    LatLng latLng = new LatLng(point.latitude, point.longitude);
                    options.add(latLng);
                    builder.include(latLng);
                }

                map.addPolyline(options);

                // Needs at least one point, since LatLngBounds.Builder.build() throws when nothing
                // was included.
                LatLngBounds bounds = builder.build();

                // Widens the bounds by 0.2 degrees on every side: a southwest corner of (45.0,
                // -75.0) becomes (44.8, -75.2).
                double margin = 0.2;
                LatLng southwest = new LatLng(bounds.southwest.latitude - margin, bounds.southwest.longitude - margin);
                LatLng northeast = new LatLng(bounds.northeast.latitude + margin, bounds.northeast.longitude + margin);

                LatLngBounds.Builder newBuilder = new LatLngBounds.Builder();
                newBuilder.include(northeast);
                newBuilder.include(southwest);
                bounds = newBuilder.build();

                CameraUpdate update = BitmapUtils.cameraForBounds(
                        bounds,
                        width, height,
                        0);

                map.animateCamera(update);

            } else {
                // Other item types cannot be drawn, so the caller gets null and the chain goes on
                // at once by recursion.
                item.callback.onBitmapLoaded(null);
                drawNextItem();
                return;
            }

        }

        // The snapshot waits for the map to finish loading the new content and camera. The
        // listener is replaced for each item, so only the current item is answered.
        map.setOnMapLoadedListener(new MapController.MapLoadedListener() {
            @Override
            public void onMapLoaded() {
                map.takeSnapshot(new MapController.SnapshotListener() {
                    @Override
                    public void onSnapshot(final Bitmap bitmap) {
                        final String key = item.key;

                        // Only a non-null bitmap is cached, on a background task. The callback
                        // below does not wait for that write.
                        if (bitmap != null) {
                            Executors.execute(new Executors.Task() {
                                @Override
                                public void run() {
                                    TileEditor editor =
                                            TileCache.open(getApplicationContext());

                                    BitmapDrawable drawable =
                                            new BitmapDrawable(getResources(), bitmap);

                                    editor.put(item.key, drawable);
                                    editor.commit();
                                }
                            });
                        }

                        item.callback.onBitmapLoaded(bitmap);

                        // Continues the chain from inside the snapshot callback, one item per map
                        // load.
                        drawNextItem();
                    }
                });
            }
        });
    }

    /**
     * A null item is ignored. Otherwise the cache lookup runs on the background executor, and its
     * result arrives through TileListener.
     */
    public final void loadTile(final MapItem item) {
        if (item == null) {
            return;
        }

        TileCallback listener = new TileListener(this, item);

        TileLoader loader =
                new TileLoader(TileCache.open(getApplicationContext()),
                        listener, this);
        String key = item.key;
        TileFetchTask task = new TileFetchTask(loader, key);
        Executors.execute(task);
    }


    // Receives the cached tile of one item, or queues the item for drawing when there is none.
    public static final class TileListener implements TileCallback {
        /**
         * Both fields are read later by MapItemQueueRunnable to queue this item.
         */
        public final MapBaseActivity activity;
        public final MapItem item;

        TileListener(MapBaseActivity activity, MapItem item) {
            this.activity = activity;
            this.item = item;
        }

        /**
         * A cached tile goes straight to the item's callback through runIfActive, with no map
         * drawing.
         */
        @Override
        public void onTile(final Bitmap tile) {
            String key = item.key;

            activity.runIfActive(new Runnable() {
                @Override
                public void run() {
                    item.callback.onBitmapLoaded(tile);
                }
            });
        }

        /**
         * A cache miss queues the item for drawing through runIfActive.
         */
        @Override
        public void onTileFailed() {
            String key = item.key;
            activity.runIfActive(new MapItemQueueRunnable(this));
        }
    }


    // MAP READY:

    @Override
    public final void onMapReady(MapController map) {
        this.map = map;

        // Turns the map toolbar off.
        map.getUiSettings().setMapToolbarEnabled(false);

        this.map.setupUiSettings();
        this.map.setupListeners();

        // The fragment was added without a container, so its view is placed here by hand.
        mapView = mapFragment.getView();

        // The container is added after the map view, so it is drawn above it and, filling the
        // parent with a silver background, covers it.
        rootLayout.addView(this.mapView, 0);
        rootLayout.addView(container, 1);

        // Starts drawing items that were queued before the map existed, unless a chain is already
        // running.
        if (this.map != null && this.running.compareAndSet(false, true)) {
            drawNextItem();
        }
    }


    // CALLBACKS:

    @Override public final void onCreate(Bundle savedInstanceState) {
        // An empty Bundle is passed, so the saved state is not handed to the superclass.
        super.onCreate(new Bundle());

        mapFragment = new SupportMapFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(mapFragment, null);
        transaction.commit();

        // Runs the add now, so the map fragment is attached before onStart calls getMapAsync on
        // it.
        getSupportFragmentManager().executePendingTransactions();

        container = new LinearLayout(this);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        container.setBackgroundColor(DrawableLoader.getColor(this, R.color.silver));
    }


    @Override public void onPause() {
        super.onPause();
    }


    @Override public void onResume() {
        super.onResume();
    }


    @Override public void onStart() {
        super.onStart();
        // Asks for the map on every start; onMapReady then adds the views again after onStop
        // removed them.
        mapFragment.getMapAsync(this);
    }


    @Override public void onStop() {
        // Ends the chain first, then answers each pending item with null so no caller is left
        // waiting.
        running.set(false);

        for (MapItem item : pending) {
            item.callback.onBitmapLoaded(null);
        }

        pending.clear();

        // Removing both views lets the next onMapReady add them again without them still having a
        // parent.
        if (mapView != null) {
            rootLayout.removeView(mapView);
            rootLayout.removeView(container);
            mapView = null;
        }

        super.onStop();
    }
}
