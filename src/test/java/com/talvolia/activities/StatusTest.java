/*
 * Robolectric tests of the Status tab and of the collector screen of a data-collector build. Each
 * test signs in a fresh driver with Accounts, starts the app through the shared device helper and
 * waits for its screen. It then acts on views and checks either what the screen shows or what the
 * engine's ActivityManager holds. The row helper reads a labelled value from whichever screen is
 * on top. The two open helpers differ only in the collector metadata flag, which makes the app
 * land on CollectorActivity instead of JobLogsActivity.
 */
package com.talvolia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.aware360.iDriveAware.R;
import com.mivaren.context.ActivityManager;
import com.mivaren.context.ActivityRate;
import com.mivaren.context.Drive;
import com.mivaren.context.QueryHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import broadcast.BroadcastHelper;
import start.Accounts;
import start.Device;
import start.FromLauncher;

/**
 * The Status tab (monitoring state, panic alert) for a driver of the seed's fleet, whose client
 * config shows status, mileage and the alert; and the Collector tab of a data-collector build,
 * which records labelled activities.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusTest extends FromLauncher {
    /**
     * The Status tab is reached by tapping its tab on the landing JobLogsActivity, as a user
     * would.
     */
    private void openStatusTab() {
        Accounts.signedIn(app, "driver-" + UUID.randomUUID() + "@example.com", "secret1");
        device.grantMonitoringPermissions();
        device.start();
        device.waitFor(JobLogsActivity.class);
        device.tap(R.id.layout_status);
        device.waitFor(StatusActivity.class);
    }

    private void openCollectorBuild() {
        // The flag is set before start so that the first screen after sign-in is
        // CollectorActivity.
        Device.setMetaData(app, "app.datacollector.enable", true);
        Accounts.signedIn(app, "driver-" + UUID.randomUUID() + "@example.com", "secret1");
        device.grantMonitoringPermissions();
        device.start();
        device.waitFor(CollectorActivity.class);
    }

    /** The value that a row of the screen on top shows beside its label, once it shows. */
    private String row(String label) {
        // The lambda cannot assign to a local, so the AtomicReference carries the value found by
        // the last poll out to the return.
        AtomicReference<String> value = new AtomicReference<>();
        device.waitFor("row " + label, () -> {
            List<String> texts = Device.texts(device.top().getWindow().getDecorView());
            int at = texts.indexOf(label);
            // For example, texts ["GPS", "On"] with label "GPS" give at = 0 and the value "On". A
            // label that is absent, or last with nothing after it, gives null, so the wait keeps
            // polling.
            value.set(at >= 0 && at + 1 < texts.size() ? texts.get(at + 1) : null);
            return value.get() != null;
        });
        return value.get();
    }

    @Test
    public void theStatusTabShowsMonitoringRunningUntilThePhoneSavesPower() {
        openStatusTab();
        assertEquals("Running", row("App status"));
        assertEquals("On", row("GPS"));
        assertEquals("Granted", row("Location permission"));
        assertEquals("Granted", row("Activity recognition permission"));
        assertEquals("Off", row("Power saving mode"));
        assertEquals("Granted", row("Battery optimization"));
        // A newly signed-in driver has no trips, so the weekly distance is zero.
        assertEquals("0 mi", row("Weekly distance"));

        // The phone turns power saving on: the engine hears it and the screen follows.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
        // The shadow only changes what PowerManager reports. The app hears of the change through
        // this broadcast, which the system would send on a real change.
        app.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        // The wait polls row until the screen shows "On". Only then is the app status checked,
        // since it follows the same update.
        device.waitFor("power saving to show", () -> "On".equals(row("Power saving mode")));
        assertEquals("Not running", row("App status"));
    }

    @Test
    public void anAlertIsSentFromTheStatusTabOnceConfirmed() {
        openStatusTab();
        // The alert button is found by its text. The tap opens a confirmation dialog, whose texts
        // the assert reads.
        device.tapText(app.getString(R.string.alert_button));
        assertTrue(device.describe(), Device.texts(Device.dialog().getWindow().getDecorView())
                .contains(app.getString(R.string.alert_msg)));
        device.tapDialogButton(DialogInterface.BUTTON_POSITIVE);

        // The confirmation arrives in a dialog that may not exist yet, so the wait checks for one
        // before reading its texts.
        device.waitFor("the alert to be sent", () -> Device.dialog() != null
                && Device.texts(Device.dialog().getWindow().getDecorView()).contains(app.getString(R.string.alert_sent)));
    }

    @Test
    public void theHeadersBluetoothTileShowsTheStateThatTheBleModuleReports() {
        // The tile flag has to be set before openStatusTab, which starts the app.
        Device.setMetaData(app, "bluetooth.tile.enable", true);
        openStatusTab();
        ImageButton tile = device.find(R.id.header_left_image_button);
        // getCreatedFromResId gives the drawable resource the image came from, which tells the off
        // icon from the on icon.
        assertEquals(R.drawable.btle_off, shadowOf(tile.getDrawable()).getCreatedFromResId());

        // The BLE module (a device, not in the app) reports its link; the tile follows.
        BroadcastHelper.getInstance(app).sendBroadcast(new Intent("com.talvolia.broadcast.BROADCAST_VEDAS_BT_LE_STATE_CONNECTED"));
        // step runs the main looper so the broadcast is delivered and the tile updated before the
        // check.
        device.step();
        assertEquals(R.drawable.btle_on, shadowOf(tile.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theCollectorRecordsAnActivityThenDeletesItAsWater() {
        openCollectorBuild();
        // The first tap starts a manual recording. Waiting for exactly one active manual drive
        // yields the id that is checked later.
        device.tap(R.id.on_off_toggle_button);
        device.waitFor("the recording to start", () -> ActivityManager.ActiveManualDrives().size() == 1);
        UUID recorded = ActivityManager.ActiveManualDrives().get(0).Id();

        // The second tap stops the recording, and the screen then asks what to do with it;
        // choosing delete has the engine tag the drive "WATER".
        device.tap(R.id.on_off_toggle_button);
        assertTrue(ActivityManager.ActiveManualDrives().isEmpty());
        assertTrue(device.describe(), device.describe().contains(app.getString(R.string.ValidateRecordText)));
        device.tapText(app.getString(R.string.ValidateRecordDelete));

        AtomicReference<Drive> drive = new AtomicReference<>();
        device.waitFor("the recording to be tagged", () -> {
            // GetDrive answers through a callback, so each poll asks again and runs the looper for
            // 50 ms to let the answer arrive.
            ActivityManager.GetDrive(recorded, new QueryHandler<Drive>() {
                @Override
                public void Result(Drive result) {
                    drive.set(result);
                }

                @Override
                public void OnFail(int code, String message) {
                }
            });
            device.runFor(50);
            return drive.get() != null && "WATER".equals(drive.get().ContextTag());
        });
    }

    @Test
    public void theCollectorsRateAndLabelGoToTheEngine() {
        openCollectorBuild();
        // Each row opens a menu when tapped. High, Cycling, In pocket and the count 3 together
        // make the engine label "bike.pocket.3".
        device.tapText(app.getString(R.string.SamplingRate));
        device.tapMenuItem("High");
        device.tapText(app.getString(R.string.MovementType));
        device.tapMenuItem("Cycling");
        device.tapText(app.getString(R.string.DevicePosition));
        device.tapMenuItem("In pocket");
        device.tapText(app.getString(R.string.MovementCount));
        dialogField().setText("3");
        device.tapDialogButton(DialogInterface.BUTTON_POSITIVE);

        device.waitFor("the label to be set", () -> "bike.pocket.3".equals(ActivityManager.GetActivityLabel()));
        assertEquals(ActivityRate.HIGH, ActivityManager.GetActivityRate());
        // The screen shows the engine's values when it opens again.
        device.tap(R.id.layout_settings);
        device.waitFor(SettingsActivity.class);
        // Going back through Settings builds a new CollectorActivity, so its rows must come from
        // the engine rather than from the earlier screen.
        device.tap(R.id.layout_collector);
        device.waitFor(CollectorActivity.class);
        assertEquals("High", row(app.getString(R.string.SamplingRate)));
        assertEquals("Cycling", row(app.getString(R.string.MovementType)));
        assertEquals("In pocket", row(app.getString(R.string.DevicePosition)));
        assertEquals("3", row(app.getString(R.string.MovementCount)));
    }

    /**
     * Finds an EditText in the view tree of the open dialog, and expects a dialog to be showing.
     */
    private static EditText dialogField() {
        View view = Device.dialog().getWindow().getDecorView();
        return Device.find(view, EditText.class);
    }
}
