/*
 * Reports the result of leaving a fleet on FleetsActivity. Both outcomes are posted through
 * runIfActive, dismiss the loading dialog and then show a message. On success the congratulations
 * dialog's button goes back with a left-slide-in, right-slide-out transition. On failure the
 * server's text becomes the dialog message.
 */
package app.ui;

import android.content.DialogInterface;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.FleetsActivity;

import app.core.Dialogs;
import app.service.OrganizationService;

public final class LeaveFleetCallback implements OrganizationService.ResultCallback {
    public final FleetsActivity activity;

    public LeaveFleetCallback(FleetsActivity fleetsActivity) {
        this.activity = fleetsActivity;
    }

    @Override
    public void onSuccess() {
        FleetsActivity fleetsActivity = this.activity;
        fleetsActivity.runIfActive(new Runnable() {
            @Override
            public void run() {
                FleetsActivity fleetsActivity2 = activity;
                // The loading dialog is dismissed before the result dialog opens, so the two never
                // show together.
                fleetsActivity2.dismissLoadingDialog();
                FleetsActivity fleetsActivity3 = activity;
                Dialogs.showMessageDialog(fleetsActivity3, fleetsActivity3.getResources().getString(R.string.congratulations), activity.getResources().getString(R.string.successfully_left_fleet), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        activity.onBackPressed();
                        // The transition is applied right after onBackPressed, so it replaces the
                        // default animation of that back navigation.
                        activity.overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
                    }
                });
            }
        });
    }

    @Override
    public void onFailure(String str) {
        FleetsActivity fleetsActivity = this.activity;
        final String str2 = str;
        fleetsActivity.runIfActive(new Runnable() {
            @Override
            public void run() {
                FleetsActivity fleetsActivity2 = activity;
                fleetsActivity2.dismissLoadingDialog();
                FleetsActivity fleetsActivity3 = activity;
                // The null listener means the failure dialog's button adds no action, and the user
                // stays on the fleets screen.
                Dialogs.showMessageDialog(fleetsActivity3, fleetsActivity3.getResources().getString(R.string.something_went_wrong), str2, null);
            }
        });
    }
}
