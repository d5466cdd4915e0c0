package com.talvolia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.aware360.iDriveAware.R;
import com.mivaren.context.ActivityManager;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Drive;
import com.mivaren.context.FleetManager;
import com.mivaren.context.QueryHandler;
import com.mivaren.context.Schedule;
import com.mivaren.context.ScheduleOverride;
import com.talvolia.datamodel.BWTrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import app.core.DriveMonitor;
import app.service.DistanceFormatter;
import app.settings.store.MivarenPrefs;
import app.ui2.ScheduleFragment;
import app.ui2.TripCardAdapter;
import app.ui2.TripsFragment;
import start.Accounts;
import start.FromLauncher;

/**
 * The trips jobs, from the Trips tab of a driver of the seed's fleet (its client config shows trip
 * details, scores, events, the tag button and the schedules): the list of recorded trips, a
 * manual drive started and stopped from it, a trip tagged, a trip's details with the events the
 * engine found on it, and the schedule pager in the header. A drive is the device moving along a
 * route while a trip is recorded: the engine takes the device's locations.
 */
@RunWith(RobolectricTestRunner.class)
public class TripsTest extends FromLauncher {
    /** The time of the device's last location. */
    private long clock;

    /** A driver who signed in before, with drives detected by hand (manual mode) or not. */
    private void start(boolean manualDetection) {
        Accounts.signedIn(app, "driver-" + UUID.randomUUID() + "@example.com", "secret1");
        if (manualDetection) {
            DriveMonitor.settings = MivarenPrefs.getInstance(app);
            DriveMonitor.setMode(DriveMonitor.MonitorMode.MANUAL);
        }
        device.grantMonitoringPermissions();
        device.start();
        device.waitFor(JobLogsActivity.class);
    }

    private TripsFragment openTrips() {
        device.tap(R.id.layout_trips);
        return trips(device.waitFor(TripsActivity.class));
    }

