/*
 * Drives the app end to end through a simulated device for its debug tools: each test starts from
 * an account (registered and logged in through the screens, or already signed in), starts the app,
 * usually opens settings from the landing tab, and checks what a debug screen shows or sends.
 * Location fixes come from fix(), which advances both the main looper's clock and fixTime by two
 * seconds per call, so a run of fixes is evenly spaced. diagnosticsLog() reads the engine's one
 * log file so that notes and the zipped copy can be checked against it.
 */
package com.talvolia.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import com.aware360.iDriveAware.R;
import com.mivaren.context.ActivityManager;
import com.talvolia.activities.JobLogsActivity;
import com.talvolia.activities.SettingsActivity;
import com.talvolia.activities.SignUpOrLoginActivity;
import com.talvolia.debug.loma.LomaActivity;
import com.talvolia.debug.profile.DebugInfoActivity;
import com.talvolia.debug.report.ReportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.UUID;
import java.util.zip.ZipInputStream;

import app.core.AccountManager;
import app.core.Config;
import app.service.DatabaseService;
import app.service.ServiceFactory;
import app.settings.store.MivarenPrefs;
import start.Accounts;
import start.Device;
import start.FromLauncher;

/**
 * The debug tools of the settings screen, in a build with debug.enable: debug info with the
 * GitHub token and the session token, the engine's recorded locations (LoMa), debug notes to the
 * engine's diagnostics log and sending that log; and the trip report form.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugToolsTest extends FromLauncher {
    /**
     * JUnit builds a new instance for each test, so every test gets its own address and account.
     */
    private final String email = "driver-" + UUID.randomUUID() + "@example.com";
    /** The time of the device's next fix: two seconds after the last one. */
    private long fixTime = System.currentTimeMillis() - 600000;

    @Before
    public void debugBuild() {
        // Runs before each test calls device.start, so the app always starts with the debug flag
        // already in its metadata.
        Device.setMetaData(app, "debug.enable", true);
        device.grantMonitoringPermissions();
    }

    private void openSettings() {
        // Settings is reached from the jobs tab, the tab the tests expect to land on after signing
        // in.
        device.waitFor(JobLogsActivity.class);
        device.tap(R.id.layout_settings);
        device.waitFor(SettingsActivity.class);
    }

    @Test
    public void debugInfoShowsTheUserTheBackendAndTheBuild() {
        // Unlike the other tests, this one logs in through the login screen, with an account
        // registered beforehand.
        Accounts.register(app, email, "secret1");
        device.start();
        device.waitFor(SignUpOrLoginActivity.class);
        device.tap(R.id.already_have_an_account);
        device.type(R.id.id_edit_text_username, email);
        device.type(R.id.id_edit_text_password, "secret1");
        device.tap(R.id.login_button);
        openSettings();
        device.tapText("Debug info");

        device.waitFor(DebugInfoActivity.class);
        String shown = device.describe();
        assertTrue(shown, shown.contains("FullName: Lin Ortega"));
        assertTrue(shown, shown.contains("UserName: " + email));
        // Compared with the values the app itself holds, because the consumer id is only known
        // once the account exists.
        assertTrue(shown, shown.contains("ConsumerId: " + AccountManager.getInstance(app).getConsumerId()));
        assertTrue(shown, shown.contains("Host US: " + Config.getBackendUrl(app)));
        assertTrue(shown, shown.contains("DebugEnable: true"));
    }

    @Test
    public void aGitHubTokenIsKeptAndTheSessionTokenRemoved() {
        Accounts.signedIn(app, email, "secret1");
        device.start();
        openSettings();
        device.tapText("Debug info");
        device.waitFor(DebugInfoActivity.class);

        // The row shows "(empty/invalid)" while no token is kept; tapping it opens the token
        // dialog.
        device.tapText("Token: (empty/invalid)");
        device.type(R.id.edit_text_github_token, "too-short");
        device.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.invalid), String.valueOf(((EditText) device.find(R.id.edit_text_github_token)).getError()));
        // The padded token is kept trimmed, and the row shows its first and last eight characters:
        // "test-tok" and "89abcdef".
        device.type(R.id.edit_text_github_token, " test-token-0123456789abcdef ");
        device.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(device.describe(), device.describe().contains("Token: test-tok ... 89abcdef"));
        assertEquals("test-token-0123456789abcdef", Config.getGitHubToken(app));

        // Removing clears the session token, not the token typed above.
        device.tapText("Remove Token");
        assertNull(AccountManager.getInstance(app).accessToken);
    }

    @Test
    public void lomaListsTheRecordedLocationsPageByPageAndLive() {
        Accounts.signedIn(app, email, "secret1");
        device.start();
        device.waitFor(JobLogsActivity.class);
        // Twelve fixes, 0.001 degree apart, from 45.500 to 45.511; the newest is 45.511.
        for (int i = 0; i < 12; i++) {
            fix(45.500 + i * 0.001);
        }
        openSettings();
        device.tapText("Locations");

        device.waitFor(LomaActivity.class);
        // The first page holds ten, newest first, so the two oldest wait for "Load more".
        device.waitFor("the newest ten", () -> device.describe().contains("10 locations"));
        String shown = device.describe();
        // Newest first; each row gives its distance from the one above it (0.001 degree: 111 m).
        assertTrue(shown, shown.contains("#1  ") && shown.contains("45.51100, -73.56000"));
        assertTrue(shown, shown.contains("111 m"));
        device.tapText("Load more");
        device.waitFor("the older ones", () -> device.describe().contains("12 locations"));

        // A fix that arrives while the screen is open is added without reloading, making thirteen.
        fix(45.600);
        device.waitFor("the live one", () -> device.describe().contains("13 locations"));
        assertTrue(device.describe().contains("45.60000, -73.56000"));
    }

    @Test
    public void aDebugNoteGoesToTheEnginesLog() throws IOException {
        Accounts.signedIn(app, email, "secret1");
        device.start();
        openSettings();
        device.tapText("Send debug note");
        // A preset note is sent at once and confirmed with this toast.
        device.tapMenuItem("In traffic");
        assertEquals("Debug note sended", ShadowToast.getTextOfLatestToast());

        device.tapText("Send debug note");
        device.tapMenuItem(app.getString(R.string.Add_debug_info));
        // The free-text choice opens a dialog whose text field is found in its window.
        Device.find(Device.dialog().getWindow().getDecorView(), EditText.class).setText("Left the depot late");
        device.tapDialogButton(DialogInterface.BUTTON_POSITIVE);

        // Both notes end up in the same single log file.
        String log = diagnosticsLog();
        assertTrue(log, log.contains("DBGNote: In traffic"));
        assertTrue(log, log.contains("DBGNote: Left the depot late"));
    }

    @Test
    public void theDiagnosticsAreZippedAndOfferedToAMailApp() throws IOException {
        Accounts.signedIn(app, email, "secret1");
        device.start();
        openSettings();
        // Read before sending, so the zipped copy can be checked to begin with it even if the
        // engine writes more afterwards.
        String log = diagnosticsLog();
        device.tapText(app.getString(R.string.send_diag) + " (1)");

        // The mail intent arrives wrapped in a chooser, under EXTRA_INTENT.
        device.waitFor("the share", () -> !device.toOtherApps.isEmpty());
        Intent chooser = device.toOtherApps.get(0);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(app.getString(R.string.Diagnostics), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri zip = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI maps to the zip in the cache folder, which is then read straight from
        // disk.
        assertEquals("content://com.aware360.iDriveAware.file_provider/diagnostics/diag.zip", zip.toString());
        try (ZipInputStream entries = new ZipInputStream(new FileInputStream(new File(app.getCacheDir(), "diagnostics/diag.zip")))) {
            // The first entry is named for the engine's log, and its bytes start with the log read
            // earlier.
            assertTrue(entries.getNextEntry().getName().startsWith("/diag/engine-"));
            assertTrue(new String(entries.readAllBytes(), StandardCharsets.UTF_8).startsWith(log));
        }
    }

    @Test
    public void aTripReportIsCheckedFieldByField() {
        Accounts.signedIn(app, email, "secret1");
        ((MivarenPrefs) MivarenPrefs.getInstance(app)).putString3("keyGitHubToken", "test-token-0123456789abcdef");
        device.start();
        device.waitFor(JobLogsActivity.class);
        // A manual trip with two fixes 0.001 degree apart, kept in the database service, which is
        // looked up by number 15.
        UUID trip = ActivityManager.StartManualTrip();
        fix(43.6426);
        fix(43.6436);
        ActivityManager.StopManualTrip(trip);
        DatabaseService trips = (DatabaseService) ServiceFactory.getInstance(app).getService(15);
        device.waitFor("the trip kept on the phone", () -> trips.getTrip(trip) != null);
        // The report form is opened directly with the trip's id, an empty title and no image.
        device.open(new Intent(app, ReportActivity.class)
                .putExtra("keyTripUuid", trip.toString())
                .putExtra("keyReportTitle", "")
                .putExtra("keyImagePath", (String) null));
        device.find(R.id.edit_text_view);
        ReportActivity report = (ReportActivity) device.top();
        // Each form field wraps its own view, so the text field is looked up inside that field,
        // not in the activity.
        EditText title = report.titleField.getView().findViewById(R.id.edit_text_view);
        // The start time is the trip's.
        assertEquals(report.formatDate(trips.getTrip(trip).getStartTime(), trips.getTrip(trip).getStartTimeZone()),
                String.valueOf(((EditText) report.startTimeField.getView().findViewById(R.id.edit_text_view)).getText()));
        // The header's right button submits the form; with the title empty it stops at the title's
        // error.
        device.tap(R.id.header_right_button_frame);
        assertEquals("Title is empty", String.valueOf(title.getError()));

        title.setText("Missing drive");
        ((EditText) report.endTimeField.getView().findViewById(R.id.edit_text_view)).setText("late afternoon");
        device.tap(R.id.header_right_button_frame);
        device.waitForText(app.getString(R.string.invalid_date_format));
    }

    /** The device reports where it is, two seconds after its last fix (the engine asks for one a second). */
    private void fix(double latitude) {
        // Idling moves the looper's clock two seconds on and runs what falls due, so the engine
        // sees the fixes spaced as on a phone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(-73.56);
        fix.setAccuracy(5f);
        // Added in place: the first fix is 598000 ms before the test began, the twelfth 576000 ms.
        fix.setTime(fixTime += 2000);
        // Taken from the simulated clock that idleFor just advanced, so each fix is current for
        // the engine.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** The engine's diagnostics log: what the files/diag folder holds. */
    private String diagnosticsLog() throws IOException {
        File[] files = new File(app.getFilesDir(), "diag").listFiles();
        // The engine is expected to keep exactly one log file; its whole content is read as UTF-8.
        assertEquals(1, files.length);
        return new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
    }
}
