/*
 * Handles the reply to creating a geofence collection: it scans the returned collections for the
 * one named by the manager's cache key, stores that collection's id on the shared JourneyManager,
 * and reports through the callback whether an id is now set.
 */
package app.journey;

import android.content.Context;

import com.mivaren.context.GeoFenceCollection;
import com.mivaren.context.QueryHandler;

import java.util.ArrayList;

/**
 * Picks the journey collection id out of the created collections.
 */
public final class CollectionFetchHandler implements QueryHandler {

    public final JourneyManager manager;

    public final Context context;

    public final JourneyManager.ResultCallback callback;

    public CollectionFetchHandler(final JourneyManager manager,
                                  final Context context,
                                  final JourneyManager.ResultCallback callback)
    {
        this.manager = manager;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void Result(Object object) {
        ArrayList<GeoFenceCollection> collections = (ArrayList<GeoFenceCollection>) object;

        // Find our collection id
        for (final GeoFenceCollection collection : collections) {
            // Recomputed on each pass; if the account changed, getCacheKey also clears
            // collectionId before the compare.
            final String name = manager.getCacheKey(context);
            if (name.equals(collection.Name())) {
                manager.collectionId = collection.Id();
                break;
            }
        }

        // Success means only that collectionId is non-null after the scan.
        callback.onResult(manager.collectionId != null);
    }

    @Override
    public void OnFail(int code, String info) {
        callback.onResult(false);
    }
}
