package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.PowerManager;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.JobLogsActivity;
import com.talvolia.activities.JobsActivity;
import com.talvolia.activities.TripsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.core.AccountManager;
import start.Accounts;
import start.Device;
import start.FromLauncher;

/**
 * What a section's screen (Jobs, Trips, Status, Collector, Score) checks each time it opens:
 * the phone settings that stop drives from being recorded or messages from arriving, and the
 * session, which it renews silently at most every five minutes.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionWarningsTest extends FromLauncher {
    @Test
    public void aSectionWarnsOfPowerSavingGpsOffAndPushOffAndRenewsTheSession() {
        Accounts.signedIn(app, "driver-" + UUID.randomUUID() + "@example.com", "secret1");
        String stored = AccountManager.getInstance(app).accessToken;
        // The user blocked the app's notifications earlier.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        device.grantMonitoringPermissions();
        device.start();
        device.waitFor(JobLogsActivity.class);
        // Then turns the battery saver on and GPS off while the app runs.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
        app.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        device.tap(R.id.layout_jobs);
        device.waitFor(JobsActivity.class);
        List<String> warnings = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                warnings.add(String.join(" ", Device.texts(dialog.getWindow().getDecorView())));
            }
        }
        String ok = app.getString(R.string.ok);
        String warning = app.getString(R.string.warning) + " ";
        assertEquals(List.of(warning + app.getString(R.string.power_saving_enable_text) + " " + ok,
                warning + app.getString(R.string.gps_disable_text) + " " + ok,
                warning + app.getString(R.string.push_notif_disable_text) + " " + ok), warnings);

        // The session was renewed with the stored credentials; not again within five minutes.
        device.waitFor("a new session", () -> !stored.equals(AccountManager.getInstance(app).accessToken));
        String renewed = AccountManager.getInstance(app).accessToken;
        device.tap(R.id.layout_trips);
        device.waitFor(TripsActivity.class);
        device.runFor(500);
        assertEquals(renewed, AccountManager.getInstance(app).accessToken);
        assertNotEquals(stored, renewed);
    }
}
