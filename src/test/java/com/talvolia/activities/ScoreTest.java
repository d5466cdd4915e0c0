package com.talvolia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.TextView;

import com.aware360.iDriveAware.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import backend.BackendDispatcher;
import backend.BackendStandIn;
import start.Accounts;
import start.Device;

/**
 * The score jobs, from the launcher icon, for a driver whom the fleet's office enrolled in the
 * seed's second fleet (by the domain of the driver's address): its client config shows scores
 * and the coach but no feed, so the landing tab is the score. The report comes from the engine
 * (drive scores, or IVMS scores) or from the backend (accuscore), by the build's score type.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoreTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Device device = new Device();
    private final String email = "driver-" + UUID.randomUUID() + "@harbor.example";

    @After
    public void stopEngine() {
        device.stopEngine();
    }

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

    private String text(int id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    @Test
    public void theScoreTabShowsMyWeeksScoreAndMyTeamsPage() {
        build(null);
        openScores();

        assertEquals("84", text(R.id.text_view_score_main));
        assertEquals("(+4)", text(R.id.text_view_score_main_diff));
        assertEquals("88 (+3)", text(R.id.text_view_score_sub1_text));
        assertEquals("79 (+5)", text(R.id.text_view_score_sub2_text));
        // The team's figures are its drivers' scores weighted by their distance.
        assertEquals("Team Port drivers", text(R.id.team_name_text));
        assertEquals("75", text(R.id.team_score_main_text));
        assertTrue(text(R.id.team_rank_text).contains("#5"));
        assertTrue(device.find(R.id.layout_score).isSelected());
    }

    @Test
    public void theWeeklyHistoryListsEachWeekAndAWeekOpensItsDetail() {
        build(null);
        openScores();
        device.tap(R.id.image_button_coach);
        device.waitFor(WeeklyScoreActivity.class);
        List<String> shown = Device.texts(device.top().getWindow().getDecorView());
        List<String> weeks = shown.stream().filter(t -> t.matches("\\d{4}-W\\d\\d")).collect(Collectors.toList());
        // Newest week first: each row has the week and its total, handling and focus scores.
        assertEquals(3, weeks.size());
        assertEquals("84", shown.get(shown.indexOf(weeks.get(0)) + 1));
        String lastWeek = weeks.get(1);
        assertEquals("80", shown.get(shown.indexOf(lastWeek) + 1));

        device.tapText(lastWeek);
        device.waitFor(WeekScoreDetailActivity.class);
        shown = Device.texts(device.top().getWindow().getDecorView());
        assertEquals(lastWeek, shown.get(0));
        assertEquals("85", shown.get(shown.indexOf("Handling") + 1));
        assertEquals(app.getString(R.string.score_text_6), shown.get(shown.indexOf("Handling") + 2));
    }

    @Test
    public void anAccuscoreBuildShowsTheBackendsScoresWithoutHistory() {
        build("accuscore");
        BackendDispatcher backend = BackendStandIn.state();
        // The backend's scoring service fills the figures, 0 to 1000.
        synchronized (backend) {
            BackendDispatcher.Account account = backend.account(email);
            account.currentTotal = 812;
            account.currentDistracted = 640;
            account.currentAggressive = 905;
            account.lastWeekTotal = 790;
        }
        openScores();

        assertEquals("812", text(R.id.text_view_score_main));
        assertEquals("640", text(R.id.text_view_score_sub1_text));
        assertEquals("790", text(R.id.team_score_main_text));
        assertFalse(device.top().findViewById(R.id.image_button_coach).isShown());
    }

    @Test
    public void anIvmsBuildShowsTheEnginesIvmsScores() {
        build("lafarge");
        openScores();

        assertEquals("8.10", text(R.id.text_view_score_main));
        assertEquals(app.getString(R.string.HarshBrakes), text(R.id.text_view_score_sub1_title));
        assertEquals("6.80", text(R.id.team_score_main_text));
    }
}
