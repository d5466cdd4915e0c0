/*
 * Exposes one journey's points as two LiveData lists driven by the journey field. Setting journey
 * makes each switchMap swap to a new DAO query for that journey's id. asStops turns each emitted
 * row list into JourneyStop objects.
 */
package w2;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.talvolia.journeys.db.JourneyDB;

import java.util.List;

import app.journey.JourneyManager;
import app.journeys.store.JourneyEntity;
import app.journeys.store.JourneyPointEntity;
import app.journeys.store.JourneyStop;
import kotlin.jvm.functions.Function1;

/**
 * Data of one journey card: set journey, and stops (its start, stops and end, in order) and
 * segments (the points of its route line) follow that journey's stored points in JourneyDB.
 */
public final class JourneyViewModel extends AndroidViewModel {

    /**
     * The input of the view model: stops and segments produce nothing until a value is set here
     * and they are observed.
     */
    public final MutableLiveData<JourneyEntity> journey = new MutableLiveData<>();

    public final LiveData<List<JourneyStop>> stops;

    public final LiveData<List<JourneyStop>> segments;

    public JourneyViewModel(@NonNull final Application application) {
        super(application);
        final JourneyDB db = JourneyManager.getInstance(application).db;
        // switchMap drops the previous journey's query when a new journey is set, so a list never
        // mixes the points of two journeys.
        stops = Transformations.switchMap(journey, new Function1<JourneyEntity, LiveData<List<JourneyStop>>>() {
            @Override
            public LiveData<List<JourneyStop>> invoke(final JourneyEntity entity) {
                return asStops(db.journeyPointDao().observeOtherPoints(entity.id));
            }
        });
        segments = Transformations.switchMap(journey, new Function1<JourneyEntity, LiveData<List<JourneyStop>>>() {
            @Override
            public LiveData<List<JourneyStop>> invoke(final JourneyEntity entity) {
                return asStops(db.journeyPointDao().observeRoutePoints(entity.id));
            }
        });
    }

    /**
     * Transformations.map runs JourneyStop.of on the main thread for every list the query emits,
     * so both outputs stay in step with the stored points.
     */
    private static LiveData<List<JourneyStop>> asStops(final LiveData<List<JourneyPointEntity>> points) {
        return Transformations.map(points, new Function1<List<JourneyPointEntity>, List<JourneyStop>>() {
            @Override
            public List<JourneyStop> invoke(final List<JourneyPointEntity> list) {
                return JourneyStop.of(list);
            }
        });
    }

}
