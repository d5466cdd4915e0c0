/*
 * Drives the app's settings, profile, account, monitoring, feedback, legal and Vinli jobs through
 * a simulated device, then checks the outcome in three places: what the screens show, what the
 * account manager and monitor hold, and what the backend accepts in a direct login call. Each test
 * starts with openSettings, which signs in, starts the app and reaches the Settings tab; any
 * meta-data a test needs must be set before that call, since the menu is built when the screen
 * opens. Screens are read through the view tree (rows and collect), and hand-overs to other apps
 * are read from the last intent the device recorded (sentOut).
 */
package com.talvolia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aware360.iDriveAware.R;
import com.google.gson.JsonObject;
import com.talvolia.workers.MonitorModeWorker2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.UUID;

import app.core.AccountManager;
import app.core.DriveMonitor;
import app.service.ServiceFactory;
import app.service.VinliTokenService;
import start.Accounts;
import start.Device;
import start.FromLauncher;

/**
 * The settings, profile and account jobs, each from the launcher icon through the Settings tab,
 * for a driver of the seed's first fleet (its client config allows profile and account editing,
 * logout, trip recording settings, contact, rating and sharing). Mail, share, store and browser
 * belong to other apps: a job that hands over to one ends with the intent the app sends.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends FromLauncher {
    /**
     * A new random address for each test instance, so accounts that other tests renamed, deleted
     * or gave new passwords do not collide with this one.
     */
    private final String email = "driver-" + UUID.randomUUID() + "@example.com";

    /**
     * Signing in before the app starts lets the launch land on the job logs screen instead of the
     * welcome screen; permissions are granted before start so the app does not stop to ask for
     * them on the way.
     */
    private void openSettings() {
        Accounts.signedIn(app, email, "secret1");
        device.grantMonitoringPermissions();
        device.start();
        device.waitFor(JobLogsActivity.class);
        device.tap(R.id.layout_settings);
        device.waitFor(SettingsActivity.class);
    }

    /**
     * Taps the first visible text equal to row and waits until the given screen is in front.
     */
    private void open(String row, Class<? extends android.app.Activity> screen) {
        device.tapText(row);
        device.waitFor(screen);
    }

    /**
     * The device's text description of the screen in front, used both for contains checks and as
     * the failure message.
     */
    private String shown() {
        return device.describe();
    }

    /** Types into the field of the input dialog in front and confirms it. */
    private void enter(String text) {
        // Fills the first EditText found in the front dialog; the 300 ms run afterwards lets the
        // dialog close and its result reach the screen before the next tap.
        Device.find(Device.dialog().getWindow().getDecorView(), EditText.class).setText(text);
        device.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        device.runFor(300);
    }

    /** The intent that the app handed to another app last, unwrapped from its chooser. */
    private Intent sentOut() {
        // The last intent is taken because a test may hand over more than once, as the legal test
        // does with the privacy page and then the terms page. A chooser wraps the real intent in
        // EXTRA_INTENT, so mail and share intents are unwrapped to reach their action, type and
        // extras.
        assertFalse("No intent went to another app", device.toOtherApps.isEmpty());
        Intent intent = device.toOtherApps.get(device.toOtherApps.size() - 1);
        return Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }

    /** Taps the switch of a toggle row. */
    private void toggle(String row) {
        ((View) rows(row).get(0).getParent()).findViewById(R.id.on_off_toggle_button).performClick();
        // The switch is looked up among the siblings of the row's label, in the label's parent.
        // The step lets the click's handler run, so the confirmation or date dialog it opens is in
        // front for the next call.
        device.step();
    }

    /** The texts on the screen that are the given text or begin with it as their first line. */
    private List<View> rows(String text) {
        // The list is cleared at each poll so a retry does not add the same views twice; the
        // method returns once at least one matching view is found.
        List<View> found = new java.util.ArrayList<>();
        device.waitFor("a row showing " + text, () -> {
            found.clear();
            collect(device.top().getWindow().getDecorView(), text, found);
            return !found.isEmpty();
        });
        return found;
    }

    /**
     * Walks the whole tree depth first. A TextView matches on exact text or when text is its first
     * line, so "12 Pier Road\nTacoma" matches "12 Pier Road"; hidden views are skipped. The loop's
     * instanceof test makes leaf views run it zero times.
     */
    private static void collect(View view, String text, List<View> found) {
        String shown = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        if ((shown.equals(text) || shown.startsWith(text + "\n")) && view.isShown()) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), text, found);
        }
    }

    /**
     * Asks the backend directly, bypassing the app's stored session, so a test can tell what the
     * server accepts. Accounts.call signals a refused request with an AssertionError, which is
     * turned into false here.
     */
    private boolean logsIn(String username, String password) {
        JsonObject body = new JsonObject();
        body.addProperty("username", username);
        body.addProperty("password", password);
        try {
            Accounts.call(app, "POST", "v1/identity-login", null, body);
            return true;
        } catch (AssertionError refused) {
            return false;
        }
    }

    @Test
    public void theSettingsMenuShowsTheRowsTheFleetAllows() {
        openSettings();

        // Device.texts gives every text on the screen; the expected rows are the ones the first
        // fleet's client config allows.
        List<String> rows = Device.texts(device.top().getWindow().getDecorView());
        for (String row : new String[]{email, "Log out", "Profile", "Fleets", "Vehicle class", "Monitor drives",
                "Feedback", "Legal", "Add vehicle"}) {
            assertTrue(row + " in " + rows, rows.contains(row));
        }
        // The manual switch, Vinli and the debug rows belong to other builds, or to unlocked settings.
        assertFalse(rows.contains(app.getString(R.string.manual_drive_detection)));
        assertFalse(rows.contains(app.getString(R.string.vinli_diagnostics)));
        assertFalse(rows.contains(app.getString(R.string.Debug)));
    }

    /**
     * The local store is checked first, then the backend: the old password must be refused there,
     * so the change reached the server and not only the device.
     */
    @Test
    public void aNewPasswordIsSavedAndTheNextLoginTakesIt() {
        openSettings();
        open(email, UserAccountActivity.class);
        device.type(R.id.id_edit_text_password, "better2");
        device.type(R.id.id_edit_text_password_confirm, "better2");
        device.tap(R.id.id_button_ok);
        device.waitFor(SettingsActivity.class);
        device.waitFor("the new password", () -> "better2".equals(AccountManager.getInstance(app).getPassword()));
        assertFalse(logsIn(email, "secret1"));

        // Log out asks for confirmation; the welcome screen's already-have-an-account link opens
        // the login form used below.
        device.tapText("Log out");
        device.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        device.waitFor(SignUpOrLoginActivity.class);
        device.tap(R.id.already_have_an_account);
        device.type(R.id.id_edit_text_username, email);
        device.type(R.id.id_edit_text_password, "better2");
        device.tap(R.id.login_button);
        device.waitFor(JobLogsActivity.class);
    }

    /**
     * The job title is saved before the rename, so finding it again after logging in under the new
     * name shows the profile followed the account.
     */
    @Test
    public void aNewUsernameShowsInTheSettingsAndTheUserKeepsTheirData() {
        openSettings();
        open("Profile", ProfileActivity.class);
        device.tapText("Job title");
        enter("Driver");
        device.top().onBackPressed();
        device.waitFor(SettingsActivity.class);
        open(email, UserAccountActivity.class);
        device.type(R.id.id_edit_text_username, "new-" + email);
        device.tap(R.id.id_button_ok);

        device.waitFor(SettingsActivity.class);
        device.waitFor("the new username", () -> shown().contains("new-" + email));
        assertTrue(logsIn("new-" + email, "secret1"));

        // Signed in again under the new name, the user finds what the engine kept for them.
        device.tapText("Log out");
        device.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        device.waitFor(SignUpOrLoginActivity.class);
        device.tap(R.id.already_have_an_account);
        device.type(R.id.id_edit_text_username, "new-" + email);
        device.type(R.id.id_edit_text_password, "secret1");
        device.tap(R.id.login_button);
        device.waitFor(JobLogsActivity.class);
        device.tap(R.id.layout_settings);
        device.waitFor(SettingsActivity.class);
        open("Profile", ProfileActivity.class);
        device.waitFor("the kept job title", () -> shown().contains("Driver"));
        List<String> profile = Device.texts(device.top().getWindow().getDecorView());
        assertEquals("Driver", profile.get(profile.indexOf("Job title") + 1));
    }

    /**
     * Each field's bullet turns red or green as it is typed: the address and the mismatched
     * confirmation are red, the six-letter password green.
     */
    @Test
    public void anInvalidAddressOrAConfirmationThatDiffersIsMarkedAndRefusedOnTheScreen() {
        openSettings();
        open(email, UserAccountActivity.class);
        device.type(R.id.id_edit_text_username, "not-an-address");
        device.type(R.id.id_edit_text_password, "better2");
        device.type(R.id.id_edit_text_password_confirm, "better3");
        assertEquals(R.drawable.bullet_red, bullet(R.id.id_image_view_bullet_username));
        assertEquals(R.drawable.bullet_green, bullet(R.id.id_image_view_bullet_password));
        assertEquals(R.drawable.bullet_red, bullet(R.id.id_image_view_bullet_password_confirm));
        device.tap(R.id.id_button_ok);

        // After the refused OK, the validation message shows, the backend still takes the old
        // password and the stored password is unchanged.
        assertTrue(shown(), shown().contains(app.getString(R.string.error_update_user_account_validation)));
        assertTrue(logsIn(email, "secret1"));
        assertEquals("secret1", AccountManager.getInstance(app).getPassword());
    }

    /**
     * The resource id the bullet's drawable was created from, read through the Robolectric shadow.
     */
    private int bullet(int id) {
        return shadowOf(((ImageView) device.find(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void loggingOutClearsTheSessionAndReturnsToTheWelcomeScreen() {
        openSettings();
        device.tapText("Log out");
        device.tapDialogButton(DialogInterface.BUTTON_POSITIVE);

        device.waitFor(SignUpOrLoginActivity.class);
        // Logging out must also clear the stored credentials, not just change screens.
        assertFalse(AccountManager.getInstance(app).hasCredentials());
    }

    /**
     * The profile is left and opened again so the values come from what was stored, not from the
     * fields just edited.
     */
    @Test
    public void editedNamesJobTitleAndFleetFieldsAreKeptByTheProfile() {
        openSettings();
        open("Profile", ProfileActivity.class);
        device.tapText("First name");
        enter("Lina");
        device.tapText("Job title");
        enter("Driver");
        device.tapText("Badge number");
        enter("B-77");
        device.top().onBackPressed();
        device.waitFor(SettingsActivity.class);

        open("Profile", ProfileActivity.class);
        device.waitFor("the saved profile", () -> shown().contains("Lina"));
        List<String> profile = Device.texts(device.top().getWindow().getDecorView());
        // A field's value is the text right after its label in view-tree order.
        assertEquals("Lina", profile.get(profile.indexOf("First name") + 1));
        assertEquals("Driver", profile.get(profile.indexOf("Job title") + 1));
        assertEquals("B-77", profile.get(profile.indexOf("Badge number") + 1));
    }

    /**
     * The 300 ms run before the final check gives the deletion time to reach the list; without it
     * the check could race the refresh.
     */
    @Test
    public void aPhoneIsAddedThenDeletedFromTheProfile() {
        openSettings();
        open("Profile", ProfileActivity.class);
        device.tapText(app.getString(R.string.Add));
        device.waitFor(AddPhoneActivity.class);
        device.tapText(app.getString(R.string.PhoneNumber));
        enter("+1 206 555 0100");
        device.tapText(app.getString(R.string.Label));
        enter("Work");
        device.tapText(app.getString(R.string.AddPhone));
        device.waitFor(ProfileActivity.class);
        device.waitFor("the phone", () -> shown().contains("+1 206 555 0100"));

        open("+1 206 555 0100", AddPhoneActivity.class);
        device.tapText(app.getString(R.string.DeletePhone));
        device.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        device.waitFor(ProfileActivity.class);
        device.runFor(300);
        assertFalse(shown(), shown().contains("+1 206 555 0100"));
    }

    @Test
    public void anAddressIsAddedUpdatedAndDeleted() {
        openSettings();
        open("Profile", ProfileActivity.class);
        // Index 1 takes the second "Add" in view-tree order: the first one opens the phone form,
        // as in the phone test.
        rowsTap(app.getString(R.string.Add), 1);
        device.waitFor(AddAddressActivity.class);
        device.tapText(app.getString(R.string.Label));
        enter("Home");
        device.tapText(app.getString(R.string.Line1));
        enter("12 Pier Road");
        device.tapText(app.getString(R.string.City));
        enter("Seattle");
        device.tapText(app.getString(R.string.AddAddress));
        device.waitFor(ProfileActivity.class);
        device.waitFor("the address", () -> shown().contains("Seattle"));

        // An address row shows its lines together, so it is found by its first line, which stays
        // "12 Pier Road" through the update.
        rowsTap("12 Pier Road", 0);
        device.waitFor(AddAddressActivity.class);
        device.tapText(app.getString(R.string.City));
        enter("Tacoma");
        device.tapText(app.getString(R.string.UpdateAddress));
        device.waitFor(ProfileActivity.class);
        device.waitFor("the updated address", () -> shown().contains("Tacoma"));
        // The update replaces the address: one address shows.
        assertFalse(shown(), shown().contains("Seattle"));
        // A single row proves the update replaced the address rather than adding a second one.
        assertEquals(1, rows("12 Pier Road").size());

        rowsTap("12 Pier Road", 0);
        device.waitFor(AddAddressActivity.class);
        device.tapText(app.getString(R.string.DeleteAddress));
        device.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        device.waitFor(ProfileActivity.class);
        device.runFor(300);
        assertFalse(shown(), shown().contains("12 Pier Road"));
    }

    /**
     * The matched TextView is inside a row that takes the click, so the walk climbs parents until
     * it reaches a clickable view.
     */
    private void rowsTap(String text, int index) {
        View view = rows(text).get(index);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        device.step();
    }

    /**
     * Turning monitoring off opens a date dialog, then a time dialog; both are confirmed with
     * their defaults. The expiry must be over 3,000,000 ms (50 minutes) ahead, below the default
     * hour so time spent in the test does not fail the check.
     */
    @Test
    public void monitoringTurnedOffUntilATimeShowsThatTime() {
        openSettings();
        toggle(app.getString(R.string.monitor_drives));
        // The date, then the time: an hour from now unless changed.
        device.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        device.tapDialogButton(DialogInterface.BUTTON_POSITIVE);

        device.waitFor("monitoring off", () -> !DriveMonitor.isMonitored(DriveMonitor.currentMode(app)));
        assertTrue(shown(), shown().contains(app.getString(R.string.monitor_drives) + " until"));
        assertTrue(MonitorModeWorker2.getExpirationTimestamp(app) > System.currentTimeMillis() + 3000000L);
    }

    /**
     * The manual switch row is hidden by default, as the menu test shows, so the meta-data is set
     * before the settings screen is built.
     */
    @Test
    public void manualDetectionIsSwitchedOnAfterConfirming() {
        Device.setMetaData(app, "manual.mode.switch.enable", true);
        openSettings();
        toggle(app.getString(R.string.manual_drive_detection));
        device.tapDialogButton(DialogInterface.BUTTON_POSITIVE);

        device.waitFor("manual mode", () -> DriveMonitor.isManualMode(DriveMonitor.currentMode(app)));
    }

    /**
     * The mail goes out as a message/rfc822 send intent with the support address first in
     * EXTRA_EMAIL.
     */
    @Test
    public void feedbackOpensAMailToTheSupportAddress() {
        openSettings();
        open("Feedback", FeedbackActivity.class);
        device.tapText(app.getString(R.string.send_feedback));

        Intent mail = sentOut();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /**
     * The shared text ends with the store path built from the app's own package name.
     */
    @Test
    public void sharingSendsTheStoreLinkOfTheApp() {
        openSettings();
        open("Feedback", FeedbackActivity.class);
        device.tapText(app.getString(R.string.share) + " " + app.getString(R.string.app_name));

        Intent share = sentOut();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));
    }

    /**
     * Rating opens the store page through a market: URI with the package name.
     */
    @Test
    public void ratingOpensTheAppsStorePage() {
        openSettings();
        open("Feedback", FeedbackActivity.class);
        device.tapText(app.getString(R.string.rate) + " " + app.getString(R.string.app_name));

        Intent rate = sentOut();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), rate.getDataString());
    }

    /**
     * Each page leaves as a view intent; sentOut reads the last one, so the second check sees the
     * terms link and not the privacy one.
     */
    @Test
    public void thePrivacyPolicyAndTermsOpenTheirPages() {
        openSettings();
        open("Legal", LegalActivity.class);
        device.tapText(app.getString(R.string.privacy_policy_menu));
        assertEquals("https://www.example.com/privacy", sentOut().getDataString());
        device.tapText(app.getString(R.string.terms_of_use_menu));
        assertEquals("https://www.example.com/terms", sentOut().getDataString());
    }

    /**
     * Deletion takes two confirmations; afterwards the local credentials are gone and the backend
     * answers a login with its own message.
     */
    @Test
    public void deletingTheAccountAfterTwoConfirmationsEndsTheSessionAndTheAccount() {
        openSettings();
        open("Legal", LegalActivity.class);
        device.tapText(app.getString(R.string.delete_account));
        device.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        device.tapDialogButton(DialogInterface.BUTTON_POSITIVE);

        device.waitFor(SignUpOrLoginActivity.class);
        assertFalse(AccountManager.getInstance(app).hasCredentials());
        // The backend forgot the account too: a login with it is refused with the server's message.
        device.tap(R.id.already_have_an_account);
        device.type(R.id.id_edit_text_username, email);
        device.type(R.id.id_edit_text_password, "secret1");
        device.tap(R.id.login_button);
        device.waitFor("the server's answer", () -> shown().contains("No account for this username"));
        assertFalse(AccountManager.getInstance(app).hasCredentials());
    }

    /**
     * Nine taps leave the legal screen in front; the tenth unlocks the debug settings and returns
     * to Settings, which then lists the debug info row.
     */
    @Test
    public void tenTapsOnTheVersionUnlockTheDebugSettings() {
        openSettings();
        open("Legal", LegalActivity.class);
        for (int tap = 1; tap < 10; tap++) {
            device.tapText(app.getString(R.string.version));
        }
        assertTrue(device.top() instanceof LegalActivity);
        device.tapText(app.getString(R.string.version));

        device.waitFor(SettingsActivity.class);
        assertTrue(shown(), shown().contains(app.getString(R.string.Debug_info)));
    }

    /**
     * Vinli is hidden by default and is enabled through meta-data before the menu is built. The
     * token is read from the service the factory returns for key 28, and reopening the row shows
     * the already-connected text.
     */
    @Test
    public void vinliSignInStoresTheTokenAndTheRowThenSaysItIsConnected() {
        Device.setMetaData(app, "vinli.enable", true);
        openSettings();
        open(app.getString(R.string.vinli_diagnostics), VinliActivity.class);
        device.type(R.id.vinli_email_edit_text, "me@vinli.example");
        device.type(R.id.vinli_password_edit_text, "secret9");
        device.tap(R.id.vinli_sign_in_button);

        device.waitFor(SettingsActivity.class);
        VinliTokenService vinli = (VinliTokenService) ServiceFactory.getInstance(app).getService(28);
        assertNotNull(vinli.vinliToken);
        device.tapText(app.getString(R.string.vinli_diagnostics));
        assertTrue(shown(), shown().contains(app.getString(R.string.vinli_already_connected)));
    }
}
