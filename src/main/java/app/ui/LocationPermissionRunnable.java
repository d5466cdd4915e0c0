/*
 * Decides on the launcher screen whether to ask for location, activity recognition or monitoring
 * permissions before showing the tabs. Each permission request or screen launch returns at once
 * and leaves the tabs unshown. Flags kept on the launcher stop the same request from being made
 * again on a later run. presentTabs is called on every path that requests nothing and starts no
 * other screen.
 */
package app.ui;

import android.content.Intent;
import android.os.Build;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.LauncherActivity;
import com.talvolia.activities.MonitoringPermissionsActivity;
import com.talvolia.common.BWApplication;
import com.mivaren.context.Diag;

import app.compat.PermissionRequester;
import app.core.AppMetaData;
import app.core.Config;
import app.core.DriveMonitor;
import app.core.PermissionUtils;
import compat.DrawableLoader;

public final class LocationPermissionRunnable implements Runnable {
    public final LauncherActivity activity;

    @Override
    public void run() {
        LauncherActivity launcher = this.activity;
        int state = LauncherActivity.STATE_INIT;
        BWApplication application = (BWApplication) launcher.getApplication();
        // Unmonitored modes skip every check and go straight to the tabs.
        if (DriveMonitor.isMonitored(application.getMonitorMode(false))) {
            // When the bypass meta-data is set, the checks below run here. Otherwise only a new
            // login with missing permissions is sent to MonitoringPermissionsActivity.
            if (AppMetaData.getBooleanMetaData(this.activity, "monitoring.permission.activity.bypass", false)) {
                Diag.d("LauncherActivity", "checkLocationPermission");
                // A result of 0 is treated as granted.
                boolean locationOK = DrawableLoader.checkPermission(this.activity, PermissionUtils.locationPermission) == 0;
                if (locationOK) {
                    Diag.d("LauncherActivity", "checkLocationPermission OK");
                } else {
                    Diag.d("LauncherActivity", "checkLocationPermission missing permission");
                    // Once location has been denied, no new request is made and the flow falls
                    // through to activity recognition.
                    if (!this.activity.locationPermissionDenied) {
                        // Before API 29 there is no separate background location permission, so
                        // coarse and fine are requested together with request code 1028.
                        if (Build.VERSION.SDK_INT < 29) {
                            PermissionRequester.requestPermissions(this.activity, new String[] { "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION" }, 1028);
                            return;
                        }

                        // From API 29, if fine location is already granted only background
                        // location is requested, still with 1028. Without it, the foreground pair
                        // is requested with 1027.
                        if (DrawableLoader.checkPermission(this.activity, "android.permission.ACCESS_FINE_LOCATION") == 0) {
                            PermissionRequester.requestPermissions(this.activity, new String[] { "android.permission.ACCESS_BACKGROUND_LOCATION" }, 1028);
                            return;
                        }

                        PermissionRequester.requestPermissions(this.activity, new String[] { "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION" }, 1027);
                        return;
                    }

                    Diag.d("LauncherActivity", "checkLocationPermission already requested");
                }

                Diag.d("LauncherActivity", "checkActivityRecognitionPermission");
                // ACTIVITY_RECOGNITION is a runtime permission only from API 29, so older versions
                // skip this check.
                if (Build.VERSION.SDK_INT >= 29) {
                    boolean apprecog = DrawableLoader.checkPermission(this.activity, "android.permission.ACTIVITY_RECOGNITION") != 0;
                    boolean bypassed = Config.isActivityRecognitionBypassed(this.activity);
                    if (apprecog && !bypassed) {
                        Diag.d("LauncherActivity", "checkActivityRecognitionPermission missing permission");
                        // The flag is set before the request, so a later run logs and moves on
                        // instead of asking again.
                        if (!this.activity.activityRecognitionRequested) {
                            this.activity.activityRecognitionRequested = true;
                            PermissionRequester.requestPermissions(this.activity, new String[]{"android.permission.ACTIVITY_RECOGNITION"}, 1030);
                            return;
                        }

                        Diag.d("LauncherActivity", "checkActivityRecognitionPermission already requested");
                    } else {
                        Diag.d("LauncherActivity", "checkActivityRecognitionPermission OK (bypass: " + bypassed + ")");
                    }
                }
                // The monitoring permissions screen is offered at most once per launcher instance.
                // If launchIfNeeded reports a launch, the tabs are not shown.
                if (!this.activity.backgroundLocationRequested) {
                    this.activity.backgroundLocationRequested = true;
                    if (MonitoringPermissionsActivity.launchIfNeeded(this.activity)) {
                        return;
                    }
                }
                activity.presentTabs();

            } else if (((BWApplication)this.activity.getApplicationContext()).isNewLogin) {
                if (MonitoringPermissionsActivity.hasMissingPermissions(this.activity)) {
                    Intent intentMon = new Intent(this.activity, MonitoringPermissionsActivity.class);
                    // CLEAR_TASK removes the launcher along with the rest of the task, so the
                    // permissions screen replaces it.
                    intentMon.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    this.activity.startActivity(intentMon);
                    // Using the stay animation for both enter and exit keeps the display still
                    // during the swap.
                    this.activity.overridePendingTransition(R.anim.stay, R.anim.stay);
                } else {
                    activity.presentTabs();
                }
            } else {
                activity.presentTabs();
            }
        } else {
            activity.presentTabs();
        }
    }

    public LocationPermissionRunnable(LauncherActivity launch) {
        super();
        this.activity = launch;
    }
}
