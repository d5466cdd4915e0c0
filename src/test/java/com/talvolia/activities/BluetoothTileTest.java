package com.talvolia.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageButton;

import com.aware360.iDriveAware.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import bluetooth.BleDeviceStandIn;
import start.Accounts;
import start.Device;
import start.FromLauncher;

/**
 * The Bluetooth tile in the header of a build with bluetooth.tile.enable, on the landing tab of a
 * driver of the seed's fleet: it shows the state of the BLE device that the module near it tells,
 * and a tap on it scans for the device (the module and the device are a stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTileTest extends FromLauncher {
    private int shownIcon(ImageButton tile) {
        return shadowOf(tile.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aScanFromTheTileConnectsTheDeviceUntilItGoes() {
        Device.setMetaData(app, "bluetooth.tile.enable", true);
        Accounts.signedIn(app, "driver-" + UUID.randomUUID() + "@example.com", "secret1");
        device.grantMonitoringPermissions();
        device.start();
        device.waitFor(JobLogsActivity.class);
        ImageButton tile = device.find(R.id.header_left_image_button);
        assertEquals(R.drawable.btle_off, shownIcon(tile));

        device.tap(R.id.header_left_button_frame);
        device.waitFor("the connected state", () -> shownIcon(tile) == R.drawable.btle_on);
        // The device goes, and the module tells it.
        BleDeviceStandIn.disconnect();
        device.waitFor("the disconnected state", () -> shownIcon(tile) == R.drawable.btle_off);
    }
}
