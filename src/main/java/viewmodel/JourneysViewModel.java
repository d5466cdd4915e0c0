package viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

import app.journey.JourneyManager;
import app.journeys.store.CacheType;
import app.journeys.store.JourneyEntity;

/**
 * Data of the journey list: the journeys of the main cache, newest first, as JourneyDB holds them
 * (JourneyManager fills it from the account's journey collection).
 */
public final class JourneysViewModel extends AndroidViewModel {

    public final JourneyManager journeyManager;

    public final LiveData<List<JourneyEntity>> journeys;

    public JourneysViewModel(@NonNull final Application application) {
        super(application);
        journeyManager = JourneyManager.getInstance(application);
        journeys = journeyManager.db.journeyDao().observeByCacheType(CacheType.__main_cache__);
    }

}
