package com.talvolia.journeys.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aware360.iDriveAware.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.mivaren.context.FleetManager;
import com.mivaren.context.QueryHandler;
import com.talvolia.activities.JobLogsActivity;
import com.talvolia.activities.TripsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import app.core.AccountManager;
import app.journey.JourneyManager;
import app.journey2.AddressSearchAdapter;
import app.journey2.DirectionsAdapter;
import app.journey2.JourneyAdapter;
import app.journey3.AddJourneyFragment;
import app.journey3.JourneyListFragment;
import app.service.DistanceFormatter;
import app.service.JobRepository;
import app.service.ServiceFactory;
import start.Accounts;
import start.FromLauncher;

/**
 * The journeys jobs, for a driver of the seed's fleet (whose client config shows journeys): the
 * planner reached from the Trips header, its stops found by typed text (the Places replacement's
 * address list) and the route the engine draws between them, the save into the driver's journey
 * collection, the list read back, and the journey opened in Google Maps; a journey made for a
 * job, which becomes that job's journey; and a stop swiped away, after which the stop left is the
 * origin.
 */
@RunWith(RobolectricTestRunner.class)
public class JourneysTest extends FromLauncher {
    private void start() {
        Accounts.signedIn(app, "driver-" + UUID.randomUUID() + "@example.com", "secret1");
        device.grantMonitoringPermissions();
        device.start();
        device.waitFor(JobLogsActivity.class);
    }

    private static <F extends Fragment> F fragment(androidx.fragment.app.FragmentActivity screen, Class<F> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("No " + type.getSimpleName() + " on " + screen);
    }

    private AddJourneyFragment planner() {
        AddJourneyFragment planner = fragment(device.waitFor(AddJourneyActivity.class), AddJourneyFragment.class);
        device.waitFor("the map", () -> planner.googleMap != null);
        return planner;
    }

    /** Taps the planner's stop at this row, types the text, and taps the first address found. */
    private void pick(AddJourneyFragment planner, int row, String typed) {
        planner.directionsList.findViewHolderForAdapterPosition(row).itemView.performClick();
        device.type(R.id.edit_text_search, typed);
        RecyclerView results = planner.searchResultsList;
        device.waitFor("the addresses found", () -> results.getAdapter().getItemCount() > 0
                && results.findViewHolderForAdapterPosition(0) != null);
        Object first = ((AddressSearchAdapter) results.getAdapter()).getCurrentList().get(0);
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        device.waitFor("the stop", () -> planner.addresses.get(row) == first);
    }

    /** From the CN Tower to Union Station: a straight route of about 600 m. */
    private AddJourneyFragment planTheRoute() {
        AddJourneyFragment planner = planner();
        pick(planner, 0, "cn tow");
        pick(planner, 1, "union st");
        device.waitFor("the route", () -> planner.saveButton.getVisibility() == View.VISIBLE);
        return planner;
    }

    @Test
    public void aJourneyWithTwoStopsIsCreatedListedAndOpenedInGoogleMaps() {
        start();
        device.tap(R.id.layout_trips);
        device.waitFor(TripsActivity.class);
        device.tap(R.id.header_right_button_frame);
        JourneysActivity journeys = device.waitFor(JourneysActivity.class);
        device.waitFor("the empty list", () -> device.describe().contains(app.getString(R.string.no_journeys)));

        device.tap(R.id.header_right_button_frame);
        AddJourneyFragment planner = planTheRoute();
        double meters = planner.routeState.totalDistance;
        assertTrue("route of " + meters + " m", meters > 550 && meters < 650);
        String distance = DistanceFormatter.formatDistanceShort(app, meters);
        assertEquals(distance, planner.distanceText.getText().toString());
        device.tap(R.id.button_save);

        // Saved, the planner goes back to the list; pulled down, the list shows the journey.
        assertEquals(journeys, device.waitFor(JourneysActivity.class));
        JourneyListFragment list = fragment(journeys, JourneyListFragment.class);
        list.loadJourneys();
        RecyclerView cards = list.recyclerView;
        device.waitFor("the journey's card", () -> cards.getAdapter().getItemCount() == 1
                && cards.findViewHolderForAdapterPosition(0) != null
                && ((JourneyAdapter.JourneyViewHolder) cards.findViewHolderForAdapterPosition(0)).stops != null);
        JourneyAdapter.JourneyViewHolder card = (JourneyAdapter.JourneyViewHolder) cards.findViewHolderForAdapterPosition(0);
        assertTrue(card.journey.name.startsWith("Journey-"));
        assertEquals(View.VISIBLE, card.titleView.getVisibility());
        assertEquals(card.journey.name, card.titleView.getText().toString());
        assertEquals(distance, card.distanceView.getText().toString());
        assertEquals(View.VISIBLE, card.distanceView.getVisibility());
        assertEquals(2, card.stops.size());

        // Navigate opens Google Maps' directions from the first stop to the last.
        card.itemView.findViewById(R.id.image_button_navigate).performClick();
        Intent maps = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("https://www.google.com/maps/dir/?api=1"
                + "&origin=290+Bremner+Blvd%2C+Toronto%2C+ON+M5V+3L9%2C+Canada"
                + "&destination=65+Front+St+W%2C+Toronto%2C+ON+M5J+1E6%2C+Canada", maps.getDataString());
    }

