/*
 * Coordinates journeys kept as geofences: a shared instance holds the Room database, the current
 * account's collection name and the collection id found for it. A journey is created only after
 * some lookup has set collectionId; createJourney turns an address list and a point path into one
 * trip fence with start, stop and end child fences and sends them to FleetManager. Fences coming
 * back, from a creation or a fetch, go through saveFences, which converts them into journey rows
 * and point rows and queues their writes on the database executor. getCacheKey and clearJourneys
 * clear collectionId so an id found for one account is not reused for another.
 */
package app.journey;

import android.content.Context;
import android.text.format.DateUtils;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.core.AccountManager;

import app.journeys.store.CacheType;
import app.journeys.store.DbMaintenanceTask;
import app.journeys.store.JourneyEntity;
import app.journeys.store.JourneyPointEntity;
import app.journeys.store.PointType;
import app.journeys.store.SaveJourneysTask;
import app.journeys.store.SyncJourneyPointsTask;

import app.journey3.SaveResultCallback;

import com.talvolia.datamodel.JourneyAddress;
import com.talvolia.journeys.db.JourneyDB;
import com.google.android.gms.maps.model.LatLng;
import com.mivaren.context.FleetManager;
import com.mivaren.context.GeoFence;
import com.mivaren.context.GeoFenceGeometry;
import com.mivaren.context.PaginatedQueryHandler;
import com.mivaren.context.Point;
import com.mivaren.context.QueryHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * collectionId and cacheKey are plain fields that the handler classes read and write directly.
 */
public final class JourneyManager {

    /**
     * Receives a yes/no outcome from lookups and fetches; implementations chain the collection
     * lookup into creation or refresh.
     */
    public interface ResultCallback {
        void onResult(final boolean successful);
    }

    /**
     * Has no methods; createJourney and JourneyCreationCallback cast it to SaveResultCallback to
     * report a save result, so callers pass a SaveResultCallback.
     */
    public interface CreateCallback {

    }

    public final JourneyDB db;

    /**
     * Id of the collection named by cacheKey; null until a lookup or creation finds it, and reset
     * whenever the account key changes or journeys are cleared.
     */
    public String collectionId;

    /**
     * Last collection name returned by getCacheKey, of the form Journeys plus the consumer id.
     */
    public String cacheKey;

    /**
     * Guards creation of the shared instance in getInstance.
     */
    public static final Object lock = new Object();

    public static JourneyManager instance;

    /**
     * Opens the process-wide JourneyDB, building it on first use under JourneyDB.LOCK so
     * concurrent constructors share one database.
     */
    public JourneyManager(Context context) {
        JourneyDB database;
        synchronized (JourneyDB.LOCK) {
            if (JourneyDB.instance == null) {
                // The application context is used so the database does not hold on to the caller's
                // context.
                RoomDatabase.Builder builder =
                    Room.databaseBuilder(context.getApplicationContext(), JourneyDB.class, "Journey.db");
                // With destructive fallback, Room drops and recreates the tables when no migration
                // is provided for a schema change, losing stored journeys.
                builder.fallbackToDestructiveMigration();
                JourneyDB.instance = (JourneyDB) builder.build();
            }
            database = JourneyDB.instance;
        }
        this.db = database;
    }

