package app.journeys.store;

import static org.junit.Assert.assertEquals;

import androidx.room.Room;

import com.talvolia.journeys.db.JourneyDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The journeys store as JourneyManager fills it: a journey is written by id (updated, not doubled),
 * and a sync replaces a journey's route or step points only when their number changed, leaving
 * the other kind alone.
 */
@RunWith(RobolectricTestRunner.class)
public class JourneyStoreTest {
    private JourneyDB db;

    @Before
    public void openDatabase() {
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), JourneyDB.class)
                .allowMainThreadQueries().build();
    }

    @After
    public void closeDatabase() {
        db.close();
    }

    private static JourneyPointEntity point(PointType type, long idx, double lat) {
        return new JourneyPointEntity("j1", type, idx, lat, -79.38, type == PointType.__route__ ? null : "Stop " + idx);
    }

    private void sync(boolean steps, JourneyPointEntity... points) {
        Map<String, List<JourneyPointEntity>> byJourney = new HashMap<>();
        byJourney.put("j1", new ArrayList<>(Arrays.asList(points)));
        new SyncJourneyPointsTask(db, byJourney, steps).run();
    }

    @Test
    public void journeysAreUpdatedByIdAndPointsReplacedWhenTheirNumberChanges() {
        new SaveJourneysTask(db, Collections.singletonList(
                new JourneyEntity("j1", "Journey-1", 1200.0, 90000L, 1L, CacheType.__single_cache__))).run();
        new SaveJourneysTask(db, Collections.singletonList(
                new JourneyEntity("j1", "Journey-1", 1350.5, 95000L, 1L, CacheType.__main_cache__))).run();

        JourneyEntity stored = db.journeyDao().findById("j1");
        assertEquals(1350.5, stored.distance, 0.0);
        assertEquals(CacheType.__main_cache__, stored.cacheType);

        // Points of an unknown journey are not stored.
        Map<String, List<JourneyPointEntity>> orphan = new HashMap<>();
        orphan.put("j2", new ArrayList<>(Collections.singletonList(
                new JourneyPointEntity("j2", PointType.__route__, 0, 1, 1, null))));
        new SyncJourneyPointsTask(db, orphan, false).run();
        assertEquals(0, db.journeyPointDao().findRoutePoints("j2").size());

        sync(false, point(PointType.__route__, 0, 43.60), point(PointType.__route__, 1, 43.61));
        sync(true, point(PointType.__step_start__, 1, 43.60), point(PointType.__step_end__, 2, 43.61));
        // The same number of route points counts as up to date: the stored ones stay.
        sync(false, point(PointType.__route__, 0, 10.0), point(PointType.__route__, 1, 10.0));
        assertEquals(43.60, db.journeyPointDao().findRoutePoints("j1").get(0).lat, 0.0);

        // Another number replaces all route points, and the steps keep theirs.
        sync(false, point(PointType.__route__, 0, 43.70), point(PointType.__route__, 1, 43.71),
                point(PointType.__route__, 2, 43.72));
        List<JourneyPointEntity> route = db.journeyPointDao().findRoutePoints("j1");
        assertEquals(3, route.size());
        assertEquals(43.72, route.get(2).lat, 0.0);
        List<JourneyPointEntity> steps = db.journeyPointDao().findOtherPoints("j1");
        assertEquals(2, steps.size());
        assertEquals(PointType.__step_end__, steps.get(1).type);
        assertEquals("Stop 2", steps.get(1).address);
    }
}
