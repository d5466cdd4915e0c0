/*
 * A single shared instance serves as the OK listener of the background-not-ready dialog, and its
 * click handler changes no state.
 */
package app.ui;

import android.content.DialogInterface;

import com.talvolia.activities.MonitoringPermissionsActivity;

public final class MonitoringDialogClickListener implements DialogInterface.OnClickListener {
    public static final MonitoringDialogClickListener instance = new MonitoringDialogClickListener();

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        int i2 = MonitoringPermissionsActivity.permissionState;
    }
}
