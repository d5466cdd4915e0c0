package com.talvolia.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.core.app.NotificationManagerCompat;

import com.aware360.iDriveAware.R;
import com.mivaren.context.Diag;

import app.compat.PermissionRequester;
import app.core.Config;
import app.core.Dialogs;
import app.service.ServiceFactory;
import app.service.ThemeManager;
import app.ui.ActionClickListener;
import app.ui.BackgroundLocationClickListener;
import app.ui.BaseFragmentActivity;
import app.ui.ClickActionListener;
import app.ui.DialogClickListener;
import app.ui.PermissionClickListener;
import app.ui.PermissionRequestListener;
import app.ui.PermissionsResetClickListener;
import app.ui.ToggleClickListener;
import app.ui2.HeaderFragment;
import compat.DrawableLoader;

/**
 * Asks for what drive monitoring needs and the user has not given yet: location (foreground, then
 * all the time), activity recognition, notifications and the exemption from battery
 * optimisation. Each one has its own section, shown only while it is missing, with a button that
 * asks for it and a details text that a tap shows or hides. The launcher opens this screen after
 * a login when something is missing (launchIfNeeded); the continue button goes on to the tabs.
 *
 * Request codes are those the launcher uses: 1027 foreground location, 1028 background location,
 * 1030 activity recognition; 1031 notifications.
 */
public class MonitoringPermissionsActivity extends BaseFragmentActivity {

    private static final String LOG_TAG = "MonitoringPermissions";

    /** Request code of the activity recognition request. */
    public static final int REQUEST_CODE = 1030;
    public static final int REQUEST_NOTIFICATIONS = 1031;

    /** handleAction's actions. */
    public static final int ACTION_BATTERY = 0;
    public static final int ACTION_NOTIFICATIONS = 1;

    /**
     * A request answered "denied" faster than this was not shown to the user: the system refuses at
     * once once the user chose not to be asked again, so only the app settings can grant it.
     */
    public static final long SILENT_DENIAL_MS = 500;

    /** How many of the permissions were missing when the screen last looked. */
    public static int permissionState;

    /** When the last location request (foreground or background) was made. */
    public long permissionRequestTime;
    /** When the last activity recognition or notifications request was made. */
    public long requestTime;

    public View locationLayout;
    public View backgroundLayout;
    public View recognitionLayout;
    public View notificationsLayout;
    public View batteryLayout;

    /** The details texts of location, background location, activity recognition and battery. */
    public View locationDetailsView;
    public View backgroundDetailsView;
    public View expandableView;
    public View detailsView;

