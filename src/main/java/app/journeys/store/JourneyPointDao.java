/*
 * Declares the journey point operations: deletes, finds and observes split into route points and
 * other points by type, bulk insert of points, plus lookups and track insertion that take a Query.
 */
package app.journeys.store;

import androidx.lifecycle.LiveData;

import defaults.DefaultValues;
import lookup.Batch;
import lookup.Lookup;
import lookup.ObjectLookup;
import query.Query;
import track.Track;

import java.util.List;

public abstract class JourneyPointDao {

    // Runs queryBatch with the default list in place of the given one.
    public static Batch queryBatchDefault(final JourneyPointDao dao,
                                          final Query query,
                                          final List requests,
                                          final int defaultsMask,
                                          final Object marker) {
        return dao.queryBatch(query, DefaultValues.LIST);
    }

    /**
     * Removes only the route points of the given journey, leaving its other points in place.
     */
    public abstract void deleteRoutePoints(final String journeyId);

    /**
     * Removes every point of the journey except its route points.
     */
    public abstract void deleteOtherPoints(final String journeyId);

    /**
     * LiveData of one journey's route points that refreshes whenever the point table changes.
     */
    public abstract LiveData<List<JourneyPointEntity>> observeRoutePoints(final String journeyId);

    public abstract LiveData<List<JourneyPointEntity>> observeOtherPoints(final String journeyId);

    /**
     * One-shot read of the same route points that observeRoutePoints emits.
     */
    public abstract List<JourneyPointEntity> findRoutePoints(final String journeyId);

    public abstract List<JourneyPointEntity> findOtherPoints(final String journeyId);

    /**
     * Writes all given points in one call, whatever journey and type each one carries.
     */
    public abstract void insertPoints(final List<JourneyPointEntity> points);

    public abstract Lookup queryByKey(final Query query, final String key);

    public abstract Batch queryBatch(final Query query, final List requests);

    public abstract ObjectLookup queryByObject(final Query query, final Object item);

    public abstract void insertTrack(final Track track);

}