    private static TripsFragment trips(FragmentActivity screen) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TripsFragment) {
                return (TripsFragment) fragment;
            }
        }
        throw new AssertionError("No trips list on " + screen);
    }

    /** The trip's card, once the list shows it, scrolled to it (trips of earlier tests may be listed too). */
    private TripCardAdapter.TripViewHolder card(TripsFragment list, UUID trip) {
        ListView cards = list.tripList;
        TripCardAdapter.TripViewHolder[] found = new TripCardAdapter.TripViewHolder[1];
        device.waitFor("the trip's card", () -> {
            for (int i = cards.getHeaderViewsCount(); i < cards.getCount(); i++) {
                if (((BWTrip) cards.getItemAtPosition(i)).getId().equals(trip)) {
                    View card = cards.getChildAt(i - cards.getFirstVisiblePosition());
                    if (card != null && ((TripCardAdapter.TripViewHolder) card.getTag()).trip.getId().equals(trip)) {
                        found[0] = (TripCardAdapter.TripViewHolder) card.getTag();
                    } else {
                        cards.setSelection(i);
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The device is here, the given seconds after its last location. */
    private void at(double lat, double lng, int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        clock += seconds * 1000L;
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5f);
        fix.setTime(clock);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        device.step();
    }

    /**
     * About 220 m in Toronto, 5 s between locations: east along Front St at 10 m/s, then 30 m/s
     * (a harsh acceleration), then a left turn north at 4 m/s (a harsh brake and a harsh turn).
     */
    private void driveTheRoute() {
        clock = System.currentTimeMillis();
        at(43.6426, -79.3871, 1);
        at(43.6426, -79.386479, 5);
        at(43.6426, -79.384616, 5);
        at(43.64278, -79.384616, 5);
    }

    /** A drive recorded while the app runs, as the engine records one it detects. */
    private UUID recordDrive() {
        UUID trip = ActivityManager.StartManualTrip();
        driveTheRoute();
        ActivityManager.StopManualTrip(trip);
        return trip;
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /** An engine answer, once it has come. */
    private static final class Answer<T> implements QueryHandler<T>, CompletionListener {
        volatile T value;
        volatile boolean done;
        volatile String failure;

        @Override
        public void Result(T result) {
            value = result;
            done = true;
        }

        @Override
        public void OnSuccess() {
            done = true;
        }

        @Override
        public void OnFail(int code, String msg) {
            failure = code + " " + msg;
            done = true;
        }
    }

    private <T> T answer(Answer<T> answer) {
        device.waitFor("the engine's answer", () -> answer.done);
        assertEquals(null, answer.failure);
        return answer.value;
    }

    @Test
    public void aRecordedTripIsListedWithItsMapThumbnailDistanceAndTimes() {
        start(false);
        UUID trip = recordDrive();
        TripsFragment list = openTrips();

        TripCardAdapter.TripViewHolder card = card(list, trip);
        assertEquals(DistanceFormatter.formatDistanceShort(app, card.trip.getDistanceMeters()), text(card.distanceText));
        assertTrue(card.trip.getDistanceMeters() > 200 && card.trip.getDistanceMeters() < 240);
        assertEquals(4, card.trip.getMapPoints().size());
        // The thumbnail is a snapshot of the hidden map, a card's width and 150dp high.
        device.waitFor("the thumbnail", () -> card.mapImage.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) card.mapImage.getDrawable()).getBitmap() != null);
        assertEquals(Math.round(150 * app.getResources().getDisplayMetrics().density),
                ((BitmapDrawable) card.mapImage.getDrawable()).getBitmap().getHeight());
        assertEquals(View.VISIBLE, card.mapImage.getVisibility());
    }

    @Test
    public void aManualDriveIsStartedThenStoppedFromTheTripsList() {
        start(true);
        TripsFragment list = openTrips();
        device.tap(R.id.start_monitoring_button);
        device.waitFor("the drive's card", () -> device.describe().contains(app.getString(R.string.stop)));
        ArrayList<Drive> driving = ActivityManager.ActiveManualDrives();
        assertEquals(1, driving.size());
        UUID trip = driving.get(0).Id();
        assertEquals(View.VISIBLE, card(list, trip).stopMonitoringButton.getVisibility());

        driveTheRoute();
        device.tap(R.id.id_stop_monitoring_button);
        device.tapDialogButton(DialogInterface.BUTTON_POSITIVE);

        assertTrue(ActivityManager.ActiveManualDrives().isEmpty());
        TripCardAdapter.TripViewHolder card = card(list, trip);
        assertEquals(View.GONE, card.stopMonitoringButton.getVisibility());
        device.waitFor("the drive's distance", () -> card.trip.getDistanceMeters() > 200);
        assertEquals(DistanceFormatter.formatDistanceShort(app, card.trip.getDistanceMeters()), text(card.distanceText));
    }

    @Test
    public void aTripIsTaggedAsAPassengerRideFromItsCard() {
        start(false);
        // The driver has the list open (with the sample trip) while driving, so no load of the list
        // lands after the trips' own updates.
        TripsFragment list = openTrips();
        device.waitFor("the list", () -> !list.refreshLayout.isRefreshing());
        UUID other = recordDrive();
        UUID trip = recordDrive();
        // The driver tags the trip once its analysis shows, with the tag button of its own card.
        device.waitFor("the trip's score", () -> card(list, trip).trip.getScoreMain() > 0);
        card(list, other);  // listed too
        int listed = list.tripAdapter.getCount();
        card(list, trip).tagTripButton.performClick();
        device.step();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item_passenger));

        device.waitFor("the tag", () -> text(card(list, trip).tagText).equals(app.getString(R.string.tagPassenger)));
        // The other trips stay listed.
        assertEquals(listed, list.tripAdapter.getCount());
        Answer<Drive> drive = new Answer<>();
        ActivityManager.GetDrive(trip, drive);
        assertEquals("PASSENGER", answer(drive).ContextTag());
    }

    @Test
    public void aTripsDetailsShowTheEventsFoundOnItsRouteAndItsScore() {
        start(false);
        UUID trip = recordDrive();
        TripsFragment list = openTrips();
        card(list, trip).mapLayout.performClick();
        device.step();

        TripsFragment details = trips(device.waitFor(TripDetailsActivity.class));
        TripCardAdapter.TripViewHolder card = card(details, trip);
        device.waitFor("the events", () -> card.mapFragment != null && !card.brakeEvents.isEmpty());
        // One harsh acceleration, one harsh brake and one left turn; no speeding or phone use.
        assertEquals("1", text(card.accelText));
        assertEquals("1", text(card.brakeText));
        assertEquals("1", text(card.turnText));
        assertEquals("0", text(card.speedText));
        assertEquals("0", text(card.phoneText));
        device.waitFor("the score", () -> !text(card.scoreMainText).equals("0"));
        assertEquals("98", text(card.scoreMainText));
        assertEquals(View.VISIBLE, card.scoreLayout.getVisibility());

        // An event kind's markers show when its row is picked.
        assertFalse(card.accelEvents.get(0).isVisible());
        card.accelLayout.performClick();
        assertTrue(card.accelEvents.get(0).isVisible());
        assertEquals(43.6426, card.accelEvents.get(0).getPosition().latitude, 1e-9);
        assertFalse(card.brakeEvents.get(0).isVisible());
    }

    /**
     * In automatic mode (the default) the engine tells a drive from the device's locations: a walk
     * to the car starts nothing; 30 s at vehicle speed, a red light between, start a drive where the
     * car left, and 3 minutes still end it where it stopped. East along Front St at 10 m/s, then 30
     * m/s (a harsh acceleration), a slowdown to 5 m/s (a harsh brake), 40 s at a red light, 30 s at
     * 10 m/s and a gentle stop.
     */
    @Test
    public void aDriveDetectedFromTheDevicesSpeedIsListedWithItsEvents() {
        start(false);
        // 346 s of locations, which end 16 s from now as the other drives here do.
        clock = System.currentTimeMillis() - 330000;
        at(43.6420, -79.3871, 1);
        at(43.6426, -79.3871, 60);
        at(43.6426, -79.3871, 10);
        long setOff = clock;
        at(43.6426, -79.386479, 5);
        at(43.6426, -79.384616, 5);
        double lng = -79.384305;
        at(43.6426, lng, 5);
        at(43.6426, lng, 40);
        for (int i = 0; i < 6; i++) {
            at(43.6426, lng += 0.00062146, 5);
        }
        at(43.6426, lng + 0.00031073, 5);
        for (int seconds : new int[]{5, 60, 60, 60}) {
            at(43.6426, lng + 0.00031073, seconds);
        }
        Answer<ArrayList<Drive>> drives = new Answer<>();
        ActivityManager.GetDrives(new Date(0), new Date(clock), drives);
        assertEquals(1, answer(drives).size());
        UUID trip = drives.value.get(0).Id();
        assertEquals(setOff, drives.value.get(0).StartTime());

        TripCardAdapter.TripViewHolder listed = card(openTrips(), trip);
        // 225 m up to the red light, 300 m after it and 25 m to the stop; the walk and the parked
        // minutes are no part of it, which lasted 90 s.
        assertTrue(listed.trip.getDistanceMeters() > 540 && listed.trip.getDistanceMeters() < 560);
        assertEquals("2 min", text(listed.timeText));
        listed.mapLayout.performClick();
        device.step();
        TripCardAdapter.TripViewHolder card = card(trips(device.waitFor(TripDetailsActivity.class)), trip);
        device.waitFor("the events", () -> card.mapFragment != null && !card.brakeEvents.isEmpty());
        assertEquals("1", text(card.accelText));
        assertEquals("1", text(card.brakeText));
        assertEquals("0", text(card.turnText));
    }

    @Test
    public void theHeaderPagerPagesTheSchedulesAndTogglesDuty() {
        start(false);
        // The driver's two fleets and their work hours, as the driver applied them earlier.
        answer(joinGroup("HARBOR"));
        Answer<ArrayList<Schedule>> expected = new Answer<>();
        FleetManager.GetExpectedSchedules(expected);
        for (Schedule schedule : answer(expected)) {
            Answer<Void> applied = new Answer<>();
            FleetManager.SetSchedule(schedule, applied);
            answer(applied);
        }
        openTrips();
        TripsActivity screen = (TripsActivity) device.top();
        device.waitFor("the pager", () -> screen.schedulesFragment.schedules.size() == 2);
        // Sorted by fleet name: Harbor Logistics first, then Northwind Haulage.
        ScheduleFragment harbor = page(screen, 2);
        ScheduleFragment northwind = page(screen, 1);
        assertEquals(View.INVISIBLE, harbor.getView().findViewById(R.id.image_view_left_arrow).getVisibility());
        assertEquals(View.INVISIBLE, northwind.getView().findViewById(R.id.image_view_right_arrow).getVisibility());

        // The arrows page between the fleets' schedules, whose names the header takes.
        harbor.getView().findViewById(R.id.image_view_right_arrow).performClick();
        device.waitFor("the second page", () -> text(screen.toolbar.headerText).equals("Northwind Haulage"));
        northwind.getView().findViewById(R.id.image_view_left_arrow).performClick();
        device.waitFor("the first page", () -> text(screen.toolbar.headerText).equals("Harbor Logistics"));

        // The duty switch forces the other duty state on the page's fleet.
        boolean wasOnDuty = northwind.dutyToggleButton.isSelected();
        northwind.dutyToggleButton.performClick();
        assertNotEquals(wasOnDuty, northwind.dutyToggleButton.isSelected());
        device.waitFor("the override", () -> {
            Answer<ArrayList<ScheduleOverride>> overrides = new Answer<>();
            FleetManager.GetScheduleOverrides(overrides);
            ArrayList<ScheduleOverride> found = answer(overrides);
            return found.size() == 1 && found.get(0).OrgId() == 1
                    && found.get(0).Type().equals(wasOnDuty ? "OFFDUTY" : "ONDUTY");
        });

        // The work hours open the schedule.
        northwind.getView().findViewById(R.id.current_work_hours_layout).performClick();
        device.waitFor(ScheduleActivity.class);
    }

    private static Answer<Void> joinGroup(String code) {
        Answer<Void> joined = new Answer<>();
        FleetManager.JoinGroup(code, joined);
        return joined;
    }

    /** The pager's page of the organization's schedule. */
    private static ScheduleFragment page(TripsActivity screen, int orgId) {
        for (Fragment page : screen.schedulesFragment.getChildFragmentManager().getFragments()) {
            if (page instanceof ScheduleFragment && ((ScheduleFragment) page).schedule.getOrgId() == orgId) {
                return (ScheduleFragment) page;
            }
        }
        throw new AssertionError("No page for organization " + orgId);
    }
}
