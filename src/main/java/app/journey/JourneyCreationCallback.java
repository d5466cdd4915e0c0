/*
 * Holds every argument of a journey creation until a collection lookup answers, then either
 * forwards them unchanged to JourneyManager.createJourney or reports a failed save. It is meant to
 * be the ResultCallback of a lookup, turning the lookup's boolean into the creation step.
 */
package app.journey;

import android.content.Context;

import com.talvolia.datamodel.JourneyAddress;
import com.mivaren.context.Point;

import java.util.List;

import app.journeys.store.CacheType;

import app.journey3.SaveResultCallback;

/**
 * Creates the journey once the collection is known.
 */
public final class JourneyCreationCallback implements JourneyManager.ResultCallback {

    public final JourneyManager manager;

    public final Context context;

    public final Integer fleetId;

    public final double distance;

    public final long duration;

    public final List<JourneyAddress> addresses;

    public final List<Point> points;

    public final CacheType cacheType;

    public final JourneyManager.CreateCallback callback;

    /**
     * addresses and points are taken as raw lists and kept in the typed fields; createJourney
     * reads their items as JourneyAddress and Point.
     */
    public JourneyCreationCallback(final JourneyManager manager,
                                   final Context context,
                                   final Integer fleetId,
                                   final double distance,
                                   final long duration,
                                   final List addresses,
                                   final List points,
                                   final CacheType cacheType,
                                   JourneyManager.CreateCallback callback)
    {
        this.manager = manager;
        this.context = context;
        this.fleetId = fleetId;
        this.distance = distance;
        this.duration = duration;
        this.addresses = addresses;
        this.points = points;
        this.cacheType = cacheType;
        this.callback = callback;
    }

    @Override
    public void onResult(boolean hasCollection) {
        // When no collection is known, no request is made and the save callback, if any, hears
        // false directly, just as createJourney would answer when collectionId is null.
        if (hasCollection) {
            manager.createJourney(
                context,
                fleetId,
                distance,
                duration,
                addresses,
                points,
                cacheType,
                this.callback
            );
        } else if (callback != null) {
            ((SaveResultCallback) callback).onSaved(false);
        }
    }
}
