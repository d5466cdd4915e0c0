/*
 * Click handler for the monitoring-permissions screen. Mode 0 asks for background location and any
 * other mode shows or hides backgroundDetailsView. If the activity reports the background step as
 * not ready, an OK dialog explains this and no permission is requested. Otherwise, on API 29 and
 * up, the time is stored in permissionRequestTime and ACCESS_BACKGROUND_LOCATION is requested with
 * request code 1028.
 */
package app.ui;

import android.os.Build;
import android.view.View;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.MonitoringPermissionsActivity;

import java.util.Objects;

import app.core.Dialogs;

public final class BackgroundLocationClickListener implements View.OnClickListener {
    public final MonitoringPermissionsActivity activity;
    public final int mode;

    public BackgroundLocationClickListener(MonitoringPermissionsActivity monitoringPermissionsActivity, int i) {
        this.mode = i;
        this.activity = monitoringPermissionsActivity;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                MonitoringPermissionsActivity monitoringPermissionsActivity = this.activity;
                int i = MonitoringPermissionsActivity.permissionState;
                Objects.requireNonNull(monitoringPermissionsActivity);
                // The readiness check runs first, so the system prompt never appears while
                // isBackgroundNotReady is true.
                if (MonitoringPermissionsActivity.isBackgroundNotReady(monitoringPermissionsActivity)) {
                    Dialogs.showOkDialog(monitoringPermissionsActivity, "", monitoringPermissionsActivity.getString(R.string.monitoring_permission_background_not_ready), monitoringPermissionsActivity.getString(R.string.ok), MonitoringDialogClickListener.instance);
                } else if (Build.VERSION.SDK_INT >= 29) {
                    // ACCESS_BACKGROUND_LOCATION is a separate runtime permission only from API
                    // 29, so on older versions this click does nothing.
                    monitoringPermissionsActivity.permissionRequestTime = System.currentTimeMillis();
                    // The answer reaches the activity's onRequestPermissionsResult with request
                    // code 1028.
                    androidx.core.app.ActivityCompat.requestPermissions(monitoringPermissionsActivity, new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"}, 1028);
                }
                return;
            default:
                View view2 = this.activity.backgroundDetailsView;
                // 8 is View.GONE and 0 is View.VISIBLE, so a GONE view is shown and a VISIBLE or
                // INVISIBLE one is hidden.
                view2.setVisibility((view2.getVisibility() == 8) ? 0 : 8);
                return;
        }
    }
}
