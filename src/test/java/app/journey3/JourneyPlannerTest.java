package app.journey3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Engine;
import com.talvolia.datamodel.JourneyAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import app.journey.JourneyManager;
import app.journey2.AddressSearchAdapter;
import app.journey2.DirectionsAdapter;
import app.journey2.JourneyAdapter;
import app.journeys.store.JourneyEntity;
import app.service.DistanceFormatter;

/**
 * The journey planner and the journey list, as their screens join them: addresses found by typed
 * text, the route the engine stand-in draws between them, the save through the journey
 * collection, the list read back from JourneyDB, and the camera framing the stops.
 */
@RunWith(RobolectricTestRunner.class)
public class JourneyPlannerTest {
    private Context context;

    @Before
    public void startEngine() {
        context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        final CountDownLatch started = new CountDownLatch(1);
        Engine.Init(context, "test-device", "driver-" + UUID.randomUUID(), "secret",
                Engine.MonitoringMode.UNMONITORED, null, null, new CompletionListener() {
                    @Override
                    public void OnSuccess() {
                        started.countDown();
                    }

                    @Override
                    public void OnFail(int code, String msg) {
                        fail("Engine did not start: " + code);
                    }
                });
        waitFor(() -> started.getCount() == 0);
    }

    @After
    public void stopEngine() {
        final CountDownLatch stopped = new CountDownLatch(1);
        Engine.Destroy(context, stopped::countDown);
        waitFor(() -> stopped.getCount() == 0);
    }

    /** Runs the main looper's messages, a frame at a time, until the condition holds (10 s at most). */
    private static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (System.currentTimeMillis() > deadline) {
                fail("Condition not met within 10 s");
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private int storedJourneys() {
        try (Cursor rows = JourneyManager.getInstance(context).db.query("SELECT COUNT(*) FROM JourneyEntity", null)) {
            rows.moveToFirst();
            return rows.getInt(0);
        }
    }

    private static <F extends Fragment> F show(F fragment) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout root = new FrameLayout(host);
        root.setId(View.generateViewId());
        host.setContentView(root);
        host.getSupportFragmentManager().beginTransaction().add(root.getId(), fragment).commitNow();
        return fragment;
    }

    /** Starts editing a row, types the text and picks the first place found. */
    private static void pick(AddJourneyFragment planner, int row, String text) {
        ((DirectionsAdapter) planner.directionsList.getAdapter()).listener.onStartEdit(row, planner.addresses.size());
        planner.searchEditText.setText(text);
        AddressSearchAdapter results = (AddressSearchAdapter) planner.searchResultsList.getAdapter();
        waitFor(() -> !results.getCurrentList().isEmpty());
        JourneyAddress first = results.getCurrentList().get(0);
        results.pick(planner.getContext(), first, 0);
        waitFor(() -> planner.addresses.get(row) == first);
    }

    private static AddJourneyFragment plannerWithRoute() {
        AddJourneyFragment planner = show(new AddJourneyFragment());
        waitFor(() -> planner.googleMap != null);
        pick(planner, 0, "cn tow");
        pick(planner, 1, "union st");
        waitFor(() -> planner.saveButton.getVisibility() == View.VISIBLE);
        return planner;
    }

    @Test
    public void aJourneyWithTwoStopsIsSavedThenListedWithItsDistance() {
        AddJourneyFragment planner = plannerWithRoute();
        // The straight route from the CN Tower to Union Station is about 600 m.
        double meters = planner.routeState.totalDistance;
        assertTrue("route of " + meters + " m", meters > 550 && meters < 650);
        assertEquals(DistanceFormatter.formatDistanceShort(context, meters), planner.distanceText.getText().toString());

        planner.saveButton.performClick();
        // Saved through the account's journey collection into JourneyDB.
        waitFor(() -> storedJourneys() > 0);

        JourneyListFragment list = show(new JourneyListFragment());
        RecyclerView cards = list.recyclerView;
        waitFor(() -> cards.getAdapter().getItemCount() == 1);
        JourneyEntity journey = ((JourneyAdapter) cards.getAdapter()).getCurrentList().get(0);
        assertEquals(meters, journey.distance, 0.01);
        assertTrue(journey.name.startsWith("Journey-"));

        waitFor(() -> cards.findViewHolderForAdapterPosition(0) != null
                && ((JourneyAdapter.JourneyViewHolder) cards.findViewHolderForAdapterPosition(0)).stops != null);
        JourneyAdapter.JourneyViewHolder card = (JourneyAdapter.JourneyViewHolder) cards.findViewHolderForAdapterPosition(0);
        assertEquals(DistanceFormatter.formatDistanceShort(context, meters), card.distanceView.getText().toString());
        assertEquals(View.VISIBLE, card.distanceView.getVisibility());
        assertEquals(2, card.stops.size());
        assertEquals("290 Bremner Blvd, Toronto, ON M5V 3L9, Canada", card.stops.get(0).address);
        assertEquals("65 Front St W, Toronto, ON M5J 1E6, Canada", card.stops.get(1).address);
    }

    @Test
    public void theCameraFramesTheStopsWithTheirMarginsAndStaysPutForTheSameStops() {
        AddJourneyFragment planner = plannerWithRoute();
        // Spans under 0.4 degrees get the 0.2 degree minimum margin on every side.
        LatLngBounds expected = new LatLngBounds(new LatLng(43.6426 - 0.2, -79.3871 - 0.2),
                new LatLng(43.6453 + 0.2, -79.3806 + 0.2));
        assertEquals(expected, planner.mapBounds);
        CameraPosition camera = planner.googleMap.delegate.getCameraPosition();
        assertEquals(expected.getCenter().latitude, camera.target.latitude, 0.01);
        assertEquals(expected.getCenter().longitude, camera.target.longitude, 1e-6);
        assertTrue(expected.contains(new LatLng(camera.target.latitude, camera.target.longitude)));

        // Routing the same stops again leaves the camera where it was moved.
        LatLng elsewhere = new LatLng(43.70, -79.40);
        planner.googleMap.moveCamera(CameraUpdateFactory.newLatLng(elsewhere));
        planner.updateMapRoute();
        assertEquals(expected, planner.mapBounds);
        assertEquals(elsewhere, planner.googleMap.delegate.getCameraPosition().target);

        // Another destination frames the new stops.
        pick(planner, 1, "royal ontario");
        assertNotEquals(expected, planner.mapBounds);
        assertEquals(43.6677 + 0.2, planner.mapBounds.northeast.latitude, 1e-9);
    }
}
