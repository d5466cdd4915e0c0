package com.talvolia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.aware360.iDriveAware.R;
import com.mivaren.context.ActivityManager;
import com.mivaren.context.CompletionListener;
import com.talvolia.common.BWApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import app.core.DriveMonitor;
import app.settings.store.MivarenPrefs;
import start.Accounts;
import start.Device;
import start.FromLauncher;

/**
 * The score jobs, from the launcher icon, for a driver whom the fleet's office enrolled in the
 * seed's second fleet (by the domain of the driver's address): its client config shows scores
 * and the coach but no feed, so the landing tab is the score. The report comes from the engine
 * (drive scores, or IVMS scores) or from the backend (accuscore), by the build's score type, and
 * is worked out from the driver's own trips.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoreTest extends FromLauncher {
    private final String email = "driver-" + UUID.randomUUID() + "@harbor.example";

    /** East along Front St in Toronto, 5 s between locations: 20 m/s, then 5 m/s (one harsh brake). */
    private static final double[][] BRAKE = {{43.6426, -79.3871}, {43.6426, -79.385857}, {43.6426, -79.384615}, {43.6426, -79.384304}};
    /** East along Front St at 10 m/s, with no harsh change of speed or turn. */
    private static final double[][] SMOOTH = {{43.6426, -79.3871}, {43.6426, -79.386479}, {43.6426, -79.385858}, {43.6426, -79.385237}};
    /** 10 m/s, then 30 m/s, then a left turn at 4 m/s: a harsh acceleration, a harsh brake and a harsh turn. */
    private static final double[][] TURN = {{43.6426, -79.3871}, {43.6426, -79.386479}, {43.6426, -79.384616}, {43.64278, -79.384616}};

    /** A build of the given score type (meta-data score.type; null for the default). */
    private void build(String scoreType) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("score.type", scoreType);
        Accounts.signedIn(app, email, "secret1");
    }

    private void openScores() {
        device.grantMonitoringPermissions();
        device.start();
        device.waitFor(ScoreActivity.class);
    }

    /**
     * The driver drove earlier this week: the engine (started as the app starts it, in manual
     * mode) recorded the route, 5 s between locations, as a trip from the device's locations.
     */
    private void drove(double[][] route) {
        DriveMonitor.settings = MivarenPrefs.getInstance(app);
        DriveMonitor.setMode(DriveMonitor.MonitorMode.MANUAL);
        device.grantMonitoringPermissions();
        AtomicReference<String> started = new AtomicReference<>();
        ((BWApplication) app).startEngine(true, false, new CompletionListener() {
            @Override
            public void OnSuccess() {
                started.set("started");
            }

            @Override
            public void OnFail(int code, String message) {
                started.set(code + " " + message);
            }
        });
        device.waitFor("the engine to start", () -> started.get() != null);
        assertEquals("started", started.get());
        UUID trip = ActivityManager.StartManualTrip();
        JobScreens.drive(app, device, route);
        ActivityManager.StopManualTrip(trip);
    }

    private String text(int id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    @Test
    public void theScoreTabShowsMyWeeksScoreAndMyTeamsPage() {
        build(null);
        drove(BRAKE);
        openScores();

        // The trip's score (a harsh brake: handling 98.3, focus 100); no trips the week before.
        assertEquals("99", text(R.id.text_view_score_main));
        assertEquals("(+99)", text(R.id.text_view_score_main_diff));
        assertEquals("98 (+98)", text(R.id.text_view_score_sub1_text));
        assertEquals("100 (+100)", text(R.id.text_view_score_sub2_text));
        // The team's figures are its drivers' scores weighted by their distance.
        assertEquals("Team Port drivers", text(R.id.team_name_text));
        assertEquals("75", text(R.id.team_score_main_text));
        assertTrue(text(R.id.team_rank_text).contains("#1"));
        assertTrue(device.find(R.id.layout_score).isSelected());
    }

    @Test
    public void myRankInTheTeamFollowsThisWeeksTotalsOfItsDrivers() {
        // Another driver of the team drove smoothly this week (100), above this driver's 99.
        Accounts.signedIn(app, "driver-" + UUID.randomUUID() + "@harbor.example", "secret1");
        drove(SMOOTH);
        device.stopEngine();
        build(null);
        drove(BRAKE);
        openScores();

        assertEquals("99", text(R.id.text_view_score_main));
        assertTrue(text(R.id.team_rank_text).endsWith("#2(Total: 2 drivers)"));
    }

    @Test
    public void theWeeklyHistoryListsEachWeekAndAWeekOpensItsDetail() {
        build(null);
        drove(TURN);
        openScores();
        device.tap(R.id.image_button_coach);
        device.waitFor(WeeklyScoreActivity.class);
        List<String> shown = Device.texts(device.top().getWindow().getDecorView());
        List<String> weeks = shown.stream().filter(t -> t.matches("\\d{4}-W\\d\\d")).collect(Collectors.toList());
        // Only this week has a trip: its row has the week and its total, handling and focus scores.
        assertEquals(1, weeks.size());
        String week = weeks.get(0);
        assertEquals("98", shown.get(shown.indexOf(week) + 1));

        device.tapText(week);
        device.waitFor(WeekScoreDetailActivity.class);
        shown = Device.texts(device.top().getWindow().getDecorView());
        assertEquals(week, shown.get(0));
        assertEquals("95", shown.get(shown.indexOf("Handling") + 1));
        assertEquals(app.getString(R.string.score_text_6), shown.get(shown.indexOf("Handling") + 2));
    }

    @Test
    public void aDriverWithoutTripsHasNoScoreAndNoWeeklyHistory() {
        build(null);
        openScores();
        device.waitFor("the report", () -> device.top().findViewById(R.id.text_view_no_score).isShown()
                || device.top().findViewById(R.id.text_view_score_main).isShown());

        assertTrue(device.top().findViewById(R.id.text_view_no_score).isShown());
        assertFalse(device.top().findViewById(R.id.image_button_coach).isShown());
    }

    @Test
    public void anIvmsBuildStartsForADriverWithoutTrips() {
        build("lafarge");
        openScores();
        device.waitFor("the report", () -> device.top().findViewById(R.id.text_view_score_main).isShown());

        // No week to show: the best figure, and no weekly history.
        assertEquals("0.00", text(R.id.text_view_score_main));
        assertFalse(device.top().findViewById(R.id.image_button_coach).isShown());
    }

    @Test
    public void anAccuscoreBuildShowsTheBackendsScoresWithoutHistory() {
        build("accuscore");
        drove(BRAKE);
        openScores();

        // The backend's scoring service takes the figures, 0 to 1000, from the trip's score.
        assertEquals("992", text(R.id.text_view_score_main));
        assertEquals("1000", text(R.id.text_view_score_sub1_text));
        assertEquals("983", text(R.id.text_view_score_sub2_text));
        assertEquals("0", text(R.id.team_score_main_text));
        assertFalse(device.top().findViewById(R.id.image_button_coach).isShown());
    }

    @Test
    public void anIvmsBuildShowsTheEnginesIvmsScores() {
        build("lafarge");
        drove(BRAKE);
        openScores();

        // From the trip's harsh brake (lower is better): braking 0.45, the other figures 0.
        assertEquals("0.11", text(R.id.text_view_score_main));
        assertEquals("0.45", text(R.id.text_view_score_sub1_text));
        assertEquals(app.getString(R.string.HarshBrakes), text(R.id.text_view_score_sub1_title));
        assertEquals("6.80", text(R.id.team_score_main_text));
        // No driver of the team has a better IVMS total this week.
        assertTrue(text(R.id.team_rank_text).contains("#1("));
    }
}