    /** Whether the app holds the permission. */
    public static boolean isGranted(Context context, String permission) {
        return DrawableLoader.checkPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isLocationMissing(Context context) {
        return !isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Location all the time is its own permission from API 29 on. */
    public static boolean isBackgroundLocationMissing(Context context) {
        return Build.VERSION.SDK_INT >= 29 && !isGranted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    /**
     * Background location can be asked for only once foreground location is granted; until then
     * its button explains that instead of asking.
     */
    public static boolean isBackgroundNotReady(Context context) {
        return Build.VERSION.SDK_INT >= 29 && isLocationMissing(context);
    }

    /** A runtime permission from API 29 on, unless the meta-data bypasses it. */
    public static boolean isRecognitionMissing(Context context) {
        return Build.VERSION.SDK_INT >= 29
                && !isGranted(context, Manifest.permission.ACTIVITY_RECOGNITION)
                && !Config.isActivityRecognitionBypassed(context);
    }

    /** From API 33 posting needs a permission; on any release the user can turn them off. */
    public static boolean areNotificationsMissing(Context context) {
        if (Build.VERSION.SDK_INT >= 33 && !isGranted(context, Manifest.permission.POST_NOTIFICATIONS)) {
            return true;
        }
        return !NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** True while the system may stop the app in the background to save battery (API 23 on). */
    public static boolean isBatteryOptimisationActive(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            return false;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && !powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static boolean hasMissingPermissions(Context context) {
        return isLocationMissing(context)
                || isBackgroundLocationMissing(context)
                || isRecognitionMissing(context)
                || areNotificationsMissing(context)
                || isBatteryOptimisationActive(context);
    }

    /**
     * Opens this screen in place of the caller's task when something is missing. Returns whether it
     * did; if not, the caller goes on by itself.
     */
    public static boolean launchIfNeeded(Activity activity) {
        if (!hasMissingPermissions(activity)) {
            return false;
        }
        Intent intent = new Intent(activity, MonitoringPermissionsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.stay, R.anim.stay);
        return true;
    }

    /**
     * Asks the system to exempt the app from battery optimisation. Returns whether the system's
     * screen was opened (the caller then checks again when it resumes); false when the app is
     * already exempt or no screen can do it.
     */
    public static boolean requestBatteryOptimisation(Activity activity) {
        if (!isBatteryOptimisationActive(activity)) {
            return false;
        }
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Diag.e(LOG_TAG, "No screen to request the battery optimisation exemption");
            return false;
        }
    }

    /** The continue button: the tabs replace this screen, whatever is still missing. */
    public static void handleButtonClick(MonitoringPermissionsActivity activity) {
        Diag.d(LOG_TAG, "continue, missing permissions: " + hasMissingPermissions(activity));
        activity.getBWApplication().presentTabsActivity(activity, LauncherActivity.STATE_INIT);
        activity.finish();
    }

    @Override
    public void onContainerReady(ServiceFactory container) {
        clearTopLayout();
        showHeaderFragment(HeaderFragment.newInstance(getString(R.string.monitoring_permission_title), false, 0));

        clearScrollableLayout();
        View root = getLayoutInflater().inflate(R.layout.monitoring_permissions_layout, scrollableLayout, true);

        locationLayout = root.findViewById(R.id.location_layout);
        backgroundLayout = root.findViewById(R.id.background_layout);
        recognitionLayout = root.findViewById(R.id.recognition_layout);
        notificationsLayout = root.findViewById(R.id.notifications_layout);
        batteryLayout = root.findViewById(R.id.battery_layout);

        locationDetailsView = root.findViewById(R.id.location_details_text);
        backgroundDetailsView = root.findViewById(R.id.background_details_text);
        expandableView = root.findViewById(R.id.recognition_details_text);
        detailsView = root.findViewById(R.id.battery_details_text);

        root.findViewById(R.id.location_details_button).setOnClickListener(new PermissionClickListener(this, 1));
        root.findViewById(R.id.background_details_button).setOnClickListener(new BackgroundLocationClickListener(this, 1));
        root.findViewById(R.id.recognition_details_button).setOnClickListener(new DialogClickListener(this, 0));
        root.findViewById(R.id.battery_details_button).setOnClickListener(new ToggleClickListener(this, 0));

        ThemeManager themeManager = (ThemeManager) container.getService(29);
        Button button = styled(themeManager, root, R.id.location_button);
        button.setOnClickListener(new PermissionClickListener(this, 0));
        button = styled(themeManager, root, R.id.background_button);
        button.setOnClickListener(new BackgroundLocationClickListener(this, 0));
        button = styled(themeManager, root, R.id.recognition_button);
        button.setOnClickListener(new PermissionRequestListener(this));
        button = styled(themeManager, root, R.id.notifications_button);
        button.setOnClickListener(v -> handleAction(ACTION_NOTIFICATIONS));
        button = styled(themeManager, root, R.id.battery_button);
        button.setOnClickListener(new ClickActionListener(this, ACTION_BATTERY));
        button = styled(themeManager, root, R.id.continue_button);
        button.setOnClickListener(new PermissionsResetClickListener(this));

        refreshSections();
    }

    private static Button styled(ThemeManager themeManager, View root, int id) {
        Button button = root.findViewById(id);
        return themeManager != null ? themeManager.styleButton(button) : button;
    }

    /** Shows the section of each permission that is still missing, and only those. */
    public final void refreshSections() {
        if (locationLayout == null) {
            return;
        }
        int missing = 0;
        missing += show(locationLayout, isLocationMissing(this));
        missing += show(backgroundLayout, isBackgroundLocationMissing(this));
        missing += show(recognitionLayout, isRecognitionMissing(this));
        missing += show(notificationsLayout, areNotificationsMissing(this));
        missing += show(batteryLayout, isBatteryOptimisationActive(this));
        permissionState = missing;
    }

    private static int show(View section, boolean missing) {
        section.setVisibility(missing ? View.VISIBLE : View.GONE);
        return missing ? 1 : 0;
    }

    /**
     * ACTION_BATTERY asks for the battery optimisation exemption; ACTION_NOTIFICATIONS asks for the
     * notifications permission (API 33 on) or, once the system no longer asks or below API 33,
     * opens the app's notification settings.
     */
    public final void handleAction(int action) {
        switch (action) {
            case ACTION_BATTERY:
                if (!requestBatteryOptimisation(this)) {
                    refreshSections();
                }
                return;
            case ACTION_NOTIFICATIONS:
                if (Build.VERSION.SDK_INT >= 33 && !isGranted(this, Manifest.permission.POST_NOTIFICATIONS)) {
                    requestTime = System.currentTimeMillis();
                    PermissionRequester.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_NOTIFICATIONS);
                } else {
                    openNotificationSettings();
                }
                return;
            default:
                Diag.e(LOG_TAG, "Unknown action " + action);
        }
    }

    public final void openNotificationSettings() {
        Intent intent;
        if (Build.VERSION.SDK_INT >= 26) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        }
        startActivity(intent);
    }

    /**
     * A denial that came back at once was never shown (the user chose not to be asked again): the
     * user is offered the app settings instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        long askedAt = (requestCode == 1027 || requestCode == 1028) ? permissionRequestTime : requestTime;
        Diag.d(LOG_TAG, "request " + requestCode + (granted ? " granted" : " denied"));
        if (!granted && System.currentTimeMillis() - askedAt < SILENT_DENIAL_MS) {
            Dialogs.showTwoButtonDialog(this, "", getString(R.string.monitoring_permission_denied),
                    getString(R.string.settings), new ActionClickListener(this, 1),
                    getString(R.string.cancel), null);
        }
        refreshSections();
    }

    /** Back from the system's settings or battery screen: what was given there is shown. */
    @Override
    public void onResume() {
        super.onResume();
        refreshSections();
    }

    @Override
    public void onLayoutReady() {
    }

    @Override
    public void onDataReady() {
    }
}
