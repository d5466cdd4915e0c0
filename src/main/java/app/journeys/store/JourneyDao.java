/*
 * Declares the journey table operations: a one-shot lookup by id, LiveData views by id and by
 * cache group, insert, update, and a conversion of a Journey plus point data into a
 * PreparedJourney.
 */
package app.journeys.store;

import androidx.lifecycle.LiveData;

import model.Journey;
import prepare.PreparedJourney;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public abstract class JourneyDao {

    public abstract JourneyEntity findById(final String journeyId);

    public abstract LiveData<JourneyEntity> observeById(final String journeyId);

    public abstract LiveData<List<JourneyEntity>> observeByCacheType(final CacheType cacheType);

    public abstract void insert(final JourneyEntity journey);

    public abstract void update(final JourneyEntity journey);

    public abstract PreparedJourney prepareJourney(final Journey journey, final Map point_data) throws IOException;
    
}
