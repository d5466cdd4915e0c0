/*
 * Click handler for the location row of the monitoring-permissions screen. Mode 0 records the
 * request time in permissionRequestTime and requests coarse and fine location together with
 * request code 1027. Any other mode shows or hides locationDetailsView.
 */
package app.ui;

import android.os.Build;
import android.view.View;

import com.talvolia.activities.MonitoringPermissionsActivity;

import java.util.Objects;

public final class PermissionClickListener implements View.OnClickListener {
    public final MonitoringPermissionsActivity activity;
    public final int mode;

    public PermissionClickListener(MonitoringPermissionsActivity monitoringPermissionsActivity, int i) {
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
                // Runtime permissions exist only from API 23. Earlier versions grant them at
                // install, so there the click does nothing.
                if (Build.VERSION.SDK_INT >= 23) {
                    // The time is stored before the request, so it is already set when the result
                    // for code 1027 comes back.
                    monitoringPermissionsActivity.permissionRequestTime = System.currentTimeMillis();
                    androidx.core.app.ActivityCompat.requestPermissions(monitoringPermissionsActivity, new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, 1027);
                    return;
                }
                return;
            default:
                View view2 = this.activity.locationDetailsView;
                // An INVISIBLE view also becomes GONE.
                view2.setVisibility((view2.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE);
                return;
        }
    }
}