    @Test
    public void aJourneyMadeForAJobBecomesTheJobsJourney() {
        start();
        final Integer[] job = new Integer[1];
        FleetManager.CreateJob((int) AccountManager.getInstance(app).getConsumerId(), 101, 0, new QueryHandler<Integer>() {
            @Override
            public void Result(Integer id) {
                job[0] = id;
            }

            @Override
            public void OnFail(int code, String msg) {
                job[0] = -code;
            }
        });
        device.waitFor("the job", () -> job[0] != null);
        assertTrue(job[0] > 0);

        // The job's "create journey" cell opens the planner with the job's id.
        device.open(new Intent(app, AddJourneyActivity.class).putExtra("JobId", job[0].intValue()));
        planTheRoute();
        device.tap(R.id.button_save);

        // Saved, the job is reloaded with its journey (the route's fence) and the planner closes.
        device.waitFor(JobLogsActivity.class);
        JobRepository jobs = (JobRepository) ServiceFactory.getInstance(app).getService(31);
        String journey = jobs.getJob(job[0]).getGeoFenceId();
        assertNotEquals(null, journey);
        device.waitFor("the stored journey", () -> {
            try (Cursor rows = JourneyManager.getInstance(app).db.query("SELECT name FROM JourneyEntity WHERE id = ?", new Object[]{journey})) {
                return rows.moveToFirst() && rows.getString(0).startsWith("Journey-");
            }
        });
    }

    @Test
    public void theMapFramesTheStopsWithTheirMarginsAndStaysPutForTheSameStops() {
        start();
        device.open(new Intent(app, AddJourneyActivity.class));
        AddJourneyFragment planner = planTheRoute();
        // Spans under 0.4 degrees get the 0.2 degree minimum margin on every side.
        LatLngBounds expected = new LatLngBounds(new LatLng(43.6426 - 0.2, -79.3871 - 0.2),
                new LatLng(43.6453 + 0.2, -79.3806 + 0.2));
        assertEquals(expected, planner.mapBounds);
        CameraPosition camera = planner.googleMap.delegate.getCameraPosition();
        assertEquals(expected.getCenter().latitude, camera.target.latitude, 0.01);
        assertEquals(expected.getCenter().longitude, camera.target.longitude, 1e-6);

        // Routing the same stops again leaves the camera where the user moved it.
        LatLng elsewhere = new LatLng(43.70, -79.40);
        planner.googleMap.moveCamera(CameraUpdateFactory.newLatLng(elsewhere));
        planner.updateMapRoute();
        device.runFor(200);
        assertEquals(expected, planner.mapBounds);
        assertEquals(elsewhere, planner.googleMap.delegate.getCameraPosition().target);

        // Another destination frames the new stops.
        pick(planner, 1, "royal ontario");
        assertNotEquals(expected, planner.mapBounds);
        assertEquals(43.6677 + 0.2, planner.mapBounds.northeast.latitude, 1e-9);
    }

    @Test
    public void theStopLeftAfterASwipeDeleteIsShownAsTheOrigin() {
        start();
        device.open(new Intent(app, AddJourneyActivity.class));
        AddJourneyFragment planner = planner();
        ((DirectionsAdapter) planner.directionsList.getAdapter()).listener.onDeleteClicked(0);
        device.waitFor("the row left", () -> planner.directionsList.getAdapter().getItemCount() == 1
                && !planner.directionsList.isAnimating() && planner.directionsList.findViewHolderForAdapterPosition(0) != null);
        DirectionsAdapter.DirectionViewHolder row =
                (DirectionsAdapter.DirectionViewHolder) planner.directionsList.findViewHolderForAdapterPosition(0);
        assertEquals(app.getString(R.string.origin_symbol), row.badgeView.getText().toString());
        assertEquals(app.getString(R.string.AddressIndex, 1), row.addressView.getText().toString());
    }
}
