/*
 * Checks MonitoringPermissionsActivity's static checks and its screen under Robolectric, starting
 * each test from a state with nothing missing: all five runtime permissions granted, the app
 * exempt from battery optimisation and notifications enabled. Each test then takes away one or
 * more of these through the shadows and asserts what hasMissingPermissions, isBackgroundNotReady,
 * launchIfNeeded or requestBatteryOptimisation returns, or which sections of the built screen
 * show. The screen tests call onRequestPermissionsResult themselves, with the answer the system
 * would give.
 */
package com.talvolia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;

import com.aware360.iDriveAware.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the monitoring permissions screen asks for: each missing permission is reported and gets
 * its own section, the launcher hands over to the screen only when something is missing, and a
 * denial the system no longer shows leads to the app settings.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitoringPermissionsActivityTest {
    /**
     * Every runtime permission the screen checks; setUp grants them all, so each test denies only
     * what it means to be missing.
     */
    private static final String[] ALL = {
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION,
            Manifest.permission.POST_NOTIFICATIONS};

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(ALL);
        // setUp also makes the app exempt and enables notifications, since either one alone counts
        // as missing.
        setBatteryExempt(true);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(true);
    }

    private void setBatteryExempt(boolean exempt) {
        // The exemption is kept per package, so it is set for the app's own package name.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), exempt);
    }

    @Test
    public void theScreenShowsWhatIsMissingAndAsksForIt() {
        // Taking the location permissions and the exemption away should show exactly the location
        // and battery sections, while the recognition and notification sections, whose permissions
        // stay granted, are gone.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        setBatteryExempt(false);
        MonitoringPermissionsActivity screen = Robolectric.buildActivity(MonitoringPermissionsActivity.class).setup().get();

        assertEquals(View.VISIBLE, screen.locationLayout.getVisibility());
        assertEquals(View.VISIBLE, screen.batteryLayout.getVisibility());
        assertEquals(View.GONE, screen.recognitionLayout.getVisibility());
        assertEquals(View.GONE, screen.notificationsLayout.getVisibility());

        // The location button asks the system; the shadow records the request instead of showing a
        // dialog.
        screen.findViewById(R.id.location_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // The request carries 1027, the code passed back in the result below.
        assertEquals(1027, request.requestCode);

        // The grants are updated before the result arrives, as the system would, so whatever the
        // screen reads again agrees with the answer.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        screen.onRequestPermissionsResult(1027, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Only the location section hides; the battery exemption is still missing.
        assertEquals(View.GONE, screen.locationLayout.getVisibility());
        assertEquals(View.VISIBLE, screen.batteryLayout.getVisibility());
    }

    @Test
    public void eachMissingPermissionIsReported() {
        // In setUp's state nothing is missing, so every true below comes from the one thing taken
        // away.
        assertFalse(MonitoringPermissionsActivity.hasMissingPermissions(app));

        // Each permission is denied, checked and granted back, so exactly one is missing at a
        // time.
        for (String permission : new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION,
                Manifest.permission.POST_NOTIFICATIONS}) {
            shadowOf(app).denyPermissions(permission);
            assertTrue(permission, MonitoringPermissionsActivity.hasMissingPermissions(app));
            shadowOf(app).grantPermissions(permission);
        }

        // Notifications turned off count as missing even while POST_NOTIFICATIONS is granted.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertTrue(MonitoringPermissionsActivity.hasMissingPermissions(app));
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(true);

        setBatteryExempt(false);
        assertTrue(MonitoringPermissionsActivity.hasMissingPermissions(app));
    }

    @Test
    public void aBypassedActivityRecognitionIsNotAskedFor() {
        shadowOf(app).denyPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        Bundle metaData = new Bundle();
        metaData.putBoolean("activity.recognition.permission.bypass", true);
        // The flag sits in the application's meta-data, so a denied activity recognition no longer
        // counts as missing.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;

        assertFalse(MonitoringPermissionsActivity.hasMissingPermissions(app));
    }

    @Test
    public void backgroundLocationWaitsForTheForegroundOne() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Without fine location the background location request is not ready to be asked for.
        assertTrue(MonitoringPermissionsActivity.isBackgroundNotReady(app));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertFalse(MonitoringPermissionsActivity.isBackgroundNotReady(app));
    }

    @Test
    public void theLauncherHandsOverOnlyWhenSomethingIsMissing() {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        // With nothing missing the launcher keeps control: false, and no activity started.
        assertFalse(MonitoringPermissionsActivity.launchIfNeeded(launcher));
        assertNull(shadowOf(launcher).getNextStartedActivity());

        // Background location alone being denied is enough to hand over.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        assertTrue(MonitoringPermissionsActivity.launchIfNeeded(launcher));
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MonitoringPermissionsActivity.class.getName(), started.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK must be set, so the launcher does not stay in the task under
        // the permissions screen.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void batteryOptimisationIsRequestedOnlyWhileActive() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Already exempt: nothing is asked and false comes back.
        assertFalse(MonitoringPermissionsActivity.requestBatteryOptimisation(caller));
        assertNull(shadowOf(caller).getNextStartedActivity());

        setBatteryExempt(false);
        assertTrue(MonitoringPermissionsActivity.requestBatteryOptimisation(caller));
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, started.getAction());
        // The request names the app's own package in a package: URI, so the system asks about this
        // app.
        assertEquals("package:" + app.getPackageName(), started.getDataString());
    }

    @Test
    public void aDenialTheSystemNoLongerShowsOffersTheSettings() {
        shadowOf(app).denyPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        MonitoringPermissionsActivity screen = Robolectric.buildActivity(MonitoringPermissionsActivity.class).setup().get();

        // Answered long after the request: the user saw the system's question and said no.
        screen.requestTime = System.currentTimeMillis() - 10_000;
        screen.onRequestPermissionsResult(MonitoringPermissionsActivity.REQUEST_CODE,
                new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, new int[]{PackageManager.PERMISSION_DENIED});
        // A slow denial means the user answered the system's own dialog, so the screen adds none
        // of its own.
        assertNull(ShadowDialog.getLatestDialog());

        // Answered at once: the system no longer asks.
        screen.requestTime = System.currentTimeMillis();
        screen.onRequestPermissionsResult(MonitoringPermissionsActivity.REQUEST_CODE,
                new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial answered at once shows the screen's own dialog, and the recognition section
        // stays visible because the permission is still missing.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, screen.recognitionLayout.getVisibility());
    }
}
