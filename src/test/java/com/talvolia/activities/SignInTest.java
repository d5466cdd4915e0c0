/*
 * Robolectric tests that take the app from launch through each sign-in route, using the `device`
 * helper inherited from FromLauncher. Each test first sets up account state with Accounts, or a
 * metadata flag with Device. It then starts the app or opens a link, taps and types on views by
 * id, and waits for the activity it expects before checking AccountManager and Engine state. The
 * private helpers openLogin and logIn carry several tests from the sign-up-or-login screen to a
 * submitted login form. The email field gives every test its own account name.
 */
package com.talvolia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.aware360.iDriveAware.R;
import com.google.gson.JsonObject;
import com.mivaren.context.Engine;
import com.talvolia.messaging.ui.activity.AnnouncementsListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.UUID;

import app.core.AccountManager;
import app.core.Section;
import app.ui.Navigator;
import start.Accounts;
import start.Device;
import start.FromLauncher;

/**
 * The launch and sign-in jobs, each from the launcher icon (or the link that opens the app) as a
 * user goes through them, against the backend stand-in and the engine stand-in. A new account
 * joins the seed's fleet, whose client config shows the feed: its landing tab is the feed.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends FromLauncher {
    /**
     * JUnit builds a new instance for each test method, so every test gets a fresh UUID and no two
     * tests' registered or signed-in accounts share a username.
     */
    private final String email = "driver-" + UUID.randomUUID() + "@example.com";

    /**
     * The wait for SignUpOrLoginActivity comes before the tap because taps look views up on the
     * screen on top. The tap on already_have_an_account brings up the login fields that logIn
     * fills in.
     */
    private void openLogin() {
        device.start();
        device.waitFor(SignUpOrLoginActivity.class);
        device.tap(R.id.already_have_an_account);
    }

    /**
     * Fills in username, then password, then submits. It does not wait, so each caller follows
     * with a waitFor on the screen or message the submission should lead to.
     */
    private void logIn(String username, String password) {
        device.type(R.id.id_edit_text_username, username);
        device.type(R.id.id_edit_text_password, password);
        device.tap(R.id.login_button);
    }

    @Test
    public void aNewUserSignsUpWithNamesEmailAndPasswordAndReachesTheLandingTab() {
        // The permissions are granted before start so the sign-up lands straight on
        // JobLogsActivity. missingMonitoringPermissionsAreAskedForAfterALogin leaves this out and
        // sees MonitoringPermissionsActivity instead.
        device.grantMonitoringPermissions();
        device.start();
        device.waitFor(SignUpOrLoginActivity.class);
        device.tap(R.id.get_Started_now_button);
        device.type(R.id.edit_text_signup_firstname, "Ada");
        device.type(R.id.edit_text_signup_lastname, "Moreno");
        device.type(R.id.email_edit_text, email);
        device.type(R.id.password_edit_text, "secret1");
        device.type(R.id.confirm_password_edit_text, "secret1");
        device.tap(R.id.signup_button);

        // Reaching the landing tab is the cue to check that sign-up stored the email as the
        // username and initialized the engine.
        device.waitFor(JobLogsActivity.class);
        assertEquals(email, AccountManager.getInstance(app).getUsername());
        assertTrue(Engine.IsInitialized());
        // The new driver's profile shows the names given at sign-up.
        device.tap(R.id.layout_settings);
        device.waitFor(SettingsActivity.class);
        device.tapText("Profile");
        device.waitFor(ProfileActivity.class);
        // Waiting for "Moreno" makes sure the profile has loaded before the labels are looked up.
        // If "First name" were absent, indexOf would return -1 and the lookup would read the first
        // text.
        device.waitFor("the names", () -> device.describe().contains("Moreno"));
        // Device.texts lists the profile's texts in order, so a value is the entry right after its
        // label. For example, [..., "First name", "Ada", "Last name", "Moreno"] gives
        // indexOf("First name") + 1 → "Ada".
        List<String> profile = Device.texts(device.top().getWindow().getDecorView());
        assertEquals("Ada", profile.get(profile.indexOf("First name") + 1));
        assertEquals("Moreno", profile.get(profile.indexOf("Last name") + 1));
    }

    @Test
    public void aUserLogsInWithUsernameAndPassword() {
        // register creates the account without signing in, so the app starts signed out on the
        // sign-up-or-login screen.
        Accounts.register(app, email, "secret1");
        device.grantMonitoringPermissions();
        openLogin();
        logIn(email, "secret1");

        device.waitFor(JobLogsActivity.class);
        assertTrue(AccountManager.getInstance(app).hasCredentials());
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersMessage() {
        Accounts.register(app, email, "secret1");
        openLogin();
        logIn(email, "not-it");

        // The refusal is read from the screen's view tree. The test then checks that the app
        // stayed on SignUpOrLoginActivity and stored no credentials.
        device.waitFor("the server's answer", () -> device.describe().contains("Invalid username or password"));
        assertTrue(device.top() instanceof SignUpOrLoginActivity);
        assertFalse(AccountManager.getInstance(app).hasCredentials());
    }

    @Test
    public void anEmptyFieldIsRefusedOnTheScreenWithoutAsking() {
        openLogin();
        device.type(R.id.id_edit_text_username, email);
        device.tap(R.id.login_button);
        // Running the looper for 300 ms gives the tap time to act, so any dialog it opened would
        // be showing by the time of the asserts.
        device.runFor(300);

        // getError returns a CharSequence. String.valueOf turns it into a String so it can be
        // compared with the resource text.
        assertEquals(app.getString(R.string.can_not_be_blank),
                String.valueOf(((EditText) device.find(R.id.id_edit_text_password)).getError()));
        assertNull(((EditText) device.find(R.id.id_edit_text_username)).getError());
        assertNull(Device.dialog());
    }

    @Test
    public void aPasswordResetSendsTheLinkToTheGivenAddress() {
        Accounts.register(app, email, "secret1");
        openLogin();
        device.tap(R.id.forgot_password);
        device.type(R.id.email_address, email);
        // The positive button of the reset dialog submits the address typed into it.
        device.tapDialogButton(DialogInterface.BUTTON_POSITIVE);

        // The resource text is trimmed so that whitespace around it does not stop the match
        // against the screen.
        device.waitFor("the confirmation", () -> device.describe().contains(app.getString(R.string.password_reset_req_sent).trim()));
        assertTrue(device.describe(), device.describe().contains(email));
    }

    @Test
    public void aGuestContinuesWithoutAnAccountOfTheirOwn() {
        // The flag is set before device.start so it is in place when the first screen opens.
        Device.setMetaData(app, "login.anonymous.enable", true);
        device.grantMonitoringPermissions();
        device.start();
        device.waitFor(SignUpOrLoginActivity.class);
        device.tap(R.id.guest_button);
        device.tapDialogButton(DialogInterface.BUTTON_POSITIVE);

        device.waitFor(JobLogsActivity.class);
        // A guest's username is made up by the app, so the test only checks that AccountManager
        // counts it as anonymous.
        assertTrue(AccountManager.isAnonymousEmail(AccountManager.getInstance(app).getUsername()));
    }

    @Test
    public void aUserSignsInWithThisDevicesAccount() {
        Device.setMetaData(app, "login.device.enable", true);
        device.grantMonitoringPermissions();
        device.start();
        device.waitFor(SignUpOrLoginActivity.class);
        device.tap(R.id.device_account_button);
        device.tapDialogButton(DialogInterface.BUTTON_POSITIVE);

        device.waitFor(JobLogsActivity.class);
        // Signing in with the device's account uses the engine's device id as the username.
        assertEquals(Engine.DeviceId(app), AccountManager.getInstance(app).getUsername());

        // After a logout, the same device's account signs in again.
        device.tap(R.id.layout_settings);
        device.waitFor(SettingsActivity.class);
        device.tapText("Log out");
        device.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Logging out returns to the sign-up-or-login screen, and the same button and confirmation
        // sign in again.
        device.waitFor(SignUpOrLoginActivity.class);
        device.tap(R.id.device_account_button);
        device.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        device.waitFor(JobLogsActivity.class);
    }

    @Test
    public void anExpiredSessionAsksToLogInAgainAndGoesOn() {
        // signedIn stores a session, so start goes straight to JobLogsActivity without any login
        // screen.
        Accounts.signedIn(app, email, "secret1");
        device.grantMonitoringPermissions();
        device.start();
        device.waitFor(JobLogsActivity.class);
        // The account's username is changed elsewhere: the stored one no longer signs in.
        String renamed = "renamed-" + email;
        JsonObject change = new JsonObject();
        change.addProperty("username", renamed);
        // The PUT carries the stored access token, so the rename applies to this account. The
        // app's own stored username stays the old one.
        Accounts.call(app, "PUT", "v1/me/identity", AccountManager.getInstance(app).accessToken, change);

        // Moving to the Status section makes the app use its stored session again, and the stale
        // username leads it to ReLoginActivity.
        Navigator.navigateTo(device.top(), Section.STATUS, false);
        device.waitFor(ReLoginActivity.class);
        // This gives the server's refusal time to reach the screen before the screen is described.
        device.runFor(300);
        // The server's answer to the stored username, which it no longer knows.
        assertTrue(device.describe(), device.describe().contains("No account for this username"));
        // logIn works here because ReLoginActivity uses the same field and button ids as the login
        // form.
        logIn(renamed, "secret1");

        device.waitFor(JobLogsActivity.class);
        assertEquals(renamed, AccountManager.getInstance(app).getUsername());
    }

    @Test
    public void theAnnouncementLinkOpensTheAnnouncements() {
        Accounts.signedIn(app, email, "secret1");
        device.grantMonitoringPermissions();
        // The link first opens LauncherActivity, which then forwards the signed-in user to
        // AnnouncementsListActivity.
        device.open(new Intent(Intent.ACTION_VIEW, Uri.parse("talvolia://tlapp/announcement")));

        assertTrue(device.top() instanceof LauncherActivity);
        device.waitFor(AnnouncementsListActivity.class);
    }

    @Test
    public void anotherAppLinksThisOneForAnIdentityAndUnlinksIt() {
        // Each run links a new external identity. DeepLinkActivity answers through its result
        // intent, and the default of false for "success" makes a missing extra fail the assert.
        Activity link = device.open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("app://app.deep.link/login?identity=ext-" + UUID.randomUUID() + "&checkPermissions=false")));
        assertTrue(link instanceof DeepLinkActivity);
        // isFinishing turns true once the activity has finished, and only then is its result
        // intent read.
        device.waitFor("the login link's result", link::isFinishing);
        assertTrue(shadowOf(link).getResultIntent().getBooleanExtra("success", false));
        assertTrue(AccountManager.getInstance(app).hasCredentials());

        // The logout link has to clear the credentials that the login link stored.
        Activity unlink = device.open(new Intent(Intent.ACTION_VIEW, Uri.parse("app://app.deep.link/logout")));
        device.waitFor("the logout link's result", unlink::isFinishing);
        assertTrue(shadowOf(unlink).getResultIntent().getBooleanExtra("success", false));
        assertFalse(AccountManager.getInstance(app).hasCredentials());
    }

    @Test
    public void aFailedLaunchShowsTheErrorAndRetriesTheStart() {
        // This device's engine knows the user with another password than the stored session's.
        boolean[] started = new boolean[1];
        // The anonymous listener can only write through a captured effectively-final reference,
        // hence the one-element array. OnFail does nothing, so a failed Init shows up as a timeout
        // of the wait below.
        Engine.Init(app, "phone", email, "first-password", Engine.MonitoringMode.UNMONITORED, null, null,
                new com.mivaren.context.CompletionListener() {
                    @Override
                    public void OnSuccess() {
                        started[0] = true;
                    }

                    @Override
                    public void OnFail(int code, String message) {
                    }
                });
        device.waitFor("the earlier session's engine", () -> started[0]);
        // With the engine stopped, the app's own start must start it again using the session's
        // second-password. That password differs from the engine's first one, and the start fails
        // with StartFailed.
        device.stopEngine();
        Accounts.signedIn(app, email, "second-password");

        device.start();
        device.waitFor(LaunchErrorActivity.class);
        assertTrue(device.describe(), device.describe().contains("(StartFailed)"));
        // The button at once puts LauncherActivity on top again, which repeats the failing start
        // and ends on LaunchErrorActivity once more.
        device.tap(R.id.lauch_button);

        assertTrue(device.top() instanceof LauncherActivity);
        device.waitFor(LaunchErrorActivity.class);
    }

    @Test
    public void missingMonitoringPermissionsAreAskedForAfterALogin() {
        // Monitoring permissions are not granted here, so after the login the app asks for them
        // before going on to the landing tab.
        Accounts.register(app, email, "secret1");
        openLogin();
        logIn(email, "secret1");

        device.waitFor(MonitoringPermissionsActivity.class);
        assertTrue(MonitoringPermissionsActivity.hasMissingPermissions(app));
        device.tap(R.id.continue_button);
        device.waitFor(JobLogsActivity.class);
    }
}