    /**
     * Lazily creates one manager; the context passed on later calls is ignored.
     */
    public static JourneyManager getInstance(final Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new JourneyManager(context);
            }
            return instance;
        }
    }

    /**
     * Sends a new journey to FleetManager under fleet id id: one trip fence for the path plus one
     * circle fence per address, then stores the returned fences with cacheType and reports through
     * callback.
     */
    public void createJourney(final Context context,
                              final Integer id,
                              final double meters,
                              final long millis,
                              final List<JourneyAddress> addresses,
                              final List<Point> points,
                              final CacheType cacheType,
                              final CreateCallback callback)
    {
        // Needs a known collection and at least two addresses and two points; otherwise the save
        // fails at once with no request made.
        if (collectionId == null || addresses.size() < 2 || points.size() < 2) {
            if (callback != null) {
                ((SaveResultCallback) callback).onSaved(false);
            }
            return;
        }

        ArrayList<GeoFence> fences = new ArrayList<>();

        long now = System.currentTimeMillis();
        long clock = now;
        // The name is Journey- followed by the current local time formatted as a numeric date with
        // year and time.
        String name = "Journey-" + DateUtils.formatDateTime(context, clock, DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);

        ArrayList<GeoFenceGeometry.Point> path = new ArrayList<>();
        for (final Point point : points) {
            path.add(new GeoFenceGeometry.Point(point.Latitude(), point.Longitude()));
        }

        // The path keeps the order of points, so the polyline follows the recorded route.
        GeoFenceGeometry.Polyline polyline = new GeoFenceGeometry.Polyline(path, 0);
        GeoFenceGeometry geometry = new GeoFenceGeometry(polyline);

        // This id is also each address fence's parent, linking the stops to the trip.
        UUID uuid = UUID.randomUUID();
        // Only the trip fence carries the journey's distance meters and duration millis; address
        // fences pass 0 for both.
        fences.add(
            new GeoFence(
                uuid,
                name,
                GeoFence.Type.trip,
                0,
                collectionId,
                null,
                null,
                meters,
                millis,
                geometry)
        );

        final int total = addresses.size();
        // Type follows position: with three addresses, index 0 is start (order 1), index 1 is stop
        // (order 2) and index 2 is end (order 3); with two, there is only start and end.
        for (int index = 0; index < total; index++) {
            JourneyAddress address = addresses.get(index);
            GeoFence.Type type = GeoFence.Type.stop;
            if (index == 0) {
                type = GeoFence.Type.start;
            } else if (index == total - 1) {
                type = GeoFence.Type.end;
            }

            LatLng coords = address.getCoordinates();

            // Each address becomes a circle centred on its coordinates with radius argument 50.
            GeoFenceGeometry g = new GeoFenceGeometry(
                new GeoFenceGeometry.Circle(
                    new GeoFenceGeometry.Point(
                        coords.latitude,
                        coords.longitude
                    ),
                    50
                )
            );

            // Description prefers the street address and falls back to the full text; the title
            // prefers the primary text and falls back to that description.
            String description = address.getAddress();
            if (description == null) {
                description = address.getFullText();
            }

            CharSequence primary = address.getPrimaryText();
            String title = primary != null ? primary.toString() : description;

            fences.add(
                new GeoFence(
                    UUID.randomUUID(),
                    title,
                    type,
                    index + 1,
                    collectionId,
                    uuid,
                    description,
                    0,
                    0,
                    g
                )
            );
        }

        // The request is asynchronous; the callback is told only after the reply arrives.
        FleetManager.SetGeoFences(id, fences, new QueryHandler() {

            @Override
            public void Result(Object fences) {
                // The fences in the reply, not the list built above, are what get saved.
                JourneyManager.saveFences(JourneyManager.this, (ArrayList) fences, cacheType);
                if (callback != null) {
                    final boolean saved = true;
                    ((SaveResultCallback) callback).onSaved(saved);
                }
            }

            @Override
            public void OnFail(int code, String info) {
                if (callback != null) {
                    final boolean saved = false;
                    ((SaveResultCallback) callback).onSaved(saved);
                }
            }
        });
    }

    /**
     * Get the collection name for the current account, forgetting the collection id when it changes
     */
    public String getCacheKey(final Context context) {
        // Example: consumer id 42 gives Journeys42.
        String consumerKey = "Journeys" + AccountManager.getInstance(context).getConsumerId();
        // cacheKey is null at start and after clearJourneys, so the first call always drops
        // collectionId and a new lookup is needed.
        if (!consumerKey.equals(cacheKey)) {
            collectionId = null;
            cacheKey = consumerKey;
        }
        return cacheKey;
    }

    /**
     * Get the trip fences of the current collection and store them in the main cache
     */
    public void fetchFences(final ResultCallback callback) {
        // Queries only trip fences of the current collection and saves them under the main-cache
        // type; the page details of the reply are not read.
        ArrayList<String> ids = new ArrayList<String>();
        ids.add(collectionId);

        ArrayList<GeoFence.Type> types = new ArrayList<>();
        types.add(GeoFence.Type.trip);

        FleetManager.GetGeoFences(ids,
            types,
            new ArrayList<>(),
            1,
            50,
            new PaginatedQueryHandler() {

                @Override
                public void Result(int page, int pages, int total, Object fences) {
                    saveFences(JourneyManager.this, (ArrayList<GeoFence>) fences, CacheType.__main_cache__);
                    if (callback != null) {
                        callback.onResult(true);
                    }
                }

                @Override
                public void OnFail(int code, String info) {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            }
        );
    }

    /**
     * Converts fences into one JourneyEntity per kept fence plus two point lists keyed by fence
     * id: route points from the trip geometry and step points from start, stop and end circles.
     */
    public static void saveFences(final JourneyManager manager,
                                  final ArrayList<GeoFence> fences,
                                  final CacheType type)
    {
        final ArrayList<JourneyEntity> journeys = new ArrayList<>();
        final Map<String, List<JourneyPointEntity>> trips = new HashMap<>();
        final Map<String, List<JourneyPointEntity>> paths = new HashMap<>();
        // A repeated fence id adds another JourneyEntity but replaces the earlier point lists in
        // both maps.
        for (final GeoFence fence : fences) {
            final String journeyId = fence.Id();
            final List<JourneyPointEntity> tripInfo = new ArrayList<>();
            final List<JourneyPointEntity> tripPath = new ArrayList<>();

            switch (fence.Type()) {
                case trip:
                    List<GeoFenceGeometry.Point> points;
                    // Polygon and polyline vertices become route points numbered 0, 1, 2 and so on
                    // in their given order.
                    switch (fence.Geometry().Type()) {
                        case polygon:
                            points = fence.Geometry().Polygon();
                            break;
                        case polyline:
                            points = fence.Geometry().Polyline().Coordinates();
                            break;
                        // continue skips the journey row and both map entries for this fence, not
                        // just its points.
                        default:
                            // Trips without a polygon or polyline are not stored
                            continue;
                    }
                    int index = 0;
                    for (final GeoFenceGeometry.Point point : points) {
                        tripPath.add(
                            new JourneyPointEntity(
                                journeyId,
                                PointType.__route__,
                                index++,
                                point.Lat(),
                                point.Lng(),
                                null)
                        );
                    }
                    // A child fence counts only if its geometry is a circle and its type is stop,
                    // start or end; each keeps its own order and address.
                    for (final GeoFence child : fence.Children()) {
                        switch (child.Geometry().Type()) {
                            case circle: {
                                final GeoFenceGeometry.Point origin = child.Geometry().Circle();
                                switch (child.Type()) {
                                    case stop:
                                        tripInfo.add(
                                            new JourneyPointEntity(
                                                journeyId,
                                                PointType.__step_stop__,
                                                child.Order(),
                                                origin.Lat(),
                                                origin.Lng(),
                                                child.Address())
                                        );
                                        break;

                                    case start:
                                        tripInfo.add(
                                            new JourneyPointEntity(
                                                journeyId,
                                                PointType.__step_start__,
                                                child.Order(),
                                                origin.Lat(),
                                                origin.Lng(),
                                                child.Address())
                                        );
                                        break;

                                    case end:
                                        tripInfo.add(
                                            new JourneyPointEntity(
                                                journeyId,
                                                PointType.__step_end__,
                                                child.Order(),
                                                origin.Lat(),
                                                origin.Lng(),
                                                child.Address())
                                        );
                                        break;

                                    default:
                                        break;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    break;
                // A start, stop or end fence that arrives without a parent trip becomes its own
                // journey with one step point, if its geometry is a circle.
                case start: {
                    if (fence.Geometry().Type() == GeoFenceGeometry.Type.circle) {
                        final GeoFenceGeometry.Point point = fence.Geometry().Circle();
                        tripInfo.add(
                            new JourneyPointEntity(
                                journeyId,
                                PointType.__step_start__,
                                fence.Order(),
                                point.Lat(),
                                point.Lng(),
                                fence.Address()
                            )
                        );
                    }
                    break;
                }
                case stop: {
                    if (fence.Geometry().Type() == GeoFenceGeometry.Type.circle) {
                        final GeoFenceGeometry.Point point = fence.Geometry().Circle();
                        tripInfo.add(
                            new JourneyPointEntity(
                                journeyId,
                                PointType.__step_stop__,
                                fence.Order(),
                                point.Lat(),
                                point.Lng(),
                                fence.Address()
                            )
                        );
                    }
                    break;
                }
                case end: {
                    if (fence.Geometry().Type() == GeoFenceGeometry.Type.circle) {
                        final GeoFenceGeometry.Point point = fence.Geometry().Circle();
                        tripInfo.add(
                            new JourneyPointEntity(
                                journeyId,
                                PointType.__step_end__,
                                fence.Order(),
                                point.Lat(),
                                point.Lng(),
                                fence.Address()
                            )
                        );
                    }
                    break;
                }
                // Any other fence type still gets a journey row, with empty point lists.
                default:
                    break;
            }
            // Every row is tagged with the type passed in, for example the main-cache type from
            // fetchFences.
            journeys.add(
                new JourneyEntity(
                    journeyId,
                    fence.Name(),
                    fence.DistanceMeters(),
                    fence.DurMS(),
                    fence.CreatedAt(),
                    type)
            );
            trips.put(journeyId, tripInfo);
            paths.put(journeyId, tripPath);
        }

        final JourneyDB db = manager.db;

        // Three tasks are handed to db.executor in this order: journey rows, then route points
        // with flag false, then step points with flag true.
        db.executor.execute(
            new SaveJourneysTask(
                db,
                journeys)
        );

        db.executor.execute(
            new SyncJourneyPointsTask(
                db,
                paths,
                false)
        );

        db.executor.execute(
            new SyncJourneyPointsTask(
                db,
                trips,
                true)
        );
    }

    /**
     * Run the database maintenance task and forget the cached collection
     */
    public void clearJourneys() {
        db.executor.execute(
            new DbMaintenanceTask(
                db
            )
        );
        // Both fields are cleared right after queuing the task, so the next getCacheKey rebuilds
        // the key and a lookup must find the collection again.
        cacheKey = collectionId = null;
    }
}
