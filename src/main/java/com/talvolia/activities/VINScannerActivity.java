/*
 * Scans a vehicle identification number with a barcode fragment shown under a header. When the
 * device has a camera flash, the header's right button toggles the flash; the data-ready callback
 * flips flashOn, swaps the icon and passes the new state to the scanner. extractVin cleans scanned
 * text down to a 17-character code, or returns an empty string.
 */
package com.talvolia.activities;

import android.content.pm.PackageManager;

import com.aware360.iDriveAware.R;

import app.ui2.BarcodeScanFragment;
import app.ui2.HeaderFragment;
import app.ui2.ScannerToggleRunnable;
import app.service.ServiceFactory;
import app.ui.BaseFragmentActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VINScannerActivity extends BaseFragmentActivity {

    public HeaderFragment toolbar;
    public BarcodeScanFragment scannerFragment;
    /**
     * Starts false and is flipped only in onDataReady, and only on devices with a flash.
     */
    public boolean flashOn = false;


    /**
     * Spaces are removed first, then the first word-bounded run of 17 to 21 uppercase letters or
     * digits is taken. If that run is longer than 17, only its last 17 characters are kept. For
     * example, "AB 12345678901234567 89" becomes a 21-character run, and the result is
     * "34567890123456789". Lowercase-only text, or a run longer than 21 with no boundary, gives
     * "".
     */
    public static String extractVin(final String potentialVINStr) {
        String potentialVIN = potentialVINStr.replace(" ", "");

        final Pattern pattern = Pattern.compile("\\b[A-Z0-9]{17,21}\\b");
        final Matcher m = pattern.matcher(potentialVIN);
        if (m.find()) {
            potentialVIN = m.group(0);
        } else {
            return "";
        }
        if (potentialVIN.length() > 17) {
            final int length = potentialVIN.length();
            potentialVIN = potentialVIN.substring(length - 17, length);
        }
        return potentialVIN;
    }

    @Override
    public final void onContainerReady(final ServiceFactory factory) {
        this.clearTopLayout();
        final boolean hasFlash = this.getApplicationContext().getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        if (hasFlash) {
            // The light_on icon appears only when the device reports a flash; otherwise 0 is
            // passed for the right button.
            this.toolbar = HeaderFragment.newInstance(this.getString(R.string.scan_a_vin), true, R.drawable.light_on);
        } else {
            this.toolbar = HeaderFragment.newInstance(this.getString(R.string.scan_a_vin), true, 0);
        }
        this.showHeaderFragment(this.toolbar);
        this.clearMiddleLayout();
        final BarcodeScanFragment scannerFragment = new BarcodeScanFragment();
        this.scannerFragment = scannerFragment;
        this.showInMiddle(scannerFragment);
    }

    @Override
    public final void onLayoutReady() {
        // Calls super.onBackPressed directly, since this class does not override Back.
        super.onBackPressed();
        this.overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public final void onDataReady() {
        // The flash check is repeated here, so on devices without a flash this callback does
        // nothing.
        final boolean hasFlash = this.getApplicationContext().getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        if (hasFlash) {
            this.flashOn = !this.flashOn;
            // The icon always shows the opposite of the current state: light_off while the flash
            // is on.
            this.toolbar.setRightButton(this.flashOn
                    ? R.drawable.light_off
                    : R.drawable.light_on);
            final BarcodeScanFragment fragment = this.scannerFragment;
            // The toggle runs through the fragment's runOnUiThreadSafe, so the scanner is switched
            // from its own UI-thread path.
            fragment.runOnUiThreadSafe(new ScannerToggleRunnable(fragment, this.flashOn));
        }
    }
}
