/*
 * Reports an OrganizationService result back to FleetsActivity: both outcomes run only through
 * runIfActive and dismiss the loading dialog first, then either hand the activity's service
 * container to onContainerReady or show a message dialog with the error description.
 */
package app.ui;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.FleetsActivity;

import app.core.Dialogs;
import app.service.OrganizationService;

public final class FleetsResultCallback implements OrganizationService.ResultCallback{
    public final FleetsActivity activity;

    public FleetsResultCallback(FleetsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(){
        activity.runIfActive(new Runnable() {
            @Override
            public void run() {
                activity.dismissLoadingDialog();
                activity.onContainerReady(activity.getServiceContainer());
            }
        });
    }

    @Override
    public void onFailure(final String errorDescription) {
        activity.runIfActive(new Runnable() {
            @Override
            public void run() {
                activity.dismissLoadingDialog();
                Dialogs.showMessageDialog(activity, activity.getResources().getString(R.string.something_went_wrong), errorDescription, null);
            }
        });
    }
}
