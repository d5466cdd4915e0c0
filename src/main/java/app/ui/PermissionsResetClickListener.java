/*
 * Passes each click to the static MonitoringPermissionsActivity.handleButtonClick with the
 * activity given at construction; the clicked view is not used.
 */
package app.ui;

import android.view.View;

import com.talvolia.activities.MonitoringPermissionsActivity;

public final class PermissionsResetClickListener implements View.OnClickListener{

    public final MonitoringPermissionsActivity activity;

    public PermissionsResetClickListener(MonitoringPermissionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MonitoringPermissionsActivity.handleButtonClick(activity);
    }
}
