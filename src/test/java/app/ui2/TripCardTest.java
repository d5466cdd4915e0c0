package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.aware360.iDriveAware.R;
import com.google.android.gms.maps.model.Marker;
import com.mivaren.context.ActivityManager;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Engine;
import com.mivaren.context.TelematicsEvent;
import com.talvolia.activities.TripDetailsActivity;
import com.talvolia.datamodel.BWTrip;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import app.service.ServiceFactory;
import app.service.TelematicsEventsListener;
import app.service.TripService;

/**
 * A trip recorded by the engine stand-in, opened on its own card with a live map, and the
 * telematics events plotted on that map as the engine answers them (the stand-in records none
 * itself, so the test hands the answer).
 */
@RunWith(RobolectricTestRunner.class)
public class TripCardTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void stopEngine() {
        final CountDownLatch stopped = new CountDownLatch(1);
        Engine.Destroy(context, stopped::countDown);
        waitFor(() -> stopped.getCount() == 0);
    }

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

    /** A manual trip, started and stopped on the engine stand-in, which analyzes it. */
    private UUID recordTrip() {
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
        UUID id = ActivityManager.StartManualTrip();
        ActivityManager.StopManualTrip(id);
        return id;
    }

    private static TelematicsEvent event(long id, String type, double lat, double lng) throws JSONException {
        JSONObject json = new JSONObject().put("id", id).put("type", type).put("lat", lat).put("lng", lng)
                .put("severity", 3.1).put("time", System.currentTimeMillis()).put("label", "");
        if (type.equals("SPEED")) {
            json.put("mapPoints", new JSONArray().put(new JSONObject().put("lat", lat).put("lng", lng))
                    .put(new JSONObject().put("lat", lat + 0.001).put("lng", lng + 0.002)));
        }
        return new TelematicsEvent(json);
    }

    @Test
    public void aRecordedTripIsShownWithItsEvents() throws JSONException {
        UUID id = recordTrip();
        // The trips list's refresh brings the engine's drives into the local store.
        TripService trips = (TripService) ServiceFactory.getInstance(context).getService(16);
        final CountDownLatch synced = new CountDownLatch(1);
        trips.syncTrips(new TripService.TripActionCallback() {
            @Override
            public void onError(String error) {
                fail("sync failed: " + error);
            }

            @Override
            public void onSuccess() {
                synced.countDown();
            }
        });
        waitFor(() -> synced.getCount() == 0);

        // The trip's card, opened at its acceleration event (id 7).
        Intent intent = new Intent(context, TripDetailsActivity.class)
                .putExtra("KEY_TRIP_ID", id.toString()).putExtra("KEY_EVENT_ID", 7L);
        TripDetailsActivity screen = Robolectric.buildActivity(TripDetailsActivity.class, intent).setup().get();
        TripsFragment fragment = (TripsFragment) screen.getSupportFragmentManager().getFragments().get(1);
        waitFor(() -> fragment.tripAdapter != null && fragment.tripAdapter.getCount() == 1
                && fragment.tripList.getChildCount() > 0
                && ((TripCardAdapter.TripViewHolder) fragment.tripList.getChildAt(0).getTag()).mapFragment != null);
        TripCardAdapter adapter = fragment.tripAdapter;
        TripCardAdapter.TripViewHolder card = (TripCardAdapter.TripViewHolder) fragment.tripList.getChildAt(0).getTag();
        BWTrip trip = card.trip;
        assertEquals(id, trip.getId());
        // A single trip's card carries a live map.
        assertEquals(View.VISIBLE, card.mapView.getVisibility());

        // The events as the engine answers them: one marker each, counted by kind, hidden until
        // their row is picked, except the event the card was opened at.
        ArrayList<TelematicsEvent> events = new ArrayList<>();
        events.add(event(7, "ACCEL", 43.6430, -79.3860));
        events.add(event(8, "BRAKE", 43.6445, -79.3830));
        events.add(event(9, "SPEED", 43.6450, -79.3815));
        new TelematicsEventsListener(new TripEventPlotter(adapter, trip, card)).Result(events);
        waitFor(() -> card.speedEvents.size() == 1);

        assertEquals("1", card.accelText.getText().toString());
        assertEquals("1", card.brakeText.getText().toString());
        assertEquals("0", card.turnText.getText().toString());
        assertEquals("1", card.speedText.getText().toString());
        assertEquals("0", card.phoneText.getText().toString());
        Marker selected = card.accelEvents.get(0);
        assertTrue(selected.isVisible());
        assertFalse(card.brakeEvents.get(0).isVisible());
        assertFalse(card.eventOverlays.get(0).isVisible());
        assertEquals(2, card.eventOverlays.get(0).getPoints().size());

        // The opened event's details window, built for the card's activity.
        assertTrue(selected.isInfoWindowShown());
        View window = selected.getInfoWindowView();
        assertNotNull(window);
        assertEquals(screen.getString(R.string.Acceleration),
                ((TextView) window.findViewById(R.id.tv_title)).getText().toString());
    }
}
