package app.ui2;

import android.graphics.Bitmap;

import app.core.Executors;
import app.image.ImageCache;
import app.map.MapController;

/**
 * Draws the queued trip thumbnails one at a time on the adapter's hidden map (mapCallback): the
 * next trip's route goes on the map, and once it has loaded, its snapshot is cached under the
 * trip's thumbnail key and handed to the trip's listener. Then the next one follows, until the
 * queue is empty and loadingFlag is cleared.
 */
public final class PendingTripsRunnable implements Executors.Task {

    public final TripCardAdapter adapter;

    public PendingTripsRunnable(final TripCardAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        final TripCardAdapter.TripEntry entry = adapter.pendingQueue.pollFirst();
        if (entry == null) {
            adapter.loadingFlag.set(false);
            // A trip queued after the poll but before the flag was cleared starts a new run.
            if (!adapter.pendingQueue.isEmpty()) {
                adapter.loadPendingTrips();
            }
            return;
        }
        // The map is only touched on the main thread.
        adapter.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                draw(entry);
            }
        });
    }

    private void draw(final TripCardAdapter.TripEntry entry) {
        final MapController map = adapter.mapCallback;
        // A quarter of the smaller side as padding, as the trip cards use.
        final int padding = (int) (0.25d * Math.min(adapter.mapWidth, adapter.mapHeight));
        TripCardAdapter.drawTripRoute(adapter, map, adapter.mapWidth, adapter.mapHeight, padding, entry.trip);
        map.setOnMapLoadedListener(new MapController.MapLoadedListener() {
            @Override
            public void onMapLoaded() {
                map.takeSnapshot(new MapController.SnapshotListener() {
                    @Override
                    public void onSnapshot(final Bitmap bitmap) {
                        final String key = entry.trip.smallMapImageCacheKey();
                        if (bitmap != null && key != null) {
                            ImageCache.getInstance(adapter.activity.getApplicationContext()).put(key, bitmap);
                        }
                        entry.listener.onBitmapLoaded(bitmap);
                        Executors.execute(new PendingTripsRunnable(adapter));
                    }
                });
            }
        });
    }
}
