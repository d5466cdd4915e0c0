/*
 * Handles a paginated collection lookup for the current account. When a collection named by the
 * manager's cache key is found, its id goes into the shared JourneyManager and the callback gets
 * true. Otherwise a new collection is requested under that name with a fresh random id, and the
 * creation reply flows through CollectionFetchHandler and FencesResultAdapter back to this
 * handler's callback.
 */
package app.journey;

import android.content.Context;

import com.mivaren.context.FleetManager;
import com.mivaren.context.GeoFenceCollection;
import com.mivaren.context.PaginatedQueryHandler;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Looks up the journey collection and creates it when it does not exist yet.
 */
public final class CollectionLookupHandler implements PaginatedQueryHandler {

    public final JourneyManager manager;

    public final Context context;

    public final JourneyManager.ResultCallback callback;

    public CollectionLookupHandler(final JourneyManager manager,
                                   final Context context,
                                   final JourneyManager.ResultCallback callback)
    {
        this.manager = manager;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void Result(int page, int pages, int total, Object object) {
        // Only the page passed in is scanned; page, pages and total are not read.
        ArrayList<GeoFenceCollection> collections = (ArrayList<GeoFenceCollection>) object;

        // Find our collection id
        for (final GeoFenceCollection collection : collections) {
            final String name = manager.getCacheKey(context);
            if (name.equals(collection.Name())) {
                manager.collectionId = collection.Id();
                break;
            }
        }

        if (manager.collectionId == null) {
            FleetManager.SetGeoFenceCollection(
                UUID.randomUUID(),
                manager.getCacheKey(context),
                new CollectionFetchHandler(
                    manager, context, new FencesResultAdapter(this)
                )
            );
        } else {
            callback.onResult(true);
        }
    }

    @Override
    public void OnFail(int code, String info) {
        // A failed lookup reports false without trying to create the collection.
        callback.onResult(false);
    }
}
